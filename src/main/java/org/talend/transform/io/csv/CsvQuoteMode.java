/*
 * Lists five quoting policies, each with a numeric code and a label and description resolved
 * through Messages when the enum class is initialized. getQuoteMode turns a stored code back into
 * its constant.
 */
package org.talend.transform.io.csv;

public enum CsvQuoteMode {

    ALL(0, Messages.getMessage("CsvQuoteMode.all.label"), Messages.getMessage("CsvQuoteMode.all.desc")),
    MINIMAL(1, Messages.getMessage("CsvQuoteMode.minimal.label"), Messages.getMessage("CsvQuoteMode.minimal.desc")),
    NON_NUMERIC(2, Messages.getMessage("CsvQuoteMode.nonNumeric.label"), Messages.getMessage("CsvQuoteMode.nonNumeric.desc")),
    NEVER(3, Messages.getMessage("CsvQuoteMode.never.label"), Messages.getMessage("CsvQuoteMode.never.desc")),
    NONE(4, Messages.getMessage("CsvQuoteMode.none.label"), Messages.getMessage("CsvQuoteMode.none.desc"));

    private int code;

    private String label;

    private String description;

    private CsvQuoteMode(int code, String label, String description) {
        this.code = code;
        this.label = label;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan over the constants; an unknown code such as 7 returns null, so callers must
     * handle a missing mode.
     */
    public static CsvQuoteMode getQuoteMode(int code) {
        for (CsvQuoteMode quoteMode : CsvQuoteMode.values()) {
            if (quoteMode.getCode() == code) {
                return quoteMode;
            }
        }
        return null;
    }

}
