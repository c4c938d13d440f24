// Stand-in for the transform runtime's SaxWriter: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import org.xml.sax.ContentHandler;

public interface SaxWriter extends ContentHandler {

    boolean acceptsOutOfOrderFields();

    String getOutput();
}
