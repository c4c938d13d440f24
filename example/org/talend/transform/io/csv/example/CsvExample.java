/*
 * Parses the Avro schema named by the second argument, finds the "Csv" provider, then picks the
 * read or write path from the first argument. Both paths call getConfiguration first, because its
 * result is passed to getReader or getWriter, and both send output to standard output.
 */
package org.talend.transform.io.csv.example;

import java.io.File;
import java.util.Collections;
import java.util.ServiceLoader;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.RepSaxFactoryProvider;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.xml.sax.XMLReader;

/**
 * Does the host's part, as the transform runtime does: finds the "Csv" representation, builds its factories from
 * the class names it gives, and reads a CSV file into SAX events printed as XML, or writes the SAX events of an XML
 * file out as CSV.
 */
public class CsvExample {

    public static void main(String[] args) throws Exception {
        // Needs exactly three arguments, the first being exactly "read" or "write"; for example,
        // "read s.avsc" has only two, so it prints usage and exits with status 2.
        if (args.length != 3 || !args[0].matches("read|write")) {
            System.err.println("Usage: read SCHEMA.avsc INPUT.csv | write SCHEMA.avsc INPUT.xml");
            System.exit(2);
        }
        Schema schema = new Schema.Parser().parse(new File(args[1]));
        // Takes the first loaded provider whose rep name equals "Csv"; orElseThrow throws
        // NoSuchElementException if none is found.
        RepSaxFactoryProvider provider = ServiceLoader.load(RepSaxFactoryProvider.class).stream().map(ServiceLoader.Provider::get)
                .filter(p -> "Csv".equals(p.getRepName())).findFirst().orElseThrow();
        // Default CsvRepConfig settings are used for both directions.
        ElementIOConfig ioConfig = new ElementIOConfig(new CsvRepConfig());
        if (args[0].equals("read")) {
            // Reflection needs a public no-argument constructor; the cast fails with
            // ClassCastException if the named class is not a SaxReaderFactory.
            SaxReaderFactory factory = (SaxReaderFactory) Class.forName(provider.getReaderFactoryClassName()).getDeclaredConstructor().newInstance();
            RepConfiguration config = factory.getConfiguration(ioConfig, schema);
            SaxReader reader = factory.getReader(config, schema, Collections.emptyMap());
            // An identity TransformerHandler serializes the SAX events it receives, so it must be
            // attached as the content handler before parse starts.
            TransformerHandler xml = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
            xml.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
            xml.setResult(new StreamResult(System.out));
            reader.setContentHandler(xml);
            reader.parse(new StreamSource(new File(args[2])));
        } else {
            SaxWriterFactory factory = (SaxWriterFactory) Class.forName(provider.getWriterFactoryClassName()).getDeclaredConstructor().newInstance();
            RepConfiguration config = factory.getConfiguration(ioConfig, schema);
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser report namespace URIs and local names to the
            // CSV writer.
            parserFactory.setNamespaceAware(true);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            xmlReader.setContentHandler(factory.getWriter(config, schema, Collections.emptyMap(), new StreamResult(System.out)));
            xmlReader.parse(new File(args[2]).toURI().toString());
        }
    }
}
