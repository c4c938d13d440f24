/*
 * Checks how CSV settings become Commons CSV formats, quote modes and header names. Each helper
 * builds a CsvRepConfig, passes it through the CSV reader factory with the people schema, and
 * reads the result back. The people schema is parsed once and shared with the reader and writer
 * tests.
 */
package org.talend.transform.io.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.QuoteMode;

class CsvConfigurationTest {

    /**
     * Parsed once when the class is initialised and reused by CsvSaxReaderTest and
     * CsvSaxWriterTest. A missing or invalid file makes every test that touches this class fail.
     */
    static final Schema PEOPLE = parseSchema();

    /**
     * A static initialiser cannot throw a checked exception, so the IOException is wrapped in an
     * unchecked one.
     */
    private static Schema parseSchema() {
        try {
            return new Schema.Parser().parse(new File("example/people.avsc"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cast is needed because getConfiguration is declared to return the RepConfiguration
     * interface. The settings go through the factory the same way they would in a real read.
     */
    private static CsvConfiguration configure(CsvRepConfig repConfig) {
        return (CsvConfiguration) new CsvSaxReaderFactory().getConfiguration(new ElementIOConfig(repConfig), PEOPLE);
    }

    /**
     * Only the quote mode and escape character are set and the rest stay at their defaults. The
     * writing format is returned because quote mode and escaping only take effect when printing.
     */
    private static CSVFormat format(QuoteMode quoteMode, String escape) {
        CsvRepConfig repConfig = new CsvRepConfig();
        repConfig.setQuoteMode(quoteMode);
        repConfig.setEscapeCharacter(escape);
        return CsvFormatUtil.getCSVFormatForWriting(configure(repConfig));
    }

    @Test
    void settingsBuildTheCsvFormat() {
        CsvRepConfig repConfig = new CsvRepConfig();
        repConfig.setDelimiter(";");
        repConfig.setQuoteCharacter("'");
        repConfig.setCommentStartCharacter("#");
        repConfig.setNewLine("\n");
        CSVFormat format = CsvFormatUtil.getCSVFormatForReading(configure(repConfig));

        assertEquals(";", format.getDelimiterString());
        assertEquals('\'', format.getQuoteCharacter());
        assertEquals('#', format.getCommentMarker());
        assertEquals("\n", format.getRecordSeparator());
        // Skipping the header record is expected even though nothing here sets it, so a reading
        // format skips the first line by default.
        assertTrue(format.getSkipHeaderRecord());
        // With no comment start character configured, the format has no comment marker at all.
        assertNull(CsvFormatUtil.getCSVFormatForReading(configure(new CsvRepConfig())).getCommentMarker());
    }

    @Test
    void eachQuoteModeMapsToCommonsCsv() {
        assertEquals(org.apache.commons.csv.QuoteMode.ALL, format(QuoteMode.ALL, null).getQuoteMode());
        assertEquals(org.apache.commons.csv.QuoteMode.MINIMAL, format(QuoteMode.MINIMAL, null).getQuoteMode());
        assertEquals(org.apache.commons.csv.QuoteMode.NON_NUMERIC, format(QuoteMode.NON_NUMERIC, null).getQuoteMode());
        // With no quote mode chosen, Commons CSV is left with its own null quote mode rather than
        // one picked here.
        assertNull(format(null, null).getQuoteMode());
        // Commons CSV refuses QuoteMode.NONE without an escape character, so a backslash is
        // supplied. The comma inside "a,b" is then escaped as a\, instead of the value being
        // quoted.
        CSVFormat never = format(QuoteMode.NEVER, "\\");
        assertEquals(org.apache.commons.csv.QuoteMode.NONE, never.getQuoteMode());
        assertEquals("a\\,b,c", never.format("a,b", "c"));
    }

    @Test
    void quoteModeCatalogueReadsTheBundle() {
        // Modes are looked up by number: 2 gives NON_NUMERIC, whose label comes from a resource
        // bundle. A number that matches no mode, such as 9, gives null rather than throwing.
        assertEquals(CsvQuoteMode.NON_NUMERIC, CsvQuoteMode.getQuoteMode(2));
        assertEquals("Non numeric", CsvQuoteMode.getQuoteMode(2).getLabel());
        assertNull(CsvQuoteMode.getQuoteMode(9));
    }

    @Test
    void headerNamesTheColumns() {
        // The default configuration prints one column per field of the people row, in schema
        // order, joined by the default comma.
        assertEquals("id,first-name,age,street,city", CsvHeaderFields.getPrintedHeader(CsvConfiguration.getDefault(), PEOPLE));

        CsvRepConfig repConfig = new CsvRepConfig();
        repConfig.setGenerateDefaultHeader(true);
        repConfig.setDefaultHeader("Col");
        CsvConfiguration config = configure(repConfig);
        // A generated header names each of the five columns with the configured prefix, an
        // underscore and a 1-based column number, ignoring the schema's names.
        assertEquals(List.of("Col_1", "Col_2", "Col_3", "Col_4", "Col_5"), config.getHeaderFields().getHeader(config));
    }
}
