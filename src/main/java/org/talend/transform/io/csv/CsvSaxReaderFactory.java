/*
 * Builds the CSV reading side. getConfiguration wraps the element's CSV settings and adds header
 * fields derived from the Avro schema. getReader expects that configuration, casts it to
 * CsvConfiguration, and gives the reader a fixed XML namespace and prefix.
 */
package org.talend.transform.io.csv;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Create Reader/Config.
 */
public class CsvSaxReaderFactory implements SaxReaderFactory {

    /**
     * Assumes the element's rep config is a CsvRepConfig; any other kind fails the cast with a
     * ClassCastException.
     */
    protected CsvRepConfig getCsvRepConfig(ElementIOConfig elemIOConfig) {
        return (CsvRepConfig) elemIOConfig.getRepConfig();
    }

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return new CsvConfiguration(getCsvRepConfig(elemIOConfig)).setHeaderFields(new CsvHeaderFields(schema, true));
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        return new CsvSaxReader(schema, (CsvConfiguration) config).setXmlNamespace("urn:oaklandsw:rep:csv") //$NON-NLS-1$
                .setXmlNamespacePrefix("CSV"); //$NON-NLS-1$
    }

}
