/*
 * Builds a CSV SAX writer for a JAXP Result, and inherits the reader factory's configuration
 * methods. getWriter accepts only ObjectResult or StreamResult. It first uses an output stream
 * taken from the result; failing that, it opens a buffered file named by the result's system ID
 * URI; otherwise it uses the result's Writer. The config must be the CsvConfiguration that
 * getConfiguration builds, and getWriter replaces its header fields.
 */
package org.talend.transform.io.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;

public class CsvSaxWriterFactory extends CsvSaxReaderFactory implements SaxWriterFactory {

    /**
     * Any other Result kind is refused, and the message names the result's class.
     */
    private static void checkResult(Result result) throws IOConfigException {
        if (!(result instanceof ObjectResult) && !(result instanceof StreamResult)) {
            throw new IOConfigException(Messages.getMessage("CsvSaxWriterFactory.ResultException", result.getClass())); //$NON-NLS-1$
        }
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        CsvConfiguration repConfig = (CsvConfiguration) config;

        checkResult(result);
        String systemId = result.getSystemId();

        OutputStream outputStream = StreamResultUtils.getOutputStream(result);
        // The system ID is used only when the result gives no stream. It must be an absolute file
        // URI for new File(URI) to accept it. A malformed URI or a file that cannot be opened
        // becomes an IOConfigException.
        if (outputStream == null && systemId != null) {
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(new URI(systemId))));
            } catch (FileNotFoundException | URISyntaxException e) {
                throw new IOConfigException(e);
            }
        }

        boolean multipart = ExecutionPropertiesUtils.isMultiPart(executionProperties);

        // Set the header fields, we need to do this even if we don't write the header because
        // the reading happens in multiple rows and we need to maintain the configuration here.
        CsvHeaderFields headerFields = new CsvHeaderFields(schema, false);
        // Unlike the reader side, header fields are built with false as the second argument. This
        // overwrites the header fields already set on the passed configuration.
        repConfig.setHeaderFields(headerFields);

        if (outputStream != null) {
            return new CsvSaxWriter(schema, outputStream, repConfig).setMultiPart(multipart);
        } else {
            Writer writer = StreamResultUtils.getWriter(result);
            if (writer != null) {
                return new CsvSaxWriter(schema, writer, repConfig).setMultiPart(multipart);
            }
        }

        // Reached when the result yields neither an output stream nor a Writer.
        throw new IOConfigException(Messages.getMessage("CsvSaxWriterFactory.OutputStreamException")); //$NON-NLS-1$
    }

}
