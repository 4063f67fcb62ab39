// Stand-in for the ads SDK's shrunk protobuf-nano runtime (no registry serves it): reads protocol
// buffer wire format from a byte array.
package com.elvefen.android.ads.internal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ProtoReader {
    private static final int MAX_DEPTH = 64;

    private final byte[] buffer;
    private int limit;
    private int position;
    private int lastTag;
    private int depth;

    public ProtoReader(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    /** The next field's tag, or 0 at the end of the input. */
    public int readTag() throws IOException {
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if (lastTag == 0) {
            throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws ProtoParseException {
        if (lastTag != value) {
            throw new ProtoParseException("Protocol message end-group tag did not match expected tag.");
        }
    }

    /** Skips a field; false when the tag is an end-group tag. */
    public boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case 0:
                readRawVarint64();
                return true;
            case 1:
                skipRawBytes(8);
                return true;
            case 2:
                skipRawBytes(readRawVarint32());
                return true;
            case 3:
                skipMessage();
                checkLastTagWas(((tag >>> 3) << 3) | 4);
                return true;
            case 4:
                return false;
            case 5:
                skipRawBytes(4);
                return true;
            default:
                throw new ProtoParseException("Protocol message tag had invalid wire type.");
        }
    }

    private void skipMessage() throws IOException {
        int tag;
        do {
            tag = readTag();
        } while (tag != 0 && skipField(tag));
    }

    public int getPosition() {
        // This position counts from the start of the whole array, including the offset passed to
        // the constructor, and copyTo uses it the same way. Protobuf-nano's reader instead counts
        // from that offset.
        return position;
    }

    /** Copies the bytes from start up to the current position to out. */
    void copyTo(java.io.ByteArrayOutputStream out, int start) {
        out.write(buffer, start, position - start);
    }

    public String readString() throws IOException {
        int size = readRawVarint32();
        if (size < 0 || size > limit - position) {
            throw truncated(size < 0);
        }
        String value = new String(buffer, position, size, StandardCharsets.UTF_8);
        position += size;
        return value;
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    /** Reads a length-delimited embedded message into message. */
    public void readMessage(ProtoParser message) throws IOException {
        int length = readRawVarint32();
        if (depth >= MAX_DEPTH) {
            throw new ProtoParseException("Protocol message had too many levels of nesting.");
        }
        if (length < 0 || length > limit - position) {
            throw truncated(length < 0);
        }
        int oldLimit = limit;
        limit = position + length;
        depth++;
        message.mergeFrom(this);
        checkLastTagWas(0);
        depth--;
        limit = oldLimit;
    }

    public int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new ProtoParseException("CodedInputStream encountered a malformed varint.");
    }

    private byte readRawByte() throws IOException {
        if (position == limit) {
            throw truncated(false);
        }
        return buffer[position++];
    }

    private void skipRawBytes(int size) throws IOException {
        if (size < 0 || size > limit - position) {
            throw truncated(size < 0);
        }
        position += size;
    }

    private static ProtoParseException truncated(boolean negative) {
        return new ProtoParseException(negative ? "CodedInputStream encountered an embedded string or message which claimed to have negative size."
                : "While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }
}
