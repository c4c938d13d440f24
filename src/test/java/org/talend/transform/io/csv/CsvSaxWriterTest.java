/*
 * Checks the CSV writer by feeding it SAX events. The events come either from the JDK parser
 * reading example/people.xml or straight from the CSV reader, which makes a round trip. The
 * expected text is mostly example/people.csv itself. The tests cover header skipping, multi-part
 * output, Writer, OutputStream and File results, the output encoding, and results the writer
 * cannot use.
 */
package org.talend.transform.io.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;
import org.xml.sax.XMLReader;

class CsvSaxWriterTest {

    private static final Schema PEOPLE = CsvConfigurationTest.PEOPLE;

    private static SaxWriter getWriter(CsvRepConfig repConfig, Schema schema, Map<String, Object> executionProperties, Result result) throws Exception {
        // The writer factory comes from the same "Csv" provider lookup that the reader tests use.
        SaxWriterFactory factory = (SaxWriterFactory) CsvSaxReaderTest.newFactory(false);
        return factory.getWriter(factory.getConfiguration(new ElementIOConfig(repConfig), schema), schema, executionProperties, result);
    }

    private static void writeSample(CsvRepConfig repConfig, Map<String, Object> executionProperties, Result result) throws Exception {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Without namespace awareness a JAXP parser may report an empty localName. The writer
        // matches elements by localName, so it would then find no fields.
        parserFactory.setNamespaceAware(true);
        XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
        xmlReader.setContentHandler(getWriter(repConfig, PEOPLE, executionProperties, result));
        // The parser is given the file as a URI string, which it treats as a system id.
        xmlReader.parse(new File("example/people.xml").toURI().toString());
    }

    private static String sampleCsv() throws Exception {
        // Files.readString decodes the file as UTF-8.
        return Files.readString(Path.of("example/people.csv"));
    }

    private static String write(CsvRepConfig repConfig, Map<String, Object> executionProperties) throws Exception {
        StringWriter out = new StringWriter();
        writeSample(repConfig, executionProperties, new StreamResult(out));
        return out.toString();
    }

    @Test
    void sampleXmlGivesTheSampleCsv() throws Exception {
        // The default configuration must reproduce the sample byte for byte, including its header
        // line and CRLF line endings.
        assertEquals(sampleCsv(), write(new CsvRepConfig(), Collections.emptyMap()));
    }

    @Test
    void headerIsLeftOutWhenSkippedOrMultiPart() throws Exception {
        String sample = sampleCsv();
        // Everything after the first CRLF, which is the sample without its header line.
        String rows = sample.substring(sample.indexOf("\r\n") + 2);
        CsvRepConfig skipHeader = new CsvRepConfig();
        skipHeader.setSkipHeaderWriting(true);
        assertEquals(rows, write(skipHeader, Collections.emptyMap()));

        // In multi-part mode both the header and the final CRLF are left out. If rows ends in
        // "Milton Keynes\r\n", the expected text stops at "Milton Keynes".
        assertEquals(rows.substring(0, rows.length() - 2), write(new CsvRepConfig(), Map.of(ExecutionPropertiesUtils.MULTI_PART, true)));
    }

    @Test
    void outputStreamAndFileResultsAreWritten(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // No encoding is set, so the bytes written to the stream are expected to be UTF-8.
        writeSample(new CsvRepConfig(), Collections.emptyMap(), new ObjectResult(stream));
        assertEquals(sampleCsv(), stream.toString(StandardCharsets.UTF_8));

        CsvRepConfig latin1 = new CsvRepConfig();
        latin1.setEncoding("ISO-8859-1");
        ByteArrayOutputStream latin1Stream = new ByteArrayOutputStream();
        // The reader feeds the writer directly, since a SaxWriter is a ContentHandler. Both use
        // the same configuration, so é and ü must come out as single ISO-8859-1 bytes.
        SaxWriter writer = getWriter(latin1, CsvSaxReaderTest.ROW, Collections.emptyMap(), new ObjectResult(latin1Stream));
        CsvSaxReaderTest.read(latin1, CsvSaxReaderTest.ROW, new StreamSource(new StringReader("a,b\r\nété,ü\r\n")), writer);
        assertEquals("a,b\r\nété,ü\r\n", latin1Stream.toString(StandardCharsets.ISO_8859_1));

        File file = dir.resolve("people.csv").toFile();
        // A StreamResult built from a File holds only a system id, and the writer is expected to
        // create the file from it.
        writeSample(new CsvRepConfig(), Collections.emptyMap(), new StreamResult(file));
        assertEquals(sampleCsv(), Files.readString(file.toPath()));
    }

    @Test
    void readerFeedsTheWriter() throws Exception {
        CsvRepConfig repConfig = new CsvRepConfig();
        repConfig.setDelimiter(";");
        StringWriter out = new StringWriter();
        SaxWriter writer = getWriter(repConfig, CsvSaxReaderTest.ROW, Collections.emptyMap(), new StreamResult(out));
        // With ";" as the delimiter, x,y needs no quotes and the empty value after "2;" stays
        // empty, so the output equals the input exactly.
        CsvSaxReaderTest.read(repConfig, CsvSaxReaderTest.ROW, new StreamSource(new StringReader("a;b\r\n1;x,y\r\n2;\r\n")), writer);
        assertEquals("a;b\r\n1;x,y\r\n2;\r\n", out.toString());
    }

    @Test
    void unwritableResultsAreRefused() {
        // An unusable result is refused when the writer is created, before any event is sent.
        assertEquals("Unsupported result class javax.xml.transform.dom.DOMResult: only a StreamResult or an ObjectResult can be written",
                assertThrows(IOConfigException.class, () -> getWriter(new CsvRepConfig(), PEOPLE, null, new DOMResult())).getMessage());
        // An empty StreamResult has no output stream, writer or system id, so it is refused as
        // well.
        assertEquals("The result holds no output stream, writer or system id",
                assertThrows(IOConfigException.class, () -> getWriter(new CsvRepConfig(), PEOPLE, null, new StreamResult())).getMessage());
    }
}
