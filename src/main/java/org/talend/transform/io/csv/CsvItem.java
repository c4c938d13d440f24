/*
 * Marks a SAX start or end event as either a row beginning at a character offset or a column at an
 * index. Whichever constructor is used sets one value and the other keeps -1, which is what
 * isNewLine and isNewColumn test.
 */
package org.talend.transform.io.csv;

public class CsvItem {

    private long startCharacterPosition = -1;

    private int columnIndex = -1;

    public CsvItem(long startCharacterPosition) {
        super();
        this.startCharacterPosition = startCharacterPosition;
    }

    public CsvItem(int columnIndex) {
        super();
        this.columnIndex = columnIndex;
    }

    public long getStartCharacterPosition() {
        return startCharacterPosition;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public boolean isNewLine() {
        if(startCharacterPosition >= 0) {
            return true;
        }
        return false;
    }

    public boolean isNewColumn() {
        if(columnIndex >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True only for index 0; an item built for a row has -1 here and returns false.
     */
    public boolean isFirstColumn() {
        if (columnIndex == 0) {
            return true;
        } else {
            return false;
        }
    }

}
