/*
 * Parses CSV text and replays it as SAX events shaped by an Avro schema. The constructor takes a
 * record schema, picks its row schema and optional root element name, and gets the column layout
 * from CsvHeaderFields, reusing one from the configuration when present. parse opens a Reader from
 * a StreamSource, then emits document start, the optional root, one element per CSV record with
 * one child per column holding the cell text, and the closing events. Each start, characters and
 * end call also updates a CsvSaxLocator, so the Locator methods report the position of the current
 * item.
 */
package org.talend.transform.io.csv;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CsvSaxReader extends AbstractSaxReader implements Locator {

    private static final Logger _log = LoggerFactory.getLogger(CsvSaxReader.class);

    private CsvConfiguration _config;

    private StreamSource _inputSource;

    private CsvSaxLocator _locator;

    private CsvHeaderFields _headerFields;

    private Schema rowSchema;

    private final String rootSaxName;

    private final String rowSaxName;

    /**
     * The schema must be a non-null record. A rows schema adds a root element named by its
     * original name; otherwise rootSaxName is null and rows are not wrapped.
     */
    public CsvSaxReader(Schema schema, CsvConfiguration config) {
        super();
        if (schema == null || !AvroSchemaUtils.isRecord(schema)) {
            throw new IllegalArgumentException(Messages.getMessage("CsvSaxReader.InvalidAvroSchema"));
        }
        if (AvroSchemaUtils.isRows(schema)) {
            rootSaxName = AvroSchemaUtils.getOriginalName(schema);
        } else {
            rootSaxName = null;
        }
        this.rowSchema = AvroSchemaUtils.getRow(schema);
        rowSaxName = AvroSchemaUtils.getOriginalName(this.rowSchema);
        init(config, rowSchema);
    }

    private void init(CsvConfiguration config, Schema schema) {
        // The reader keeps a new CsvConfiguration built from config, while header fields are
        // looked up on the caller's config.
        this._config = new CsvConfiguration(config);
        _headerFields = getOrCreateHeaderFields(schema, config);
    }

    /*
     * If header fields are already created in config, reuse them instead of regenerating them.
     */
    private CsvHeaderFields getOrCreateHeaderFields(Schema schema, CsvConfiguration config) {
        CsvHeaderFields headerFields = config.getHeaderFields();
        if (headerFields == null) {
            // Built for reading, so read-nested fields map to single columns.
            headerFields = new CsvHeaderFields(schema, true);
        }
        return headerFields;
    }

    protected CsvConfiguration getConfig() {
        return _config;
    }

    @Override
    public void parse(Source input) throws IOException, SAXException {
        _log.debug("Parsing " + this.rootSaxName + "records started");
        long startTime = System.currentTimeMillis();
        // Try-with-resources closes both readers even when a handler throws. The locator must
        // exist before the first event, because start and characters call it.
        try (Reader reader = getReader(input); CsvBufferedReader csvReader = new CsvBufferedReader(reader)) {
            _locator = new CsvSaxLocator(_config, csvReader);
            startDocument();
            startParentElements();
            parseSource(csvReader);
            endParentElements();
            endDocument();
            // clearing cache
            csvReader.clear();
        }
        long endTime = System.currentTimeMillis();
        _log.debug("Parsing " + this.rootSaxName + "records end. Duration " + (endTime - startTime) + "ms");
    }

    protected Reader getReader(Source input) throws SAXException {
        _inputSource = getStreamSource(input);
        return getReader(_inputSource, _config);
    }

    protected StreamSource getStreamSource(Source source) throws SAXException {

        if (!(source instanceof StreamSource)) {
            throw new SAXException(Messages.getMessage("CsvSaxReader.UsupportedSource", source.getClass().getName()));
        }

        return (StreamSource) source;

    }

    protected Reader getReader(StreamSource source, CsvConfiguration config) throws SAXException {

        // A character stream takes precedence, and the configured charset is then ignored.
        if (source.getReader() != null) {
            return source.getReader();
        }

        InputStream inputStream = getInputStream(source);

        try {
            // An unknown charset name in the configuration surfaces as a SAXException.
            return new InputStreamReader(inputStream, config.getCharsetName());
        } catch (UnsupportedEncodingException e) {
            throw new SAXException(Messages.getMessage("CsvSaxReader.UsupportedEncoding", e));
        }

    }

    protected void parseSource(Reader reader) throws SAXException {
        CSVFormat format = CsvFormatUtil.getCSVFormatForReading(_config);

        try {
            CSVParser parser = format.parse(reader);
            Iterator<CSVRecord> iterator = parser.iterator();

            // Only the very first record is dropped, and only when skipHeaderReading is set;
            // without it every record is parsed.
            boolean firstRecord = true;
            while(iterator.hasNext()) {
                CSVRecord record = iterator.next();
                // if firstRecord and skip the header
                if (firstRecord && _config.isSkipHeaderReading()) {
                    firstRecord = false;
                    continue;
                } else {
                    parseMainRecord(record);
                }
            }
        } catch (IOException e) {
            throw new SAXException(e.getMessage(), e);
        }
    }

    protected void parseMainRecord(CSVRecord record) throws SAXException {
        // The record's character position marks a new row for the locator.
        CsvItem csvItem = new CsvItem(record.getCharacterPosition());
        start(getRecordElementName(), csvItem);
        // Stops at the shorter of layout and record: with three columns and a two-cell record, two
        // child elements are emitted and extra cells are ignored.
        for (int i = 0; i < _headerFields.size() && i < record.size(); i++) {
            Field field = _headerFields.getField(i);

            String fieldName = AvroSchemaUtils.getOriginalName(field);

            Schema fieldSchema = field.schema();

            parsePrimitive(fieldName, record, i, fieldSchema);

        }
        end(getRecordElementName(), csvItem);
    }

    protected void parsePrimitive(String localName, CSVRecord record, int fieldIndex, Schema schema) throws SAXException {
        String value = record.get(fieldIndex);

        CsvItem csvItem = new CsvItem(fieldIndex);
        // A null cell is sent as an empty string, so characters always gets text.
        String emittedValue = value != null ? value : "";
        // emit the sax events
        start(localName, csvItem);
        characters(localName, emittedValue);
        end(localName, csvItem);
    }

    protected void start(String localName, CsvItem csvItem) throws SAXException {
        // The locator is updated before the SAX event, so a handler asking the Locator sees this
        // item's position.
        _locator.start(csvItem);
        startElement(localName);

    }

    @Override
    public void characters(String localName, String value) throws SAXException {
        _locator.characters(value);
        super.characters(localName, value);
    }

    protected void end(String localName, CsvItem csvItem) throws SAXException {
        _locator.end(csvItem);
        endElement(localName);
    }

    private InputStream getInputStream(StreamSource input) throws SAXException {
        try {

            InputStream is = null;

            // An input stream is used first, then the system id opened as a URL and buffered; with
            // neither a SAXException is thrown.
            if (input.getInputStream() != null) {
                is = input.getInputStream();
            } else if (input.getSystemId() != null) {
                URL url = new URL(input.getSystemId());
                is = new BufferedInputStream(url.openStream());
            } else {
                throw new SAXException(Messages.getMessage("CsvSaxReader.UsupportedStreamSource"));
            }

            return is;

        } catch (MalformedURLException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public int getColumnNumber() {
        // Valid only once parse has created the locator.
        return _locator.getColumnNumber();
    }

    @Override
    public int getLineNumber() {
        return _locator.getLineNumber();
    }

    @Override
    public String getPublicId() {
        // Valid only once parse has set _inputSource through getReader.
        return _inputSource.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _inputSource.getSystemId();
    }

    @Override
    public void startParentElements() throws SAXException {
        super.startParentElements();
        // in case of rows, we need to add the root element
        if (rootSaxName != null) {
            startElement(rootSaxName);
        }
    }

    @Override
    public void endParentElements() throws SAXException {
        if (rootSaxName != null) {
            endElement(rootSaxName);
        }
        super.endParentElements();
    }

    public String getRecordElementName() {
        return this.rowSaxName;
    }


}
