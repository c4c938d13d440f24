// Stand-in for the transform runtime's QuoteMode: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io.config;

public enum QuoteMode {
    ALL, MINIMAL, NON_NUMERIC, NEVER
}
