/*
 * Converts a stream of SAX-style writer events for an Avro schema into CSV lines through a Commons
 * CSV printer. startWriter builds the printer and the header field positions and may print a
 * header line. Each row record then fills a per-row value array from writePrimitive and from the
 * current XML attributes, indexed by each value's location among the header fields, and endRecord
 * prints that array and clears it. A stack of record names tracks nesting depth, which decides the
 * row level for a rows schema. startWriter must run before any record event, and endWriter adds
 * the final line break (unless multi-part) and closes the printer.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

public class CsvSaxWriter extends AbstractSaxWriter {

    /**
     * Name of the invisible field whose record holds XML attributes; it is also used as a path
     * segment when locating attribute columns.
     */
    private static final String ATTRIBUTES = "Attributes"; //$NON-NLS-1$

    /**
     * Joins the current location with attribute names so they match header field locations.
     */
    private static final String SEP = "/"; //$NON-NLS-1$

    /**
     * Where to output the xml csv.
     */
    private OutputStream _outputStream;

    private Writer _writer;

    private final CsvConfiguration _config;

    /**
     * When true, neither the header nor the trailing line break is written.
     */
    private boolean _multiPart;

    private CSVPrinter printer;

    private CsvHeaderFields _headerFields;

    /**
     * One slot per header field for the row being built; slots not written in a row stay null.
     */
    private String[] _currentLineValues;

    private String[] _emptyValues;

    /**
     * Stays true until the first row record ends, so no line break is printed before the first
     * row.
     */
    private boolean firstRecord = true;

    /**
     * Computed once from the root schema; it selects how isRowRecord finds the row level.
     */
    private final boolean _isRowsSchema;

    /**
     * Pushed in startRecord and popped in endRecord, so its size is the current record nesting
     * depth.
     */
    private final Stack<String> _recordNames = new Stack<>();

    /**
     * getAppendable and getOutput check the stream before the writer.
     */
    public CsvSaxWriter(Schema schema, OutputStream outputStream, CsvConfiguration config) {
        this(schema, config);
        _outputStream = outputStream;
    }

    public CsvSaxWriter(Schema schema, Writer writer, CsvConfiguration config) {
        this(schema, config);
        _writer = writer;
    }

    protected CsvSaxWriter(Schema schema, CsvConfiguration config) {
        super(schema, config);
        _config = config;
        _isRowsSchema = AvroSchemaUtils.isRows(schema);
    }

    /**
     * Header fields from the configuration take precedence over ones derived from the schema.
     */
    protected CsvHeaderFields getHeaderFields(Schema schema) {
        CsvHeaderFields headerFields = _config.getHeaderFields();
        if (headerFields == null) {
            headerFields = new CsvHeaderFields(schema, false);
        }
        return headerFields;
    }

    protected boolean writeHeader() {
        return (!_config.isSkipHeaderWriting() && !_multiPart);
    }

    /**
     * Wraps the stream with the configured charset; startWriter calls this once to build the
     * printer.
     */
    protected Appendable getAppendable() throws IOException {
        if (_outputStream != null) {
            return new OutputStreamWriter(_outputStream, _config.getCharsetName());
        } else {
            return _writer;
        }
    }

    @Override
    public void startWriter() {
        CSVFormat format = CsvFormatUtil.getCSVFormatForWriting(_config);

        try {
            printer = new CSVPrinter(getAppendable(), format);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.StartWriterException"), this, e); //$NON-NLS-1$
        }

        // Header fields are resolved before the arrays below, because the header size fixes the
        // row width.
        _headerFields = getHeaderFields(getRootSchema());

        _currentLineValues = new String[_headerFields.size()];
        _emptyValues = new String[_currentLineValues.length]; // default all to empty
        if (writeHeader()) {
            try {
                printer.printRecord(_headerFields.getHeader(_config));
            } catch (IOException e) {
                throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.WriteHeaderException"), this, e); //$NON-NLS-1$
            }
        }
    }

    protected boolean isRowRecord(SaxWriterEventInfo.ParentInfo parentInfo) {
        // For a rows schema the wrapper record is pushed first, so a stack size of 1 means a
        // direct child of that wrapper. endRecord pops before checking, so startRecord and
        // endRecord see the same size. Otherwise only a record without a parent is a row.
        return _isRowsSchema ? _recordNames.size() == 1 : parentInfo == null;
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        if (isRowRecord(parentInfo)) {
            try {
                // don't print new line for the first record (to avoid to print an empty new line as first line of the file)
                if (!firstRecord) {
                    printer.println();
                }
            } catch (IOException e) {
                throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.RecordException"), this, e); //$NON-NLS-1$
            }
        }
        // A record that is itself the invisible attributes field takes the attributes under the
        // current location; a record with such a field takes them under the Attributes segment.
        if (isAttributesRecord(schema, parentInfo)) {
            writeXmlAttributes(schema);
        } else if (hasAttributesField(schema)) {
            writeXmlAttributes(schema, ATTRIBUTES);
        }

        _recordNames.push(getCurrentElementName());
    }

    protected void writeXmlAttributes(Schema schema) {
        writeXmlAttributes(schema, null);
    }

    protected void writeXmlAttributes(Schema schema, String attributeParentName) {
        if (getXmlAttributes().size() > 0) {
            String currentLoc = getCurrentLocation();
            // With a parent name of Attributes the segment is /Attributes/, otherwise /. For
            // example, location L and key id give L/Attributes/id or L/id.
            String attrParentName = (attributeParentName != null && !attributeParentName.trim().isEmpty()) ? new StringBuilder(SEP).append(attributeParentName)
                    .append(SEP).toString() : SEP;
            for (Map.Entry<String, String> entry : getXmlAttributes().entrySet()) {
                String attrAvroLoc = new StringBuilder(String.valueOf(currentLoc)).append(attrParentName).append(entry.getKey()).toString();
                int attrPos = _headerFields.getFieldPosition(attrAvroLoc);
                // Attributes with no matching header column are dropped.
                if (attrPos >= 0) {
                    _currentLineValues[attrPos] = entry.getValue();
                }
            }
        }
    }

    protected boolean hasAttributesField(Schema schema) {
        Schema.Field field = schema.getField(ATTRIBUTES);

        if (field != null && AvroSchemaUtils.isInvisible(field)) {
            return true;
        }

        return false;
    }

    protected boolean isAttributesRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        if (parentInfo != null && parentInfo.getField() != null && parentInfo.getField().name().equals(ATTRIBUTES) && AvroSchemaUtils.isInvisible(parentInfo.getField())) {
            return true;
        }

        return false;
    }

    protected void clearCurrentLineValues() {
        // Resets every slot to null so a field missing from the next row does not keep the
        // previous row's value.
        System.arraycopy(_emptyValues, 0, _currentLineValues, 0, _emptyValues.length);
    }

    /**
     * Prints values in header order without ending the line; startRecord or endWriter supplies the
     * line break.
     */
    protected void printLineValues() throws IOException {
        for (String value : _currentLineValues) {
            printer.print(value);
            /*
             * WE DON'T USE printRecord() here since we print records one char by one char (so we write with print() for
             * each char and not with printRecord() that write a line). So we have at the end to add a \n to separate
             * lines.
             */
        }
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Popped before the row check so the depth matches what startRecord saw.
        _recordNames.pop();
        // DO WE NEED TO PRINT THE NEW LINE WHEN WE CLOSE THE RECORD OR ON startRecord ??

        if (isRowRecord(parentInfo)) {
            firstRecord = false;
            try {
                printLineValues();
                clearCurrentLineValues();
            } catch (IOException e) {
                throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.RecordException"), this, e); //$NON-NLS-1$
            }
        }

    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // IGNORE
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // IGNORE
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // IGNORE
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // IGNORE
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        String value = new String(chars, start, len);
        String avroLoc = getCurrentLocation();
        // The location is matched against header fields; a negative position means the field has
        // no column.
        int pos = _headerFields.getFieldPosition(avroLoc);

        // values for fields that are not present in the csv are ignored
        if (pos >= 0) { // avroLoc exists in the avro schema
            _currentLineValues[pos] = value;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        endWriter();
    }

    @Override
    public void endWriter() {
        try {
            // Multi-part output omits the final line break, as it does the header.
            if (!_multiPart) {
                // so that "foo\nbar" (without new line at the end) is equal to "foo\nbar\n"
                printer.println();
            }
            printer.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.EndWriterException"), this, e); //$NON-NLS-1$

        }
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    /**
     * Returns the target's own toString, so the result reflects the written CSV only for in-memory
     * targets such as StringWriter or ByteArrayOutputStream.
     */
    @Override
    public String getOutput() {
        if (_outputStream != null) {
            return _outputStream.toString();
        } else if (_writer != null) {
            return _writer.toString();
        } else {
            throw new IllegalStateException(Messages.getMessage("CsvSaxWriter.OutputException")); //$NON-NLS-1$
        }
    }

    public boolean isMultiPart() {
        return _multiPart;
    }

    /**
     * Returns this for chaining; it must be set before startWriter for the header to be skipped.
     */
    public CsvSaxWriter setMultiPart(boolean multiPart) {
        _multiPart = multiPart;
        return this;
    }
}
