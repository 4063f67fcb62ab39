// Stand-in for the ads SDK's shrunk signal encoder (no registry serves it): turns a signal message into
// the web-safe Base64 string sent with an ad request, optionally led by a SHA-256 digest of the signal
// and the caller's salt.
package com.elvefen.android.ads.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignalDigester {
    private static volatile boolean initialized;

    private SignalDigester() {
    }

    /** Checks once that SHA-256 is there. */
    public static void initialize() throws NoSuchAlgorithmException {
        if (!initialized) {
            MessageDigest.getInstance("SHA-256");
            initialized = true;
        }
    }

    public static String digest(SignalProtos.SignalInfo signalInfo, String salt, boolean withDigest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] payload = ProtoParser.toByteArray(signalInfo);
        byte[] out = payload;
        if (withDigest) {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(payload);
            if (salt != null) {
                sha.update(salt.getBytes("UTF-8"));
            }
            byte[] hash = sha.digest();
            out = new byte[hash.length + payload.length];
            System.arraycopy(hash, 0, out, 0, hash.length);
            System.arraycopy(payload, 0, out, hash.length, payload.length);
        }
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
