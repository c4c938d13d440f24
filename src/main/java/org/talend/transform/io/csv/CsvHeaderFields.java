/*
 * Flattens an Avro record schema into an ordered list of CSV columns, each keyed by the location
 * string the location builder holds when a leaf is reached. The constructor walks the schema depth
 * first. Records recurse into their fields, arrays into their element type and optional unions
 * into their non-null branch. Each primitive or enum field, or when reading any field with a
 * read-nested representation, becomes one column in declaration order, while maps and non-optional
 * unions add none. A trailing terminator column is then dropped and positions are indexed, and the
 * list drives header output and index-to-field lookup during parsing.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;

public class CsvHeaderFields {

    /**
     * Column name that, when carried by the last flattened column, removes that column from the
     * CSV layout.
     */
    public final static String CSV_TERMINATOR = "__osdtTerminator";

    /** Avro locations to be used in output */
    private List<String> _headerFields;

    /** Avro locations to their position */
    private Map<String, Integer> _field2pos;

    /** Avro locations to original field */
    private Map<String, Field> _avroLoc2field;

    /** Constructs Avro locations */
    private AvroLocationBuilder _avroLocBuilder;

    /** Whether this header is going to be used for reading */
    private boolean _forReading;

    /**
     * Stores visited records to avoid recursive inheritance.
     */
    private Stack<String> _visitedRecords = new Stack<>();

    /**
     * The public path always builds the position index, so getFieldPosition works on any instance
     * created here.
     */
    public CsvHeaderFields(Schema schema, boolean forReading) {
        this(schema, forReading, true);
    }

    /**
     * Order matters: the terminator column is removed before positions are indexed, so it never
     * gets a position; with initPositions false, _field2pos stays null.
     */
    private CsvHeaderFields(Schema schema, boolean forReading, boolean initPositions) {
        _avroLocBuilder = new AvroLocationBuilder();
        _headerFields = new ArrayList<>();
        _avroLoc2field = new HashMap<>();
        _forReading = forReading;
        populateHeaderFields(schema);
        fixCsvTerminator();
        if(initPositions) {
            _field2pos = computeFieldPositions(_headerFields);
        }
    }

    /**
     * The root is opened with the schema name before the walk and closed after it, so every column
     * location is built beneath it.
     */
    private void populateHeaderFields(Schema schema) {
        _avroLocBuilder.startRoot(schema.getName());
        populateFields(schema, null);
        _avroLocBuilder.endRoot();
    }

    // It can happen that an Avro schema contains a last field whose column name is equal to
    // CSV_TERMINATOR. In CSV, this field should be skipped.
    private void fixCsvTerminator() {
        // Guards schemas that yield no column at all, such as a record whose only fields are maps.
        if (!_headerFields.isEmpty()) {
            String lastFieldAvroLoc = _headerFields.get(_headerFields.size() - 1);
            // getColumnName returns null when no field is stored for the location, and the equals
            // test is then false.
            if (CSV_TERMINATOR.equals(getColumnName(_avroLoc2field.get(lastFieldAvroLoc)))) {
                _headerFields.remove(lastFieldAvroLoc);
            }
        }
    }

    public int size() {
        return _headerFields.size();
    }

    /**
     * Valid for 0 to size()-1; other indexes fail in the list lookup.
     */
    public Field getField(int index) {
        String fieldAvroLoc = _headerFields.get(index);
        return _avroLoc2field.get(fieldAvroLoc);
    }

    /**
     * field is null only for the root schema. When reading, a field with a read-nested
     * representation becomes one column and its type is not walked.
     */
    private void populateFields(Schema schema, Field field) {
        if (isReadNested(field)) {
            populatePrimitiveField(field);
            return;
        }
        Type type = schema.getType();
        switch (type) {
        case RECORD:
            populateRecordFields(schema);
            break;
        case ENUM:
            // An enum at the root has no field to record, so it adds no column.
            if (field != null) {
                populatePrimitiveField(field);
            }
            break;

        case ARRAY:
            // The array adds no location segment, so its columns share the field's location; an
            // array of strings yields one column.
            populateArrayFields(schema, field);
            break;

        case MAP:
            // maps are not supported
            break;

        case UNION:
            populateUnionFields(schema, field);
            break;

        case FIXED:
        case STRING:
        case BYTES:
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BOOLEAN:
            populatePrimitiveField(field);
            break;

        // Any type not listed above, such as a bare NULL schema, rejects the whole schema.
        default:
            throw new IllegalArgumentException(Messages.getMessage("CsvSaxWriter.InvalidAvroSchema"));
        }
    }

    private boolean isReadNested(Field field) {
        if(_forReading && field != null && AvroSchemaUtils.getReadNestedRep(field) != null) {
            return true;
        }
        return false;
    }

    private void populateArrayFields(Schema schema, Field field) {
        Schema elementType = schema.getElementType();
        populateFields(elementType, field);
    }

    /**
     * For example ["null","string"] is walked as a string, while ["int","string"] adds no column.
     */
    private void populateUnionFields(Schema schema, Field field) {
        if (AvroSchemaUtils.isOptional(schema)) {
            Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
            populateFields(optionalSchema, field);
        }
        // for the moment, union in useful only in the
        // case of an optional schema; if not, we ignore it and
        // we will not create an header
    }

    private void populatePrimitiveField(Field field) {
        // The location is read at this moment, so it reflects the field path opened by
        // populateRecordFields.
        String avroLocField = _avroLocBuilder.get();
        _headerFields.add(avroLocField);
        _avroLoc2field.put(avroLocField, field);
    }

    /**
     * The stack holds only the records on the current path, since each is popped after its fields.
     * The same record may appear in sibling fields, but a record nested inside itself throws.
     */
    private void populateRecordFields(Schema schema) {
        String recordFullname = schema.getFullName();
        if(_visitedRecords.contains(recordFullname)) {
            throw new RuntimeException(Messages.getMessage("CsvSaxReader.UnsupportedRecursiveInheritance", recordFullname));
        }

        _visitedRecords.push(recordFullname);
        for (Field field : schema.getFields()) {
            // startField and endField bracket each field, so locations of leaves below it include
            // this field's name.
            _avroLocBuilder.startField(field.name());
            Schema fieldSchema = field.schema();
            populateFields(fieldSchema, field);
            _avroLocBuilder.endField();
        }
        _visitedRecords.pop();
    }

    private Map<String, Integer> computeFieldPositions(List<String> fields) {
        Map<String, Integer> positions = new HashMap<>();
        populateFieldPositions(fields, positions);
        return positions;
    }

    /**
     * Returns -1 for a location that has no column, such as the removed terminator.
     */
    public int getFieldPosition(String avroLoc) {
        Integer position = _field2pos.get(avroLoc);
        return position == null ? -1 : position;
    }

    /**
     * Assigns indexes in list order; for example [a, b, c] maps a=0, b=1, c=2.
     */
    private void populateFieldPositions(List<String> fields, Map<String, Integer> field2Pos) {
        int index = 0;
        for(String field: fields)
            field2Pos.put(field, index++);
    }

    /**
     * With a default header "col" and three columns, the result is col_1, col_2, col_3. Otherwise
     * each column gives its field's original name.
     */
    public List<String> getHeader(CsvConfiguration config) {
        boolean generateDefault = generateDefaultHeader(config);
        List<String> headerAsList = new ArrayList<String>();
        if(generateDefault) {
            String defaultName = config.getDefaultHeader();
            for (int i = 1; i <= _headerFields.size(); i++) {
                String name = new StringBuilder(defaultName).append("_").append(i).toString();
                headerAsList.add(name);
            }
            return headerAsList;
        } else {
            for (String avroLocField : _headerFields) {
                String columnName = getColumnName(_avroLoc2field.get(avroLocField));
                headerAsList.add(columnName);
            }
            return headerAsList;
        }
    }

    /**
     * Generate default header only for reading process if configure is set.
     */
    protected boolean generateDefaultHeader(CsvConfiguration config) {
        // All four conditions must hold; a blank default such as "  " or a header for writing
        // disables generation.
        if (config.isGenerateDefaultHeader() && _forReading && config.getDefaultHeader() != null && !config.getDefaultHeader().trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    protected String getColumnName(Field field) {
        return field == null ? null : AvroSchemaUtils.getOriginalName(field);
    }

    public String getPrintedHeader(CsvConfiguration config) {
        try {
            CSVFormat format = CsvFormatUtil.getCSVFormatForWriting(config);
            // building a format without any record separator allows to get only the header as raw value
            format = format.builder().setRecordSeparator(null).build();
            StringWriter sw = new StringWriter();
            CSVPrinter printer = new CSVPrinter(sw, format);
            printer.printRecord(getHeader(config));
            printer.close();
            return sw.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the layout for writing, so read-nested fields are walked into and no default header
     * is generated.
     */
    public static String getPrintedHeader(CsvConfiguration config, Schema schema) {
        return new CsvHeaderFields(schema, false).getPrintedHeader(config);
    }
}
