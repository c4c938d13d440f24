// Stand-in for the transform runtime's ElementIOConfig: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io.config;

/**
 * The user's settings of an element's input or output, holding those of its representation.
 */
public class ElementIOConfig {

    private final Object repConfig;

    public ElementIOConfig(Object repConfig) {
        this.repConfig = repConfig;
    }

    public Object getRepConfig() {
        return repConfig;
    }
}
