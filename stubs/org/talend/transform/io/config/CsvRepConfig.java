// Stand-in for the transform runtime's CsvRepConfig: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io.config;

/**
 * The user's CSV settings.
 */
public class CsvRepConfig {

    private boolean skipHeaderReading = true;

    private boolean skipHeaderWriting;

    private boolean generateDefaultHeader;

    private String defaultHeader;

    private String delimiter = ",";

    private String quoteCharacter = "\"";

    private QuoteMode quoteMode;

    private String commentStartCharacter;

    private String escapeCharacter;

    private boolean ignoreSurroundingSpaces;

    private boolean ignoreEmptyLines = true;

    private String newLine = "\r\n";

    private boolean trim;

    private String encoding = "UTF-8";

    public boolean getSkipHeaderReading() {
        return skipHeaderReading;
    }

    public void setSkipHeaderReading(boolean skipHeaderReading) {
        this.skipHeaderReading = skipHeaderReading;
    }

    public boolean getSkipHeaderWriting() {
        return skipHeaderWriting;
    }

    public void setSkipHeaderWriting(boolean skipHeaderWriting) {
        this.skipHeaderWriting = skipHeaderWriting;
    }

    public boolean getGenerateDefaultHeader() {
        return generateDefaultHeader;
    }

    public void setGenerateDefaultHeader(boolean generateDefaultHeader) {
        this.generateDefaultHeader = generateDefaultHeader;
    }

    public String getDefaultHeader() {
        return defaultHeader;
    }

    public void setDefaultHeader(String defaultHeader) {
        this.defaultHeader = defaultHeader;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getQuoteCharacter() {
        return quoteCharacter;
    }

    public void setQuoteCharacter(String quoteCharacter) {
        this.quoteCharacter = quoteCharacter;
    }

    public QuoteMode getQuoteMode() {
        return quoteMode;
    }

    public void setQuoteMode(QuoteMode quoteMode) {
        this.quoteMode = quoteMode;
    }

    public String getCommentStartCharacter() {
        return commentStartCharacter;
    }

    public void setCommentStartCharacter(String commentStartCharacter) {
        this.commentStartCharacter = commentStartCharacter;
    }

    public String getEscapeCharacter() {
        return escapeCharacter;
    }

    public void setEscapeCharacter(String escapeCharacter) {
        this.escapeCharacter = escapeCharacter;
    }

    public boolean getIgnoreSurroundingSpaces() {
        return ignoreSurroundingSpaces;
    }

    public void setIgnoreSurroundingSpaces(boolean ignoreSurroundingSpaces) {
        this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
    }

    public boolean getIgnoreEmptyLines() {
        return ignoreEmptyLines;
    }

    public void setIgnoreEmptyLines(boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
    }

    public String getNewLine() {
        return newLine;
    }

    public void setNewLine(String newLine) {
        this.newLine = newLine;
    }

    public boolean getTrim() {
        return trim;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
