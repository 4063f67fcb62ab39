package com.bbm.ap;

import com.brarovia.bbm.BbmCoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Binds the native methods of BbmCoreService to the core stand-in (CoreService), in place of the
 * native library that this machine cannot load: the service starts the core, and every queued
 * message is handed to it, its answers coming back through the service's own callbacks.
 */
@Implements(BbmCoreService.class)
public class ShadowBbmCoreService {
    @RealObject
    private BbmCoreService realService;

    private final CoreService.Listener listener = new CoreService.Listener() {
        @Override
        public void serviceReady() {
            ReflectionHelpers.callInstanceMethod(realService, "prv_serviceReady");
        }

        @Override
        public void msgFromService(int channel, byte[] message) {
            ReflectionHelpers.callInstanceMethod(realService, "prv_msgFromService",
                    ClassParameter.from(int.class, channel), ClassParameter.from(byte[].class, message));
        }
    };

    @Implementation
    protected boolean prv_startService() {
        CoreService.getInstance().homeDir = ReflectionHelpers.callInstanceMethod(realService, "prv_getHomeDir");
        return CoreService.getInstance().start(listener);
    }

    @Implementation
    protected boolean prv_stopService() {
        boolean stopped = CoreService.getInstance().stop(listener);
        ReflectionHelpers.callInstanceMethod(realService, "prv_serviceStopped",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, ""));
        return stopped;
    }

    @Implementation
    protected boolean prv_msgToService() {
        boolean accepted = true;
        Object message;
        while ((message = ReflectionHelpers.callInstanceMethod(realService, "prv_getNextMessage")) != null) {
            int type = ReflectionHelpers.getField(message, "m_type");
            byte[] bytes = ReflectionHelpers.getField(message, "m_msg");
            accepted &= CoreService.getInstance().msgToService(type, bytes);
        }
        return accepted;
    }

    /**
     * Encrypts the file as the native core would for a problem report: AES (CBC, PKCS5 padding) under
     * a key made from the given key's bytes (the first 16 bytes of their SHA-256), the random IV
     * written first; the unencrypted file is removed when asked. False on an I/O failure.
     */
    @Implementation
    protected static boolean prv_encryptFile(String rtasFilename, String encryptedRtasFilename, String encryptionKey, boolean removeUnencrypted) {
        try (InputStream in = new FileInputStream(rtasFilename);
             OutputStream out = new FileOutputStream(encryptedRtasFilename)) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(encryptionKey), new IvParameterSpec(iv));
            out.write(iv);
            try (OutputStream encrypted = new CipherOutputStream(out, cipher)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    encrypted.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            return false;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (removeUnencrypted) {
            new File(rtasFilename).delete();
        }
        return true;
    }

    public static final String CIPHER = "AES/CBC/PKCS5Padding";

    /** The AES key prv_encryptFile makes from an encryption key (e.g. the user's pin). */
    public static SecretKeySpec keyOf(String encryptionKey) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
