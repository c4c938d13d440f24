// Stand-in for the transform runtime's RepConfiguration: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

public interface RepConfiguration {
}
