// Stand-in for the transform runtime's ObjectResult: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import javax.xml.transform.Result;

/**
 * A {@link Result} holding the object that a writer writes to, such as a Writer or an OutputStream.
 */
public class ObjectResult implements Result {

    private final Object object;

    private String systemId;

    public ObjectResult(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public String getSystemId() {
        return systemId;
    }
}
