// Stand-in for the transform runtime's RepSaxFactoryProvider: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

/**
 * What the host finds with the ServiceLoader: a representation's name and the class names of its factories.
 */
public interface RepSaxFactoryProvider {

    String getRepName();

    String getReaderFactoryClassName();

    String getWriterFactoryClassName();
}
