// Stand-in for the ads SDK's shrunk protobuf-nano runtime (no registry serves it): the base of every
// message, which reads itself from a ProtoReader and writes itself to a ProtoWriter.
package com.elvefen.android.ads.internal;

import java.io.IOException;

public abstract class ProtoParser {
    /** The size last computed by getSerializedSize, or -1. */
    protected volatile int memoizedSize = -1;

    public abstract ProtoParser mergeFrom(ProtoReader protoReader) throws IOException;

    public void writeTo(ProtoWriter protoWriter) throws IOException {
    }

    protected int computeSerializedSize() {
        return 0;
    }

    public int getSerializedSize() {
        int size = computeSerializedSize();
        memoizedSize = size;
        return size;
    }

    public int getCachedSize() {
        if (memoizedSize < 0) {
            getSerializedSize();
        }
        return memoizedSize;
    }

    /** Merges the first length bytes of data into message and returns it. */
    public static <T extends ProtoParser> T mergeFrom(T message, byte[] data, int length) throws ProtoParseException {
        try {
            ProtoReader reader = new ProtoReader(data, 0, length);
            message.mergeFrom(reader);
            reader.checkLastTagWas(0);
            return message;
        } catch (ProtoParseException e) {
            throw e;
        } catch (IOException e) {
            throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).", e);
        }
    }

    /** The message's wire bytes. */
    public static byte[] toByteArray(ProtoParser message) {
        byte[] bytes = new byte[message.getSerializedSize()];
        try {
            ProtoWriter writer = new ProtoWriter(bytes, 0, bytes.length);
            message.writeTo(writer);
            writer.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).", e);
        }
        return bytes;
    }
}
