// Stand-in for the transform runtime's AvroSchemaUtils: the runtime is the host of this plug-in and is not served.
package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;

/**
 * Reads the schema conventions of the transform runtime: "originalName" holds the XML name that an Avro name cannot
 * always hold, "readNestedRep" marks a field read as one value, "invisible" marks the record of an element's XML
 * attributes; a rows schema is a record whose only field is an array of records, one for each row.
 */
public class AvroSchemaUtils {

    public static boolean isRecord(Schema schema) {
        return schema.getType() == Type.RECORD;
    }

    public static boolean isRows(Schema schema) {
        return isRecord(schema) && schema.getFields().size() == 1
                && schema.getFields().get(0).schema().getType() == Type.ARRAY
                && isRecord(schema.getFields().get(0).schema().getElementType());
    }

    public static Schema getRow(Schema schema) {
        return isRows(schema) ? schema.getFields().get(0).schema().getElementType() : schema;
    }

    public static String getOriginalName(Schema schema) {
        String originalName = schema.getProp("originalName");
        return originalName != null ? originalName : schema.getName();
    }

    public static String getOriginalName(Field field) {
        String originalName = field.getProp("originalName");
        return originalName != null ? originalName : field.name();
    }

    public static String getReadNestedRep(Field field) {
        return field.getProp("readNestedRep");
    }

    public static boolean isInvisible(Field field) {
        return "true".equals(field.getProp("invisible"));
    }

    public static boolean isOptional(Schema schema) {
        return schema.getType() == Type.UNION && schema.getTypes().size() == 2
                && schema.getTypes().stream().anyMatch(type -> type.getType() == Type.NULL);
    }

    public static Schema getOptionalSchema(Schema schema) {
        return schema.getTypes().stream().filter(type -> type.getType() != Type.NULL).findFirst().get();
    }
}
