// Stand-in for the identity kit's string helpers: UTF-8 bytes, Base64, join.
package com.garrobex.ids;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

final class StringUtils {
    private StringUtils() {
    }

    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static String base64encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static byte[] base64decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
