// Stand-in for the ads SDK's shrunk signal protos (no registry serves them): the signal message the
// GASS service answers with, kept as its wire fields.
package com.elvefen.android.ads.internal;

import java.io.IOException;

public interface SignalProtos {

    final class SignalInfo extends ProtoMessage<SignalInfo> {

        public static SignalInfo parseFrom(byte[] bytes) throws ProtoParseException {
            return ProtoParser.mergeFrom(new SignalInfo(), bytes, bytes.length);
        }

        /** The number of bytes the signal holds; 0 for an empty signal. */
        public int size() {
            return getSerializedSize();
        }

        @Override
        public SignalInfo mergeFrom(ProtoReader protoReader) throws IOException {
            while (true) {
                int tag = protoReader.readTag();
                if (tag == 0 || !parseUnknownField(protoReader, tag)) {
                    return this;
                }
            }
        }
    }
}
