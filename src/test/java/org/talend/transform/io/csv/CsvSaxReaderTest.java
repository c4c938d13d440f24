/*
 * Runs the CSV reader as its host would. The provider named "Csv" is found through ServiceLoader,
 * its factory class is built by reflection, and the reader is given a configuration, a schema and
 * a content handler before parse. Recorder turns the SAX events into compact XML text and notes
 * where the reader's Locator says each element starts, so each test compares plain strings. The
 * tests cover the sample file, header handling, positions after quoted or escaped values, the
 * buffered reader, encodings, and schemas or sources that cannot be read.
 */
package org.talend.transform.io.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.talend.transform.io.RepSaxFactoryProvider;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CsvSaxReaderTest {

    /**
     * A plain record rather than an array of rows, so each CSV line comes out as a Row element
     * with no element around them all.
     */
    static final Schema ROW = new Schema.Parser().parse(
            "{\"type\": \"record\", \"name\": \"Row\", \"fields\": [{\"name\": \"a\", \"type\": \"string\"}, {\"name\": \"b\", \"type\": \"string\"}]}");

    /** The events as compact XML, and where each element starts */
    private static class Recorder extends DefaultHandler {

        private final StringBuilder xml = new StringBuilder();

        private final List<String> starts = new ArrayList<>();

        /**
         * Set only if the reader passes a Locator before the first element. startElement uses it
         * without a null check.
         */
        private Locator locator;

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // No attributes, namespaces or escaping are written, so text such as "&" shows up raw
            // in the recorded XML.
            xml.append('<').append(localName).append('>');
            // Recorded as name@line:column, with line and column as the Locator reports them, for
            // example "city@2:30".
            starts.add(localName + "@" + locator.getLineNumber() + ":" + locator.getColumnNumber());
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            xml.append("</").append(localName).append('>');
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            xml.append(ch, start, length);
        }
    }

    /**
     * Picks the first registered provider whose name is "Csv", failing with NoSuchElementException
     * if there is none. reader chooses between its reader and writer factory classes; the class
     * needs a public no-argument constructor. CsvSaxWriterTest uses this too.
     */
    static Object newFactory(boolean reader) throws Exception {
        RepSaxFactoryProvider provider = ServiceLoader.load(RepSaxFactoryProvider.class).stream().map(ServiceLoader.Provider::get)
                .filter(p -> "Csv".equals(p.getRepName())).findFirst().orElseThrow();
        String className = reader ? provider.getReaderFactoryClassName() : provider.getWriterFactoryClassName();
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    static void read(CsvRepConfig repConfig, Schema schema, Source source, ContentHandler handler) throws Exception {
        SaxReaderFactory factory = (SaxReaderFactory) newFactory(true);
        // No execution properties are passed.
        SaxReader reader = factory.getReader(factory.getConfiguration(new ElementIOConfig(repConfig), schema), schema, Collections.emptyMap());
        // The handler has to be set before parse, because parse sends its events to whatever
        // handler is set at that point.
        reader.setContentHandler(handler);
        reader.parse(source);
    }

    private static Recorder read(CsvRepConfig repConfig, Schema schema, Source source) throws Exception {
        Recorder recorder = new Recorder();
        read(repConfig, schema, source, recorder);
        return recorder;
    }

    @Test
    void sampleGivesOneElementPerRowAndColumn() throws Exception {
        StreamSource sample = new StreamSource(new File("example/people.csv"));
        // The header line is skipped by default, so only the two people appear. The quoted street
        // keeps its comma, the empty age gives an empty element, and People wraps the Person rows.
        assertEquals("<People><Person><id>1</id><first-name>Ada</first-name><age>36</age><street>12 Main St, Apt 4</street><city>London</city></Person>"
                + "<Person><id>2</id><first-name>Alan</first-name><age></age><street>Hut 8 & Hut 11</street><city>Milton Keynes</city></Person></People>",
                read(new CsvRepConfig(), CsvConfigurationTest.PEOPLE, sample).xml.toString());

        CsvRepConfig withHeaderRow = new CsvRepConfig();
        // With header skipping turned off, the header line is read as a first data row, so the id
        // element holds the text "id".
        withHeaderRow.setSkipHeaderReading(false);
        sample = new StreamSource(new File("example/people.csv"));
        assertTrue(read(withHeaderRow, CsvConfigurationTest.PEOPLE, sample).xml.toString().startsWith("<People><Person><id>id</id><first-name>first-name</first-name>"));

        // Lines end in CRLF and the last line has no line ending but still gives a row. The header
        // line "a,b" is skipped as in the sample.
        assertEquals("<Row><a>1</a><b>x</b></Row><Row><a>2</a><b>y</b></Row>", read(new CsvRepConfig(), ROW, new StreamSource(new StringReader("a,b\r\n1,x\r\n2,y"))).xml.toString());
    }

    @Test
    void locatorGivesWhereEachElementStarts() throws Exception {
        // Columns count every character, quotes included. In a line such as 1,Ada,36,"12 Main St,
        // Apt 4",London, 29 characters come before London, which therefore starts at column 30.
        Recorder recorder = read(new CsvRepConfig(), CsvConfigurationTest.PEOPLE, new StreamSource(new File("example/people.csv")));
        // the first city follows the quoted "12 Main St, Apt 4", the second is on the next line
        assertEquals(List.of("city@2:30", "city@3:24"), recorder.starts.stream().filter(s -> s.startsWith("city@")).collect(Collectors.toList()));

        // "1,2" is not in the CSV as written, the next line is still found
        CsvRepConfig escaping = new CsvRepConfig();
        escaping.setEscapeCharacter("\\");
        // The second line holds 1\,2,x, whose first value is read as "1,2" once the escape is
        // removed.
        Recorder escaped = read(escaping, ROW, new StreamSource(new StringReader("a,b\r\n1\\,2,x\r\n3,y")));
        // The first three start events are the Row, a and b of the first data row, so this looks
        // at the second data row. Row starts where its first value does, and b follows "3," at
        // column 3.
        assertEquals(List.of("Row@3:1", "a@3:1", "b@3:3"), escaped.starts.subList(3, 6));
    }

    @Test
    void bufferedReaderReadsOnAfterClear() throws Exception {
        // The buffer holds 4 characters, fewer than the 6 of the input.
        CsvBufferedReader reader = new CsvBufferedReader(new StringReader("abcdef"), 4);
        char[] chars = new char[3];
        reader.read(chars, 0, 3);
        reader.clear();
        reader.read(chars, 0, 3);
        assertEquals('d', reader.readNextChar());
    }

    @Test
    void inputStreamIsReadWithTheConfiguredEncoding() throws Exception {
        CsvRepConfig repConfig = new CsvRepConfig();
        repConfig.setEncoding("ISO-8859-1");
        // In ISO-8859-1 each accented letter is one byte, which is not valid UTF-8 on its own. The
        // matching text therefore shows the configured encoding was used to decode the stream.
        StreamSource source = new StreamSource(new ByteArrayInputStream("a,b\r\nété,ü".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("<Row><a>été</a><b>ü</b></Row>", read(repConfig, ROW, source).xml.toString());

        repConfig.setEncoding("NO-SUCH-ENCODING");
        // The stream is empty, so any failure comes from the encoding name and not from the data.
        StreamSource unknown = new StreamSource(new ByteArrayInputStream(new byte[0]));
        // The unknown name is reported as a SAXException whose message starts with a fixed prefix.
        assertTrue(assertThrows(SAXException.class, () -> read(repConfig, ROW, unknown)).getMessage().startsWith("Unsupported encoding: "));
    }

    @Test
    void unreadableSchemasAndSourcesAreRefused() {
        CsvRepConfig repConfig = new CsvRepConfig();
        Schema notRecord = Schema.create(Schema.Type.STRING);
        // assertThrows wraps the whole read, so the refusal may come from the factory, the reader
        // or parse.
        assertThrows(IllegalArgumentException.class, () -> read(repConfig, notRecord, new StreamSource(new StringReader(""))));

        // A DOM source is refused with a SAXException; only stream sources are accepted.
        assertEquals("Unsupported source javax.xml.transform.dom.DOMSource: only a StreamSource can be read",
                assertThrows(SAXException.class, () -> read(repConfig, ROW, new DOMSource())).getMessage());
        // A StreamSource with no reader, no input stream and no system id gives nothing to read,
        // so it is refused.
        assertEquals("The StreamSource holds no reader, input stream or system id",
                assertThrows(SAXException.class, () -> read(repConfig, ROW, new StreamSource())).getMessage());

        // Node's only field can hold another Node. Laying such a record out as columns would never
        // end, so it is refused with the message checked below.
        Schema node = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Node\", \"fields\": [{\"name\": \"next\", \"type\": [\"null\", \"Node\"]}]}");
        assertEquals("The record Node contains itself, which CSV cannot represent",
                assertThrows(RuntimeException.class, () -> read(repConfig, node, new StreamSource(new StringReader("")))).getMessage());
    }
}
