// Stand-in for the transform runtime's SaxWriterFactory: the runtime is the host of this plug-in and is not served.
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

public interface SaxWriterFactory {

    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);

    SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result);
}
