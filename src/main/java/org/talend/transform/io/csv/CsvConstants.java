/*
 * Shared CSV literals: comma, double-quote character and the two line endings.
 */
package org.talend.transform.io.csv;

public final class CsvConstants {

    public static final String COMMA = ",";

    public static final Character DOUBLE_QUOTE_CHAR = '"';

    public static final String CRLF = "\r\n";

    public static final String LF = "\n";

}
