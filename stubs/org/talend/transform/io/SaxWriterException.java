// Stand-in for the transform runtime's SaxWriterException: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

public class SaxWriterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SaxWriterException(String message, SaxWriter writer, Throwable cause) {
        super(message, cause);
    }
}
