// Stand-in for the transform runtime's ExecutionPropertiesUtils: the runtime is the host of this plug-in and is not served.
package org.talend.transform.runtime.common;

import java.util.Map;

public class ExecutionPropertiesUtils {

    /** Set to true when the output is one part of several: no header and no new line at the end. */
    public static final String MULTI_PART = "multiPart";

    public static boolean isMultiPart(Map<String, Object> executionProperties) {
        return executionProperties != null && Boolean.TRUE.equals(executionProperties.get(MULTI_PART));
    }
}
