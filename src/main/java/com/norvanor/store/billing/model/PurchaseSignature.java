/*
 * Verifies a store-signed purchase string with SHA1withRSA against the app's base64 X.509 RSA
 * public key, parsing the key anew on each call.
 */
package com.norvanor.store.billing.model;

import android.text.TextUtils;
import android.util.Base64;

import com.norvanor.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature over a purchase record with the app's public key. Without a key
 * or a signature nothing verifies.
 */
final class PurchaseSignature {
    static boolean verify(String base64PublicKey, String signedData, String signature) {
        // Empty purchase data also fails here, before any key is parsed, and nothing is thrown.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
