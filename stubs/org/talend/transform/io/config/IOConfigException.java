// Stand-in for the transform runtime's IOConfigException: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io.config;

public class IOConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IOConfigException(String message) {
        super(message);
    }

    public IOConfigException(Throwable cause) {
        super(cause);
    }
}
