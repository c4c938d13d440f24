// Stand-in for the transform runtime's AvroLocationBuilder: the runtime is the host of this plug-in and is not served.
package org.talend.transform.avro;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the Avro location of a field: "/" and the names from the root down to the field, joined by "/".
 */
public class AvroLocationBuilder {

    private final Deque<String> names = new ArrayDeque<>();

    public void startRoot(String name) {
        names.addLast(name);
    }

    public void endRoot() {
        names.removeLast();
    }

    public void startField(String name) {
        names.addLast(name);
    }

    public void endField() {
        names.removeLast();
    }

    public String get() {
        return "/" + String.join("/", names);
    }
}
