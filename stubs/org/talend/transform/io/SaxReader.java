// Stand-in for the transform runtime's SaxReader: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface SaxReader {

    void setContentHandler(ContentHandler handler);

    void parse(Source input) throws IOException, SAXException;
}
