// Stand-in for the transform runtime's SaxReaderFactory: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

public interface SaxReaderFactory {

    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);

    SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties);
}
