// Stand-in for the native identity service (BBID properties, token, PIN): holds one local identity in memory, made when it starts.
package com.bbm.ap;

import java.util.UUID;

public final class PlatformIds {

    public enum GETTER_STATE {
        GET_PENDING,
        GET_SUCCESS,
        GET_FAILURE
    }

    public interface IDSDelegate {
        void onIdsErrorStateChange();

        void pinUpdated(PinState pinState);

        void bbmTokenUpdated(BbmTokenState bbmTokenState);

        void bbidPropertiesUpdated(BbidPropertiesState bbidPropertiesState);
    }

    public static class BbidPropertiesState {
        public String username;
        public String ecoid;
        public String screenname;
        public String firstname;
        public String lastname;
        public GETTER_STATE getter_state = GETTER_STATE.GET_PENDING;
    }

    public static class BbmTokenState {
        public String value;
        public GETTER_STATE getter_state = GETTER_STATE.GET_PENDING;
    }

    public static class PinState {
        public String pin;
        public GETTER_STATE getter_state = GETTER_STATE.GET_PENDING;
    }

    public static class PlatformIdsErrorState {
        /** 0 is no error. */
        public int ids_error;
    }

    private static PlatformIds instance;
    private static IDSDelegate delegate;
    private static BbidPropertiesState properties = new BbidPropertiesState();
    private static BbmTokenState token = new BbmTokenState();
    private static PinState pin = new PinState();
    private static final PlatformIdsErrorState errorState = new PlatformIdsErrorState();

    private PlatformIds() {
    }

    public static synchronized PlatformIds getInstance() {
        if (instance == null) {
            instance = new PlatformIds();
        }
        return instance;
    }

    public static synchronized void start(IDSDelegate idsDelegate, String environment, boolean managedDevice) {
        delegate = idsDelegate;
        if (pin.getter_state != GETTER_STATE.GET_SUCCESS) {
            createIdentity();
        }
    }

    public static synchronized void stop() {
        delegate = null;
    }

    /** The identity is made on this device: a PIN of 8 hex digits and a random token. */
    private static void createIdentity() {
        String id = UUID.randomUUID().toString().replace("-", "");
        properties = new BbidPropertiesState();
        properties.username = "user-" + id.substring(0, 8) + "@localhost";
        properties.ecoid = id.substring(8, 24);
        properties.screenname = "";
        properties.firstname = "";
        properties.lastname = "";
        properties.getter_state = GETTER_STATE.GET_SUCCESS;
        token = new BbmTokenState();
        token.value = UUID.randomUUID().toString();
        token.getter_state = GETTER_STATE.GET_SUCCESS;
        pin = new PinState();
        pin.pin = id.substring(0, 8).toUpperCase();
        pin.getter_state = GETTER_STATE.GET_SUCCESS;
    }

    public static synchronized void clearIdentity() {
        properties = new BbidPropertiesState();
        token = new BbmTokenState();
        pin = new PinState();
        if (delegate != null) {
            delegate.bbidPropertiesUpdated(properties);
        }
    }

    public static synchronized void refreshProperties() {
        if (delegate != null) {
            delegate.bbidPropertiesUpdated(properties);
        }
    }

    public static synchronized PlatformIdsErrorState getPlatformIdsErrorState() {
        return errorState;
    }

    public static synchronized BbidPropertiesState getBbidPropertiesState() {
        return properties;
    }

    public static synchronized BbmTokenState getBbmTokenState() {
        return token;
    }

    public static synchronized PinState getPinState() {
        return pin;
    }

    /** The PIN the core uses for the local user; the core stand-in reads it. */
    static synchronized String currentPin() {
        return pin.pin;
    }
}
