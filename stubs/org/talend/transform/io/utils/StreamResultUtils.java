// Stand-in for the transform runtime's StreamResultUtils: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io.utils;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.io.ObjectResult;

public class StreamResultUtils {

    public static OutputStream getOutputStream(Result result) {
        if (result instanceof StreamResult) {
            return ((StreamResult) result).getOutputStream();
        }
        return result instanceof ObjectResult && ((ObjectResult) result).getObject() instanceof OutputStream
                ? (OutputStream) ((ObjectResult) result).getObject() : null;
    }

    public static Writer getWriter(Result result) {
        if (result instanceof StreamResult) {
            return ((StreamResult) result).getWriter();
        }
        return result instanceof ObjectResult && ((ObjectResult) result).getObject() instanceof Writer
                ? (Writer) ((ObjectResult) result).getObject() : null;
    }
}
