// Stand-in for the transform runtime's SaxWriterEventInfo: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import org.apache.avro.Schema.Field;

public class SaxWriterEventInfo {

    /** The Avro field of the element that an event is about. */
    public static class ParentInfo {

        private final Field field;

        public ParentInfo(Field field) {
            this.field = field;
        }

        public Field getField() {
            return field;
        }
    }
}
