// Stand-in for the ads SDK's shrunk protobuf-nano runtime (no registry serves it): a message that
// keeps the fields it does not know and writes them back out unchanged.
package com.elvefen.android.ads.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ProtoMessage<M extends ProtoMessage<M>> extends ProtoParser {
    private ByteArrayOutputStream unknownFields;

    /** Keeps the field whose tag was just read; false when the tag ends a group. */
    protected final boolean parseUnknownField(ProtoReader protoReader, int tag) throws IOException {
        int start = protoReader.getPosition() - ProtoWriter.computeRawVarint64Size(tag);
        if (!protoReader.skipField(tag)) {
            return false;
        }
        if (unknownFields == null) {
            unknownFields = new ByteArrayOutputStream();
        }
        protoReader.copyTo(unknownFields, start);
        return true;
    }

    @Override
    public void writeTo(ProtoWriter protoWriter) throws IOException {
        if (unknownFields != null) {
            protoWriter.writeRawBytes(unknownFields.toByteArray());
        }
    }

    @Override
    protected int computeSerializedSize() {
        return unknownFields == null ? 0 : unknownFields.size();
    }
}
