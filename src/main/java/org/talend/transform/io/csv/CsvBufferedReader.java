/*
 * Wraps a Reader so that every char returned by read is also recorded in a chain of fixed-size
 * char chunks, which a parser can then replay one char at a time through hasNextChar and
 * readNextChar without touching the delegate again. Positions in the recording count from the last
 * clear, so they keep growing across read calls. markNextChar pins a position for resetNextChar to
 * rewind to, and chunks from the pinned one onward are kept. Without a mark, earlier chunks are
 * dropped once reading moves into a later chunk.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This reader allow to backtrack to unread char if necessary
 * 
 *
 */
public class CsvBufferedReader extends Reader {

    /** Bufferize internally 2048 chars per buffer */
    public static final int DEFAULT_BUFFER_SIZE = 2 * 1024;

    /** delegate reader */
    private Reader _delegate;

    /** the CSV buffer containing consumed chars */
    private CsvBuffer _csvBuffer;

    public CsvBufferedReader(Reader reader) {
        this(reader, DEFAULT_BUFFER_SIZE);
    }

    public CsvBufferedReader(Reader reader, int bufferSize) {
        _delegate = reader;
        _csvBuffer = new CsvBuffer(bufferSize);
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        // Only the chars the delegate actually returned are recorded; a result of -1 or 0 records
        // nothing and is passed back unchanged.
        int read = _delegate.read(buf, offset, length);
        if (read > 0) {
            for (int i = offset; i < offset + read; i++) {
                // Positions past the end of the array are skipped rather than recorded.
                if (i < buf.length) {
                    _csvBuffer.put(buf[i]);
                }
            }
            return read;
        }
        else {
            return read;
        }
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }

    /**
     * Returns true if a next char can be read in the reader without reading the delegate reader
     */
    public boolean hasNextChar() {
        return _csvBuffer.hasNextChar();
    }

    /**
     * Returns the next char without reading the delegate reader
     */
    public char readNextChar() {
        return _csvBuffer.readNextChar();
    }

    /**
     * Marks the next char, so that {@link #resetNextChar()} can backtrack to it
     */
    public void markNextChar() {
        _csvBuffer.markNextChar();
    }

    /**
     * Backtracks to the char marked by {@link #markNextChar()}
     */
    public void resetNextChar() {
        _csvBuffer.resetNextChar();
    }

    public void clear() {
        _csvBuffer.clear();
    }

    /**
     * A {@link CharBuffer} list implementation that allows to backtrack readers
     */
    private static class CsvBuffer {

        /**
         * Capacity of each chunk; global position p lives in chunk p / _bufferSize at offset p %
         * _bufferSize.
         */
        private int _bufferSize;

        private List<IndexedCharBuffer> _buffers = new ArrayList<>();

        /**
         * Chunks created since the last clear, which is also the index the next chunk receives,
         * even after older chunks were removed from the list.
         */
        private long _bufferTotalCount = 0;

        private IndexedCharBuffer _currentBuffer = null;

        /**
         * Chars recorded since the last clear; readable positions run from 0 to this value minus
         * one.
         */
        private long _currentSize = 0;

        private long _nextReadCharPos = 0;

        /** the marked char position, the buffers from it are kept */
        private long _markedCharPos = -1;

        public CsvBuffer(int bufferSize) {
            _bufferSize = bufferSize;
        }

        public void put(char c) {
            IndexedCharBuffer buffer = getBufferToUpdate();
            buffer.put(c);
            _currentSize++;
        }

        public boolean hasNextChar() {
            if (_nextReadCharPos < _currentSize) {
                return true;
            }
            else {
                return false;
            }
        }

        public char readNextChar() {
            // With a chunk size of 2048, position 5000 maps to chunk 2 at offset 904.
            long bufferIndex = _nextReadCharPos / _bufferSize;
            long localNextReadCharPos = _nextReadCharPos % _bufferSize;
            IndexedCharBuffer buffer = getBufferToRead(bufferIndex);
            // The position advances only after the chunk lookup succeeds, so a lookup that throws
            // leaves it unchanged.
            _nextReadCharPos++;
            return buffer.get((int) localNextReadCharPos);
        }

        public void markNextChar() {
            _markedCharPos = _nextReadCharPos;
        }

        public void resetNextChar() {
            _nextReadCharPos = _markedCharPos;
        }

        private IndexedCharBuffer getBufferToRead(long index) {
            // first buffer exist ?
            if (_buffers.isEmpty()) {
                throw new UnsupportedOperationException(Messages.getMessage("CsvBufferedReader.BufferException"));
            }

            long currentFirstBufferIndex = _buffers.get(0).getIndex();
            // Without a mark, every chunk before the one being read is released; with a mark at
            // 3000 and size 2048, chunk 1 onward stays so a rewind can reach it.
            long firstKeptIndex = _markedCharPos < 0 ? index : _markedCharPos / _bufferSize;
            while (currentFirstBufferIndex < firstKeptIndex) {
                _buffers.remove(0);
                // no buffer left to read from
                if (_buffers.isEmpty()) {
                    throw new UnsupportedOperationException(
                            Messages.getMessage("CsvBufferedReader.BufferException"));
                }
                currentFirstBufferIndex = _buffers.get(0).getIndex();
            }
            // Kept chunks are contiguous by index, so subtracting the first kept index gives the
            // list position.
            return _buffers.get((int) (index - currentFirstBufferIndex));
        }

        private IndexedCharBuffer getBufferToUpdate() {
            IndexedCharBuffer buffer = _currentBuffer;
            // A new chunk is needed exactly when the recorded count fills every chunk made so far,
            // including the first put when both are zero.
            if (_currentSize == _bufferTotalCount * _bufferSize) {
                buffer = new IndexedCharBuffer(_bufferTotalCount++);
                _buffers.add(buffer);
                _currentBuffer = buffer;
            }
            return buffer;
        }

        public void clear() {
            // Releases each chunk's storage, then resets counters and the mark so positions
            // restart at 0; the chunk size is kept.
            for (IndexedCharBuffer buf : _buffers) {
                buf.clear();
            }
            _buffers.clear();
            _currentBuffer = null;
            _bufferTotalCount = 0;
            _currentSize = 0;
            _nextReadCharPos = 0;
            _markedCharPos = -1;
        }

        private class IndexedCharBuffer {

            /**
             * Sequence number of this chunk since the last clear, used to find it after earlier
             * chunks were removed.
             */
            private long _index;

            private CharBuffer _buffer;

            public IndexedCharBuffer(long index) {
                _index = index;
                _buffer = CharBuffer.allocate(_bufferSize);
            }

            public long getIndex() {
                return _index;
            }

            public void put(char c) {
                _buffer.put(c);
            }

            public char get(int i) {
                // Absolute get, independent of the write position that put advances.
                return _buffer.get(i);
            }

            public void clear() {
                _buffer.clear();
                _buffer = null;
            }
        }
    }

}
