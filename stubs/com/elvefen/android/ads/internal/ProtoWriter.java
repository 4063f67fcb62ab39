// Stand-in for the ads SDK's shrunk protobuf-nano runtime (no registry serves it): writes protocol
// buffer wire format into a byte array.
package com.elvefen.android.ads.internal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ProtoWriter {
    private final byte[] buffer;
    private final int limit;
    private int position;

    public ProtoWriter(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public void writeString(int field, String value) throws IOException {
        writeTag(field, 2);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint64(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeInt32(int field, int value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value);
    }

    public void writeInt64(int field, long value) throws IOException {
        writeTag(field, 0);
        writeRawVarint64(value);
    }

    public void writeMessage(int field, ProtoParser message) throws IOException {
        writeTag(field, 2);
        writeRawVarint64(message.getCachedSize());
        message.writeTo(this);
    }

    public void checkNoSpaceLeft() {
        if (position != limit) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    private void writeTag(int field, int wireType) throws IOException {
        writeRawVarint64((field << 3) | wireType);
    }

    private void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    private void writeRawByte(int value) throws IOException {
        if (position == limit) {
            // This stub throws a plain IOException when the array is full, here and in
            // writeRawBytes, unlike protobuf-nano's CodedOutputByteBufferNano, which throws its
            // OutOfSpaceException subclass, so code that catches that subclass will not see these
            // failures.
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        buffer[position++] = (byte) value;
    }

    void writeRawBytes(byte[] bytes) throws IOException {
        if (limit - position < bytes.length) {
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public static int computeStringSize(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return computeTagSize(field) + computeRawVarint64Size(length) + length;
    }

    public static int computeInt32Size(int field, int value) {
        return computeTagSize(field) + computeRawVarint64Size(value);
    }

    public static int computeInt64Size(int field, long value) {
        return computeTagSize(field) + computeRawVarint64Size(value);
    }

    public static int computeMessageSize(int field, ProtoParser message) {
        int size = message.getSerializedSize();
        return computeTagSize(field) + computeRawVarint64Size(size) + size;
    }

    private static int computeTagSize(int field) {
        return computeRawVarint64Size(field << 3);
    }

    static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }
}
