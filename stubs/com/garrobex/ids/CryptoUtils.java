// Stand-in for the identity kit's crypto helpers: HMAC-SHA256 request signing and hashed ids.
package com.garrobex.ids;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CryptoUtils {
    private CryptoUtils() {
    }

    /** The signing key: HMAC-SHA256 of the server entropy keyed with the client nonce. */
    static byte[] calculateSigningKey(String serverEntropy, String clientNonce) throws CryptoException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientNonce.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(serverEntropy.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("signing key", e);
        }
    }

    /** Base64 HMAC-SHA256 of the text under the key. */
    static String signChallenge(String text, byte[] key) throws CryptoException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("signature", e);
        }
    }

    /** SHA-256 of the id, in hex, for logs. */
    static String hashEcoid(String id) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
