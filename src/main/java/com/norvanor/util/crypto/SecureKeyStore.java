package com.norvanor.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.norvanor.log.Logger;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secure key store is a custom implementation of a secure key store which
 * is used for the storage of the keys.
 */


public final class SecureKeyStore {
    /**
     * Shared Preferences to store data
     */
    public final android.content.SharedPreferences prefs;

    /**
     * Encrypts and decrypts values with an AES key derived from the app guid and the hw guid.
     */
    private static final class CipherHelper {
        /**
         * One shared generator supplies a fresh IV for every encryption.
         */
        private static final SecureRandom random;

        static {
            random = new SecureRandom();
        }

        private final String appGuid;
        private final String hwGuid;

        CipherHelper(String appGuid) {
            this.appGuid = appGuid;
            // This constructor uses the literal text as the seed, so its key differs from one
            // built with a stored hardware guid. It pairs only with decryptWithAppGuid.
            this.hwGuid = "android_id";
        }

        CipherHelper(String appGuid, String hwGuid) {
            this.appGuid = appGuid;
            this.hwGuid = hwGuid;
        }

        final String encrypt(String plaintext) throws CryptoException {
            // Get cleartext input bytes
            byte[] cleartext = ResultCallback.stringToBytes(plaintext);

            // First generate the key
            Key key = buildKey();

            // Generate the initialization vector
            byte[] initVector = new byte[16];  // IV length: must be 16 bytes long
            // A new random IV per call means the same cleartext encrypts differently each time.
            random.nextBytes(initVector);

            // Now set up the cipher using the key & the IV
            byte[] cipherText;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initVector));
                cipherText = cipher.doFinal(cleartext);
            } catch (GeneralSecurityException e) {
                throw new CryptoException(e);
            }

            // Generate the full buffer (initVector + cipherText)
            byte[] iv_cipherText = new byte[cipherText.length + 16];
            System.arraycopy(initVector, 0, iv_cipherText, 0, 16);
            System.arraycopy(cipherText, 0, iv_cipherText, 16, cipherText.length);
            return Base64.encodeToString(iv_cipherText, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }

        final String decrypt(String encoded) throws CryptoException {
            byte[] ciphertext;
            try {
                // The flags must match those in encrypt, or decoding fails or yields different
                // bytes.
                ciphertext = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new CryptoException("base64 failed to decode.", e);
            }

            // Anything shorter cannot contain the 16-byte IV that is read from the front.
            if (ciphertext.length < 16) {
                throw new CryptoException("Value to decrypt is too short.");
            }

            // Generate the key
            Key key = buildKey();

            // Set up the cipher using the key & the IV
            byte[] decrypted_msg;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ciphertext, 0, 16));
                // A wrong key or altered data normally fails here and is rethrown as
                // CryptoException.
                decrypted_msg = cipher.doFinal(ciphertext, 16, ciphertext.length - 16);
            } catch (GeneralSecurityException e) {
                throw new CryptoException(e);
            }

            // Finally, assemble the cleartext
            return ResultCallback.bytesToString(decrypted_msg, decrypted_msg.length);
        }


        private Key buildKey() throws CryptoException {
            byte[] key_bytes = ResultCallback.stringToBytes(this.appGuid);
            byte[] hwGuidBytes = ResultCallback.stringToBytes(this.hwGuid);

            // The app guid is the HMAC secret and the hardware guid the seed. The result is a
            // 16-byte AES-128 key. Changing either stored guid makes every stored value
            // undecryptable.
            byte[] keyHash_bytes = PseudoRandomFunction.pSha256(key_bytes, hwGuidBytes, 16);

            Key key = new SecretKeySpec(keyHash_bytes, "AES");
            return key;
        }
    }

    /**
     * Get the application guid stored in the shared preferences
     *
     * @return the app guid or null if not set yet
     */
    private String getAppGuid() {
        return this.prefs.getString("app_guid", null);
    }

    /**
     * Get the hardware guid stored Base64-encoded in the shared preferences
     *
     * @return the decoded hw guid or null if not set yet
     */
    private String getHwGuid() {
        String hwGuidBase64 = this.prefs.getString("hw_guid", null);
        return (hwGuidBase64 != null) ?
                new String(Base64.decode(hwGuidBase64.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP)) : null;
    }

    /**
     * Create a new SecureKeyStore
     *
     * @param context the context used to open the shared preferences
     */
    public SecureKeyStore(final Context context) {
        // Both guids and all encrypted keys live in this one private preferences file under their
        // own names.
        this.prefs = context.getSharedPreferences("com.garrobex.bbm.PREFERENCES", Context.MODE_PRIVATE);
        // Guids are created only when absent, so the derived AES key stays the same across
        // launches.
        if (getAppGuid() == null) {
            // Application guid has not been set yet
            // Create new app guid
            String guid = UUID.randomUUID().toString();
            // save it in shared pref.
            if (!this.prefs.edit().putString("app_guid", guid).commit()) {
                // A failed commit is only logged. The next construction finds the guid missing and
                // tries again.
                Logger.error("Failed to store App Guid in Shared Preferences");
            }
        }

        if (getHwGuid() == null) {
            // Hardware guid has not been set yet
            // Create new hw guid from the ANDROID_ID
            String androidId = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can be null on some devices. A random UUID then stands in permanently
            // once stored.
            if (androidId == null) {
                // In case that a device returns a null, use the PRNG.
                androidId = UUID.randomUUID().toString();
            }
            // Use Base64 encoding to be sure to store it correctly.
            String hwGuidBase64 = new String(Base64.encode(androidId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
            // Save it in shared pref.
            if (!this.prefs.edit().putString("hw_guid", hwGuidBase64).commit()) {
                Logger.error("Failed to store Hw Guid in Shared Preferences");
            }
        }
    }

    /**
     * Encrypt a key and store it into the secure key store.
     *
     * @param type - the preference name under which the key is stored
     * @param key  - the key itself
     */
    public final void storeKey(final String type, String key) {
        // Only these three names are logged. Any other name is stored without a message.
        if (type.equals("sql_cipher_key")) {
            Logger.debug("Setting SQL Cipher Key");
        } else if (type.equals("pfrm_key_1")) {
            Logger.debug("Setting Platform Key 1");
        } else if (type.equals("pfrm_key_2")) {
            Logger.debug("Setting Platform Key 2");
        }

        String encryptedKey = encryptKey(key);

        // Only store the key if the encryption succeeded
        if (TextUtils.isEmpty(encryptedKey)) {
            Logger.error("Failed to store Cipher Key because encrypt key failed");
        } else {
            if (!this.prefs.edit().putString(type, encryptedKey).commit()) {
                if (type.equals("sql_cipher_key")) {
                    Logger.error("Failed to store Cipher Key in Shared Preferences");
                } else if (type.equals("pfrm_key_1")) {
                    Logger.error("Failed to store Platform Key 1 in Shared Preferences");
                } else if (type.equals("pfrm_key_2")) {
                    Logger.error("Failed to store Platform Key 2 in Shared Preferences");
                }
            }
        }
    }

    /**
     * Get a key from the secure key store by type, generating and storing a new one if it is
     * missing or cannot be decrypted.
     *
     * @param type the preference name under which the key is stored
     * @return the base-64 key
     */
    public final String getKey(final String type) {
        // Covers both an absent entry and one stored as null.
        if (!this.prefs.contains(type) || ((this.prefs.getString(type, null) == null))) {

            // Is not defined yet
            String key = generateKey();
            storeKey(type, key);
        }
        //get key from shared pref.
        String key = decryptKey(this.prefs.getString(type, null));
        // Decryption also fails when the guids changed or the earlier store failed. The
        // replacement key makes anything protected by the old key unrecoverable.
        if (key == null) {
            Logger.error("Fail to decrypt key, a new key created");
            key = generateKey();
            //override the old key
            storeKey(type, key);
        }

        // The returned key is used even if storing it failed; the next call will then generate
        // another.
        return key;
    }

    /**
     * Generate a key to be stored in the secure key store
     *
     * @return the newly generated key
     */
    private static String generateKey() {
        SecureRandom random = new SecureRandom();
        // 48 bytes encode to exactly 64 Base64 characters, so no padding is dropped.
        byte[] key_64 = new byte[48];
        random.nextBytes(key_64);
        return Base64.encodeToString(key_64, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Encrypt a key to be stored within the secure key store. The encryption key is derived from
     * the application's guid and the hardware guid.
     *
     * @param keyToEncrypt the key to encrypt
     * @return the encrypted key encoded in base-64 or null if there was a problem while encrypting.
     */
    private String encryptKey(final String keyToEncrypt) {
        // A null input returns null. Crypto failures are logged, reported and turned into null
        // rather than thrown.
        if (keyToEncrypt != null) {
            try {
                String appGuid = getAppGuid();
                String hwGuid = getHwGuid();
                if (appGuid != null && hwGuid != null) {
                    Logger.debug("App Guid and Hw Guid are defined");
                } else {
                    if (appGuid == null) {
                        Logger.debug("App Guid null");
                    }
                    if (hwGuid == null) {
                        Logger.debug("Hw Guid null");
                    }
                }
                CipherHelper cipher = new CipherHelper(appGuid, hwGuid);
                return cipher.encrypt(keyToEncrypt);
            } catch (CryptoException e) {
                Logger.error(e, "Unexpected CryptoException in decrypt, returning null");
                Crashlytics.logException(new CryptoException("Unexpected CryptoException in decrypt, returning null"));
            }
        }

        return null;
    }

    /**
     * Decrypt a key from the secure key store. The decryption key is derived from the
     * application's guid and the hardware guid.
     *
     * @param encKey the key encrypted
     * @return the decrypted key or null if there was an error while decrypting the encKey parameter
     */
    private String decryptKey(final String encKey) {
        // A null input returns null. Any CryptoException, including a wrong key, ends as null for
        // getKey to handle.
        if (encKey != null) {
            try {
                String appGuid = getAppGuid();
                String hwGuid = getHwGuid();
                if (appGuid != null && hwGuid != null) {
                    Logger.debug("App Guid and Hw Guid are defined");
                } else {
                    if (appGuid == null) {
                        Logger.debug("App Guid null");
                    }
                    if (hwGuid == null) {
                        Logger.debug("Hw Guid null");
                    }

                }
                CipherHelper cipher = new CipherHelper(appGuid, hwGuid);
                return cipher.decrypt(encKey);
            } catch (CryptoException e) {
                Logger.error(e, "Unexpected CryptoException in decrypt, returning null");
                Crashlytics.logException(new CryptoException("Unexpected CryptoException in decrypt, returning null"));
            }
        }

        return null;
    }

    /**
     * Decrypt a value that has been encrypted with a key derived from the app guid alone
     *
     * @param encValue the encrypted value
     * @return the decrypted value or null if there was an error while decrypting the encValue parameter
     */
    public final String decryptWithAppGuid(final String encValue) {
        if (encValue != null) {
            try {
                // Uses the app-guid-only key, so values written by encryptKey cannot be read here.
                CipherHelper cipher = new CipherHelper(getAppGuid());
                return cipher.decrypt(encValue);
            } catch (CryptoException e) {
                Logger.error(e, "Unexpected CryptoException in decrypt, returning null");
                Crashlytics.logException(new CryptoException("Unexpected CryptoException in decrypt, returning null"));
            }
        }

        return null;
    }

}
