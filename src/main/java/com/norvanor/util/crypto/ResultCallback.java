package com.norvanor.util.crypto;

import java.nio.charset.Charset;

/**
 * Turns the strings SecureKeyStore encrypts, and the GUIDs its keys are built from, into bytes and
 * back, always as UTF-8.
 */
final class ResultCallback {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ResultCallback() {
    }

    static byte[] stringToBytes(String text) {
        return text.getBytes(UTF_8);
    }

    static String bytesToString(byte[] bytes, int length) {
        return new String(bytes, 0, length, UTF_8);
    }
}
