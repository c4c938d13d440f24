/*
 * Turns a CsvConfiguration into a commons-csv CSVFormat. getCSVFormat applies every setting except
 * the header and charset fields onto CSVFormat.DEFAULT. The read and write entry points rebuild
 * that format with the skip-header flag for their direction, so both share all other options.
 */
package org.talend.transform.io.csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

public class CsvFormatUtil {

    /**
     * Each call builds a new format. build() checks the combined settings and can throw
     * IllegalArgumentException for conflicts such as a quote char equal to the delimiter.
     */
    public static CSVFormat getCSVFormatForReading(CsvConfiguration config) {
        return getCSVFormat(config).builder().setSkipHeaderRecord(config.isSkipHeaderReading()).build();
    }

    public static CSVFormat getCSVFormatForWriting(CsvConfiguration config) {
        return getCSVFormat(config).builder().setSkipHeaderRecord(config.isSkipHeaderWriting()).build();
    }

    private static CSVFormat getCSVFormat(CsvConfiguration config) {
        return CSVFormat.DEFAULT.builder().setDelimiter(config.getDelimiter()).setQuote(config.getQuoteChar()).setQuoteMode(getQuoteMode(config))
                .setCommentMarker(getCommentCharacter(config)).setEscape(config.getEscape()).setIgnoreSurroundingSpaces(config.isIgnoreSurroundingSpaces())
                .setIgnoreEmptyLines(config.isIgnoreEmptyLines()).setRecordSeparator(config.getRecordSeparator()).setNullString(config.getNullString())
                .setAllowMissingColumnNames(config.isAllowMissingColumnNames()).setIgnoreHeaderCase(config.isIgnoreHeaderCase()).setTrim(config.isTrim())
                .setTrailingDelimiter(config.isTrailingDelimiter()).build();
    }

    /**
     * The comment marker is passed only when skipComment is true; otherwise commentStart is
     * ignored and comment lines are parsed as data.
     */
    protected static Character getCommentCharacter(CsvConfiguration config) {
        return config.isSkipComment() ? config.getCommentStart() : null;
    }

    /**
     * NEVER maps to the commons NONE, while NONE, null or any other value gives null, leaving the
     * builder's quote mode unset.
     */
    public static QuoteMode getQuoteMode(CsvConfiguration config) {
        CsvQuoteMode quoteMode = config.getQuoteMode();
        if (quoteMode != null) {
            switch (quoteMode) {
                case ALL:
                    return QuoteMode.ALL;
                case MINIMAL:
                    return QuoteMode.MINIMAL;
                case NON_NUMERIC:
                    return QuoteMode.NON_NUMERIC;
                case NEVER:
                    return QuoteMode.NONE;
                case NONE:
                    return null;
                default:
                    break;
            }
        }
        return null;
    }

}
