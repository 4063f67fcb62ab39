/*
 * Expands a secret and a seed into key bytes by chaining HMAC-SHA256: each round hashes the
 * previous chain value (the seed on the first round) into a new chain value, then hashes that
 * chain value followed by the seed to get the round's output. Rounds continue until the requested
 * length has been copied into the result buffer.
 */
package com.norvanor.util.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class PseudoRandomFunction {

    // Compute the P_SHA256 hash function
    static byte[] pSha256(byte[] secret, byte[] seed_str, int length) throws CryptoException {
        // Create master HMAC instance
        Mac hmacMaster;
        try {
            hmacMaster = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Error in createTokenSecret: " + e.getLocalizedMessage(), e);
        }

        // The result buffer is 16 bytes; putIndex marks where the next round's bytes are written.
        int templen = 16;
        byte[] tempbytes = new byte[templen];
        int bytesToCopy;
        byte[] input = seed_str;
        int putIndex = 0;

        while (length > 0) {
            // init is called before each of the two HMACs in a round, so each starts fresh under
            // the same secret.
            SecretKeySpec key = new SecretKeySpec(secret, "HMACSHA256");
            try {
                hmacMaster.init(key);
                hmacMaster.update(input);
                byte[] chainValue = hmacMaster.doFinal();
                hmacMaster.reset();
                hmacMaster.init(key);
                hmacMaster.update(chainValue);
                hmacMaster.update(seed_str);
                byte[] mac = hmacMaster.doFinal();
                // Copies the smaller of the bytes still wanted and the 32-byte HMAC output; e.g.
                // length 16 gives one round that copies the first 16 bytes.
                bytesToCopy = length < mac.length ? length : mac.length;
                System.arraycopy(mac, 0, tempbytes, putIndex, bytesToCopy);
                putIndex += bytesToCopy;
                length -= bytesToCopy;
                input = chainValue;
            } catch (InvalidKeyException e) {
                throw new CryptoException("Error in P_SHA256: " + e.getLocalizedMessage(), e);
            }
        }
        return tempbytes;
    }
}
