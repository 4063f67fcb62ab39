// Stand-in for the location-sharing SDK: Base64 through android.util.Base64.
package com.briroto.android.hal.crypto;

import android.util.Base64;

public final class Base64Codec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
