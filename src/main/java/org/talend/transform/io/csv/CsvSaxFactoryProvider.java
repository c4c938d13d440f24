/*
 * Supplies, under the representation name "Csv", the fully qualified class names of the CSV reader
 * and writer factories.
 */
package org.talend.transform.io.csv;

import org.talend.transform.io.RepSaxFactoryProvider;

public class CsvSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Csv";
    }

    @Override
    public String getReaderFactoryClassName() {
        return CsvSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return CsvSaxWriterFactory.class.getName();
    }

}
