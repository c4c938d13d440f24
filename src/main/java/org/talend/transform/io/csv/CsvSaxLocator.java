package org.talend.transform.io.csv;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Tracks locations of each element parsed from the CSV source, reading it
 * through a {@link CsvBufferedReader}.
 */
public class CsvSaxLocator {

    private static final int FIRST_LINE = 1;

    private static final int FIRST_COLUMN = 1;

    private static final char NULL_CHAR = '\uFFFE';

    private CsvConfiguration _config;

    private CsvBufferedReader _reader;

    private long _lineNumber = FIRST_LINE;

    private long _columnNumber = FIRST_COLUMN;

    /** Next character to be read, used to compute strings lengths */
    private long _nextReadCharPos = 0;

    public CsvSaxLocator(CsvConfiguration config, CsvBufferedReader reader) {
        super();
        this._config = config;
        this._reader = reader;
    }

    /**
     * This method should be call to allow the locator to track change of line
     * or column
     * 
     * @param csvItem
     * @throws SAXException
     */
    public void start(CsvItem csvItem) throws SAXException {
        if (csvItem == null) {
            return;
        }
        if (csvItem.isNewLine()) {
            try {
                // Only the characters between the last read position and the item's start are
                // scanned for record separators. For example, a start at 120 with the position at
                // 100 scans 20 characters.
                long length = csvItem.getStartCharacterPosition() - _nextReadCharPos;
                int recordSeparators = countString(_reader, _config.getRecordSeparator(), length);
                _lineNumber += recordSeparators;
                _columnNumber = FIRST_COLUMN;
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
        if (csvItem.isNewColumn() && !csvItem.isFirstColumn()) {
            try {
                long offset = findString(_reader, _config.getDelimiter());
                // The column advances by characters read up to and including the delimiter, so it
                // is a character position rather than a field index.
                _columnNumber += offset;
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
    }

    public void characters(String value) throws SAXException {
        // the field was empty
        if (value == null || value.isEmpty()) {
            return;
        }
        // the field was commented
        if (isComment(value)) {
            return;
        }
        // we have to compute in the csv file the length of a previously parsed
        // value
        // in order to know the index of the next column
        try {
            // Saved so the position can be restored if the value is not found as written.
            long nextReadCharPos = _nextReadCharPos;
            _reader.markNextChar();
            long read = findString(_reader, value);
            if (read > 0) {
                _columnNumber += read;
            } else {
                // not written as parsed (escaped chars): backtrack to where it was looked for
                _reader.resetNextChar();
                _nextReadCharPos = nextReadCharPos;
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    private String getCommentStartAsString() {
        Character commentStart = _config.getCommentStart();
        if (commentStart != null) {
            return commentStart.toString();
        }
        return null;
    }

    private boolean isComment(String value) {
        // Blank values are never comments. Leading whitespace is ignored before the comment start
        // is checked.
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        String commentStartAsString = getCommentStartAsString();
        if (commentStartAsString != null) {
            return value.trim().startsWith(commentStartAsString);
        }
        return false;
    }

    public void end(CsvItem csvItem) throws SAXException {
        // we have nothing to do
    }

    private long findString(CsvBufferedReader reader, String value) throws IOException {
        char[] chars = value.toCharArray();
        return findChars(chars, reader, true);
    }

    private int countString(CsvBufferedReader reader, String value, long length) throws IOException {
        int count = 0;
        long read = 0l;
        char[] chars = value.toCharArray();
        long readLength = 0l;
        // Stops once the scanned characters cover length, or when no further separator exists
        // (-1).
        while (readLength < length && read > -1) {
            read = findChars(chars, reader, false);
            if (read > 0) {
                count++;
                readLength += read;
            }
        }
        return count;
    }

    private boolean isQuoteChar(char character) {
        return _config.getQuoteChar() == null ? character == CsvConfiguration.DEFAULT_QUOTE_CHAR : character == _config.getQuoteChar();
    }

    /**
     * Find the first occurrence of a string from the reader
     *
     * @return the number of characters read up to the end of the string found,
     *         or -1 if it is not found
     */
    private long findChars(char[] chars, CsvBufferedReader reader, boolean checkDoubleQuotes) throws IOException {
        long read = 0l;
        int i = 0;
        char previousReadChar = NULL_CHAR;
        char previousChar = NULL_CHAR;
        while (reader.hasNextChar()) {
            char readChar = reader.readNextChar();
            // Every consumed character moves the read position, mismatches included, so start()
            // can measure the gap up to the next item.
            _nextReadCharPos++;
            read++;
            // check if we have a double quote
            if (checkDoubleQuotes && isQuoteChar(readChar) && isQuoteChar(previousReadChar) && isQuoteChar(previousChar)) {
                previousReadChar = NULL_CHAR;
                continue;
            }
            if (readChar == chars[i]) {
                if (i == chars.length - 1) {
                    return read;
                }
                previousChar = chars[i];
                i++;
            } else {
                previousChar = NULL_CHAR;
                i = 0;
            }
            previousReadChar = readChar;
        }
        return -1;
    }

    public int getColumnNumber() {
        // Values beyond the int range are truncated by the cast.
        return (int) _columnNumber;
    }

    public int getLineNumber() {
        return (int) _lineNumber;
    }
}
