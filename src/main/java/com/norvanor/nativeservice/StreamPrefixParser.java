/*
 * Tests whether a byte buffer opens with the bytes of {"stream after any leading spaces, and finds
 * the position just past the next double quote. The list of ParseState objects, position and
 * finished are instance state that reset() returns to their starting values; the static helpers
 * use only their arguments.
 */
package com.norvanor.nativeservice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class StreamPrefixParser {
    /**
     * Filled lazily by the first isStreamPrefixed call with the UTF-8 bytes of {"stream, then
     * reused.
     */
    private static byte[] streamPrefix;
    boolean finished;
    final List<ParseState> states = new ArrayList();
    int position = 0;

    static final class ParseState {
        byte[] buffer;
        int count;
        boolean done;
        int end;
        int start;
        int depth;

        public ParseState() {
            reset();
        }

        public final void reset() {
            this.done = false;
            this.start = 0;
            this.end = 0;
            this.depth = 0;
            this.count = 0;
            this.buffer = null;
        }
    }

    /**
     * Each ParseState in the list is cleared in place; none is removed, so the list keeps its
     * size.
     */
    public final void reset() {
        this.finished = false;
        for (ParseState resetState : this.states) {
            resetState.reset();
        }
        this.position = 0;
    }

    public static boolean isStreamPrefixed(byte[] buffer) {
        if (streamPrefix == null) {
            try {
                streamPrefix = "{\"stream".getBytes("UTF-8");
            } catch (UnsupportedEncodingException exception) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new Error("Unrecoverable error: utf-8 is not supported!");
            }
        }
        // A buffer of only spaces, or an empty one, yields an index at the end, and matchesAt then
        // returns false; for two spaces followed by {"stream the index is 2 and the result is
        // true.
        int index = skipSpaces(buffer, 0);
        if (matchesAt(buffer, index, streamPrefix)) {
            return true;
        }
        return false;
    }

    /**
     * Only byte 32 (the ASCII space) is skipped; tabs and newlines stop the scan.
     */
    static int skipSpaces(byte[] buffer, int index) {
        for (int i = index; i < buffer.length; i++) {
            if (buffer[i] != (byte) 32) {
                return i;
            }
        }
        return buffer.length;
    }

    private static boolean matchesAt(byte[] buffer, int bufferIndex, byte[] pattern) {
        // Checking the remaining length first keeps the byte loop from reading past the end of the
        // buffer.
        if (buffer.length - bufferIndex < pattern.length) {
            return false;
        }
        for (int offset = 0; offset < pattern.length; offset++) {
            if (buffer[offset + bufferIndex] != pattern[offset]) {
                return false;
            }
        }
        return true;
    }

    // Returns the index just past the next double quote, or the buffer length if there is none
    static int afterNextQuote(byte[] buffer, int index) {
        for (int i = index; i < buffer.length; i++) {
            if (buffer[i] == (byte) 34) {
                return i + 1;
            }
        }
        return buffer.length;
    }
}
