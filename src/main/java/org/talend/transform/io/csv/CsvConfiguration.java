/*
 * Holds the settings used to build a commons-csv format for reading or writing CSV: delimiter,
 * quoting, comments, escaping, whitespace and line handling, header handling and the charset.
 * Instances come from the full constructor, from a copy of another instance, from a CsvRepConfig,
 * or from the static getDefault methods. Those methods copy fixed templates, so callers can change
 * the result without touching the shared defaults. Setters return this for chaining, and
 * CsvFormatUtil reads the getters to produce the CSVFormat.
 */
package org.talend.transform.io.csv;

import java.nio.charset.StandardCharsets;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.QuoteMode;

/**
 * {@link CsvConfiguration} internal representation
 *
 *         This class is used to configure a {@link org.apache.commons.csv.CSVFormat} for a reading or a writing.
 */
public class CsvConfiguration implements RepConfiguration {

    /**
     * Must stay declared above DEFAULT. It is computed by a method call rather than being a
     * compile-time constant, so a static initializer that ran before it would see null.
     */
    public static final String DEFAULT_CHARSET_NAME = StandardCharsets.UTF_8.name();

    public static final String DEFAULT_DELIMITER = ",";

    public static final String DEFAULT_HEADER = "Col";

    public static final String DEFAULT_QUOTE_CHARACTER = "\"";

    public static final char DEFAULT_QUOTE_CHAR = '"';

    public static final int DEFAULT_QUOTE_MODE = CsvQuoteMode.NONE.getCode();

    /**
     * Shared template. Reads skip the header record and writes keep it; it uses a comma delimiter,
     * double-quote quoting with quote mode NONE, no comment, escape or null string, ignored empty
     * lines, a CRLF record separator and UTF-8. It is never handed out directly; every factory
     * returns a copy.
     */
    private static final CsvConfiguration DEFAULT = new CsvConfiguration(true, false, false, null, DEFAULT_DELIMITER, CsvConstants.DOUBLE_QUOTE_CHAR, CsvQuoteMode.NONE, false, null, null,
            false, true, CsvConstants.CRLF, null, false, false, false, false, DEFAULT_CHARSET_NAME);

    /**
     * Same settings as DEFAULT, so getDefaultRead and getDefault return equal values.
     */
    private static final CsvConfiguration DEFAULT_READ = new CsvConfiguration(DEFAULT);

    /**
     * Differs from DEFAULT_READ only in having skipHeaderReading false, so the reading format is
     * built with header skipping off.
     */
    private static final CsvConfiguration DEFAULT_READ_WITHOUT_HEADER = new CsvConfiguration(DEFAULT_READ).setSkipHeaderReading(false);

    /**
     * Sets skipHeaderWriting to false, which DEFAULT already has, so this template equals DEFAULT.
     */
    private static final CsvConfiguration DEFAULT_WRITE_WITH_HEADER = new CsvConfiguration(DEFAULT).setSkipHeaderWriting(false);

    /**
     * Header skipping on for writing; every other setting is as in DEFAULT.
     */
    private static final CsvConfiguration DEFAULT_WRITE_WITHOUT_HEADER = new CsvConfiguration(DEFAULT).setSkipHeaderWriting(true);

    /**
     * Each factory returns a new copy, so chained setters on the result never change the static
     * templates.
     */
    public static CsvConfiguration getDefault() {
        return new CsvConfiguration(DEFAULT);
    }

    public static CsvConfiguration getDefaultRead() {
        return new CsvConfiguration(DEFAULT_READ);
    }

    public static CsvConfiguration getDefaultReadWithoutHeader() {
        return new CsvConfiguration(DEFAULT_READ_WITHOUT_HEADER);
    }

    public static CsvConfiguration getDefaultWriteWithHeader() {
        return new CsvConfiguration(DEFAULT_WRITE_WITH_HEADER);
    }

    public static CsvConfiguration getDefaultWriteWithoutHeader() {
        return new CsvConfiguration(DEFAULT_WRITE_WITHOUT_HEADER);
    }

    private boolean skipHeaderReading;

    private boolean skipHeaderWriting;

    private boolean generateDefaultHeader;

    private String defaultHeader;

    private String delimiter;

    /**
     * Null when built from a CsvRepConfig whose quote string is null or empty.
     */
    private Character quoteChar;

    private CsvQuoteMode quoteMode;

    private boolean skipComment;

    private Character commentStart;

    private Character escape;

    private boolean ignoreSurroundingSpaces;

    private boolean ignoreEmptyLines;

    private String recordSeparator;

    private String nullString;

    private boolean allowMissingColumnNames;

    private boolean ignoreHeaderCase;

    private boolean trim;

    private boolean trailingDelimiter;

    private String charsetName;

    /**
     * Not set by any constructor and not copied by the copy constructor; it starts null and
     * changes only through setHeaderFields.
     */
    private CsvHeaderFields headerFields;

    /**
     * Assigns each argument as given, with no null or range checks; headerFields stays null.
     */
    public CsvConfiguration(boolean skipHeaderReading, boolean skipHeaderWriting, boolean generateDefaultHeader, String defaultHeader, String delimiter, Character quoteChar,
            CsvQuoteMode quoteMode, boolean skipComment, Character commentStart, Character escape, boolean ignoreSurroundingSpaces,
            boolean ignoreEmptyLines, String recordSeparator, String nullString, boolean allowMissingColumnNames, boolean ignoreHeaderCase,
            boolean trim, boolean trailingDelimiter, String charsetName) {
        super();
        this.skipHeaderReading = skipHeaderReading;
        this.skipHeaderWriting = skipHeaderWriting;
        this.generateDefaultHeader = generateDefaultHeader;
        this.defaultHeader = defaultHeader;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.quoteMode = quoteMode;
        this.skipComment = skipComment;
        this.commentStart = commentStart;
        this.escape = escape;
        this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.recordSeparator = recordSeparator;
        this.nullString = nullString;
        this.allowMissingColumnNames = allowMissingColumnNames;
        this.ignoreHeaderCase = ignoreHeaderCase;
        this.trim = trim;
        this.trailingDelimiter = trailingDelimiter;
        this.charsetName = charsetName;
    }

    /**
     * Copies every setting field by field. headerFields is not a constructor argument, so the copy
     * starts with it null.
     */
    public CsvConfiguration(CsvConfiguration config) {
        this(config.skipHeaderReading, config.skipHeaderWriting, config.generateDefaultHeader, config.defaultHeader, config.delimiter, config.quoteChar, config.quoteMode,
                config.skipComment, config.commentStart, config.escape, config.ignoreSurroundingSpaces, config.ignoreEmptyLines, config.recordSeparator,
                config.nullString, config.allowMissingColumnNames, config.ignoreHeaderCase, config.trim, config.trailingDelimiter, config.charsetName);
    }

    /**
     * Maps the external config. Quote, comment and escape strings are cut to their first char, the
     * quote mode is translated, comments are enabled when a comment start string is present, and
     * getNewLine and getEncoding become the record separator and charset. nullString,
     * allowMissingColumnNames, ignoreHeaderCase and trailingDelimiter are fixed to null or false.
     */
    public CsvConfiguration(CsvRepConfig csvRepConfig) {
        this(csvRepConfig.getSkipHeaderReading(), csvRepConfig.getSkipHeaderWriting(), csvRepConfig.getGenerateDefaultHeader(), csvRepConfig.getDefaultHeader(),
                csvRepConfig.getDelimiter(), asCharacter(csvRepConfig.getQuoteCharacter()), asCsvQuoteMode(csvRepConfig.getQuoteMode()), skipComment(csvRepConfig),
                asCharacter(csvRepConfig.getCommentStartCharacter()), asCharacter(csvRepConfig.getEscapeCharacter()), csvRepConfig.getIgnoreSurroundingSpaces(),
                csvRepConfig.getIgnoreEmptyLines(), csvRepConfig.getNewLine(), null, false, false, csvRepConfig.getTrim(),
                false, csvRepConfig.getEncoding());
    }

    /**
     * True for any non-null comment start, even an empty string. With "" asCharacter gives a null
     * commentStart, so comments are flagged on but CsvFormatUtil passes no marker.
     */
    private static boolean skipComment(CsvRepConfig csvRepConfig) {
        if (csvRepConfig.getCommentStartCharacter() != null) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty gives null; otherwise only the first char is kept, so "ab" becomes 'a'.
     */
    private static Character asCharacter(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value.charAt(0);
    }

    /**
     * Only ALL, MINIMAL, NON_NUMERIC and NEVER are mapped, by name. Null or any other value gives
     * a null mode, and CsvQuoteMode.NONE is never produced here.
     */
    private static CsvQuoteMode asCsvQuoteMode(QuoteMode quoteMode) {
        if (quoteMode != null) {
            switch (quoteMode) {
                case ALL:
                    return CsvQuoteMode.ALL;
                case MINIMAL:
                    return CsvQuoteMode.MINIMAL;
                case NON_NUMERIC:
                    return CsvQuoteMode.NON_NUMERIC;
                case NEVER:
                    return CsvQuoteMode.NEVER;
                default:
                    break;
            }
        }
        return null;
    }

    public boolean isSkipHeaderReading() {
        return skipHeaderReading;
    }

    /**
     * Like every setter here, this mutates the instance and returns it for chaining, so change a
     * copy from a factory rather than an instance others hold.
     */
    public CsvConfiguration setSkipHeaderReading(boolean skipHeaderReading) {
        this.skipHeaderReading = skipHeaderReading;
        return this;
    }

    public boolean isSkipHeaderWriting() {
        return skipHeaderWriting;
    }

    public CsvConfiguration setSkipHeaderWriting(boolean skipHeaderWriting) {
        this.skipHeaderWriting = skipHeaderWriting;
        return this;
    }

    public boolean isGenerateDefaultHeader() {
        return generateDefaultHeader;
    }

    public CsvConfiguration setGenerateDefaultHeader(boolean generateDefaultHeader) {
        this.generateDefaultHeader = generateDefaultHeader;
        return this;
    }

    public String getDefaultHeader() {
        return defaultHeader;
    }

    public CsvConfiguration setDefaultHeader(String defaultHeader) {
        this.defaultHeader = defaultHeader;
        return this;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public CsvConfiguration setDelimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public Character getQuoteChar() {
        return quoteChar;
    }

    public CsvConfiguration setQuoteChar(Character quoteChar) {
        this.quoteChar = quoteChar;
        return this;
    }

    public CsvQuoteMode getQuoteMode() {
        return quoteMode;
    }

    public CsvConfiguration setQuoteMode(CsvQuoteMode quoteMode) {
        this.quoteMode = quoteMode;
        return this;
    }

    public boolean isSkipComment() {
        return skipComment;
    }

    public CsvConfiguration setSkipComment(boolean skipComment) {
        this.skipComment = skipComment;
        return this;
    }

    public Character getCommentStart() {
        return commentStart;
    }

    public CsvConfiguration setCommentStart(Character commentStart) {
        this.commentStart = commentStart;
        return this;
    }

    public Character getEscape() {
        return escape;
    }

    public CsvConfiguration setEscape(Character escape) {
        this.escape = escape;
        return this;
    }

    public boolean isIgnoreSurroundingSpaces() {
        return ignoreSurroundingSpaces;
    }

    public CsvConfiguration setIgnoreSurroundingSpaces(boolean ignoreSurroundingSpaces) {
        this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
        return this;
    }

    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines;
    }

    public CsvConfiguration setIgnoreEmptyLines(boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
        return this;
    }

    public String getRecordSeparator() {
        return recordSeparator;
    }

    public CsvConfiguration setRecordSeparator(String recordSeparator) {
        this.recordSeparator = recordSeparator;
        return this;
    }

    public String getNullString() {
        return nullString;
    }

    public CsvConfiguration setNullString(String nullString) {
        this.nullString = nullString;
        return this;
    }

    public boolean isAllowMissingColumnNames() {
        return allowMissingColumnNames;
    }

    public CsvConfiguration setAllowMissingColumnNames(boolean allowMissingColumnNames) {
        this.allowMissingColumnNames = allowMissingColumnNames;
        return this;
    }

    public boolean isIgnoreHeaderCase() {
        return ignoreHeaderCase;
    }

    public CsvConfiguration setIgnoreHeaderCase(boolean ignoreHeaderCase) {
        this.ignoreHeaderCase = ignoreHeaderCase;
        return this;
    }

    public boolean isTrim() {
        return trim;
    }

    public CsvConfiguration setTrim(boolean trim) {
        this.trim = trim;
        return this;
    }

    public boolean isTrailingDelimiter() {
        return trailingDelimiter;
    }

    public CsvConfiguration setTrailingDelimiter(boolean trailingDelimiter) {
        this.trailingDelimiter = trailingDelimiter;
        return this;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public CsvConfiguration setCharsetName(String charsetName) {
        this.charsetName = charsetName;
        return this;
    }

    public CsvHeaderFields getHeaderFields() {
        return headerFields;
    }

    public CsvConfiguration setHeaderFields(CsvHeaderFields headerFields) {
        this.headerFields = headerFields;
        return this;
    }

    /**
     * Only true has an effect: it turns header skipping off for reads, while false leaves
     * skipHeaderReading as it was. Unlike the other setters it returns nothing, so it cannot be
     * chained.
     */
    public void setIgnoreSkipLines(boolean ignoreSkipLines) {
        if (ignoreSkipLines) {
            setSkipHeaderReading(false);
        }
    }
}
