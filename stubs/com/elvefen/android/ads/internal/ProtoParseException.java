// Stand-in for the ads SDK's shrunk protobuf-nano runtime (no registry serves it): thrown when bytes
// are not a valid protocol buffer message.
package com.elvefen.android.ads.internal;

import java.io.IOException;

public class ProtoParseException extends IOException {
    public ProtoParseException(String message) {
        super(message);
    }
}
