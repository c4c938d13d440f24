// Stand-in for the transform runtime's AbstractSaxWriter: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Follows the SAX events of a document through the Avro schema and calls the writer's events for each record and
 * primitive: a top-level element is a record of the root schema, an element inside a record is the field of that
 * original name, and an element that matches no field is skipped with all it holds.
 */
public abstract class AbstractSaxWriter implements SaxWriter {

    private final Schema rootSchema;

    private final Deque<Element> elements = new ArrayDeque<>();

    private final AvroLocationBuilder location = new AvroLocationBuilder();

    private final StringBuilder text = new StringBuilder();

    private Map<String, String> xmlAttributes = new HashMap<>();

    /** Depth of the elements being skipped, 0 when none is */
    private int skipped;

    public AbstractSaxWriter(Schema schema, RepConfiguration config) {
        this.rootSchema = schema;
    }

    public Schema getRootSchema() {
        return rootSchema;
    }

    public String getCurrentLocation() {
        return location.get();
    }

    public String getCurrentElementName() {
        return elements.isEmpty() ? null : elements.peek().name;
    }

    public Map<String, String> getXmlAttributes() {
        return xmlAttributes;
    }

    public abstract void startWriter();

    public abstract void endWriter();

    public abstract void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo);

    @Override
    public void startDocument() throws SAXException {
        startWriter();
    }

    @Override
    public void endDocument() throws SAXException {
        endWriter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (skipped > 0) {
            skipped++;
            return;
        }
        SaxWriterEventInfo.ParentInfo parentInfo = null;
        Schema schema = rootSchema;
        if (elements.isEmpty()) {
            location.startRoot(rootSchema.getName());
        } else {
            Field field = getField(elements.peek().schema, localName);
            if (field == null) {
                skipped = 1;
                return;
            }
            parentInfo = new SaxWriterEventInfo.ParentInfo(field);
            schema = getItemSchema(field.schema());
            location.startField(field.name());
        }
        xmlAttributes = new HashMap<>();
        for (int i = 0; i < atts.getLength(); i++) {
            xmlAttributes.put(atts.getLocalName(i), atts.getValue(i));
        }
        elements.push(new Element(localName, schema, parentInfo));
        text.setLength(0);
        if (AvroSchemaUtils.isRecord(schema)) {
            startRecord(schema, parentInfo);
        } else {
            startPrimitive(schema, parentInfo);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (skipped > 0) {
            skipped--;
            return;
        }
        Element element = elements.peek();
        if (AvroSchemaUtils.isRecord(element.schema)) {
            endRecord(element.schema, element.parentInfo);
        } else {
            char[] chars = text.toString().toCharArray();
            writePrimitive(element.schema, chars, 0, chars.length, element.parentInfo);
            endPrimitive(element.schema, element.parentInfo);
        }
        elements.pop();
        if (elements.isEmpty()) {
            location.endRoot();
        } else {
            location.endField();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (skipped == 0 && !elements.isEmpty() && !AvroSchemaUtils.isRecord(elements.peek().schema)) {
            text.append(ch, start, length);
        }
    }

    private static Field getField(Schema schema, String localName) {
        if (AvroSchemaUtils.isRecord(schema)) {
            for (Field field : schema.getFields()) {
                if (AvroSchemaUtils.getOriginalName(field).equals(localName)) {
                    return field;
                }
            }
        }
        return null;
    }

    /** An optional union stands for its other branch, an array for its items */
    private static Schema getItemSchema(Schema schema) {
        if (AvroSchemaUtils.isOptional(schema)) {
            return getItemSchema(AvroSchemaUtils.getOptionalSchema(schema));
        }
        return schema.getType() == Type.ARRAY ? getItemSchema(schema.getElementType()) : schema;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    private static class Element {

        private final String name;

        private final Schema schema;

        private final SaxWriterEventInfo.ParentInfo parentInfo;

        private Element(String name, Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
            this.name = name;
            this.schema = schema;
            this.parentInfo = parentInfo;
        }
    }
}
