package com.bbm.ap;

import com.brarovia.bbm.BbmCoreService;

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

    @Implementation
    protected static boolean prv_encryptFile(String rtasFilename, String encryptedRtasFilename, String encryptionKey, boolean removeUnencrypted) {
        return false;
    }
}
