// Stand-in for the native messaging core's platform (transport, push, connection status): no network here; it reports connected once started.
package com.bbm.ap;

import android.content.Context;

public final class Platform {

    public interface PlatformDelegate {
        void connectionStatusChanged(ConnectionStatus status);
    }

    public interface PublicIpCallback {
        void onComplete(String publicIp);
    }

    /** status 0 is connected; -1 means the platform has not started. */
    public static class ConnectionStatus {
        public int status = -1;
        public int reason;

        public ConnectionStatus() {
        }

        public ConnectionStatus(int status, int reason) {
            this.status = status;
            this.reason = reason;
        }
    }

    private static Platform instance;
    private static PlatformDelegate delegate;
    private static ConnectionStatus connectionStatus = new ConnectionStatus();
    private static int processState;
    private static String pushToken;
    private static int nextRequestId = 1;

    private Platform() {
    }

    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static synchronized void start(Context context, String transportConfigPath, String logDirPath, String tlsCertPath, String key) {
        getInstance();
        setStatus(new ConnectionStatus(0, 0));
    }

    public static synchronized void stop() {
        setStatus(new ConnectionStatus());
    }

    public static synchronized void setPlatformDelegate(PlatformDelegate platformDelegate) {
        delegate = platformDelegate;
        if (delegate != null && connectionStatus.status != -1) {
            delegate.connectionStatusChanged(connectionStatus);
        }
    }

    private static void setStatus(ConnectionStatus status) {
        connectionStatus = status;
        if (delegate != null) {
            delegate.connectionStatusChanged(status);
        }
    }

    public static synchronized ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public static String connectionStatusToString(int status) {
        switch (status) {
            case -1:
                return "NotStarted";
            case 0:
                return "Connected";
            case 1:
                return "Connecting";
            default:
                return "Disconnected(" + status + ")";
        }
    }

    /** No public address can be learnt here: the callback gets null, and the request id is returned. */
    public static synchronized int getPublicIp(PublicIpCallback callback) {
        int requestId = nextRequestId++;
        if (callback != null) {
            callback.onComplete(null);
        }
        return requestId;
    }

    public static void set_network_interface_with_details(String address, String type, String mccMnc, String msisdn, String imei) {
    }

    public static void set_network_interface(String type, String mccMnc, String msisdn) {
    }

    public static synchronized void setProcessState(int state) {
        processState = state;
    }

    public static void handlePushNotification(String payload) {
    }

    public static synchronized void setPushToken(String token) {
        pushToken = token;
    }
}
