package com.norvanor.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.util.StringUtils;
import com.elvefen.android.gms.common2.GoogleApiAvailability;

/**
 * Stores and exposes the GCM registration tokens and tracks GCM related events.
 */
public final class GcmTokens {
    /**
     * Each token is stored together with the sender ID it was fetched for. A stored sender ID that
     * no longer matches invalidates the token.
     */
    private static final String P_GCM_REGISTRATION_TOKEN = "gcm_registration_token";
    private static final String P_BRIROTO_GCM_REGISTRATION_TOKEN = "briroto_gcm_registration_token";
    private static final String P_GCM_SENDER_ID = "gcm_sender_id";
    private static final String P_BRIROTO_GCM_SENDER_ID = "briroto_gcm_sender_id";
    private static final String P_GCM_LAST_TIME_UNAUTHORIZED_RECEIVED = "gcm_last_time_unauthorized_received";

    // Time since startup when the last GCM message was received
    private static long lastGcmTime = 0;
    // Whether the messages-received event has been logged
    private static boolean messagesLoggedFlag = false;

    private static ObservableToken bbmToken = new ObservableToken();
    private static ObservableToken brirotoToken = new ObservableToken();

    /**
     * Only persists the token and does not update bbmToken, which setRegistrationToken does. A
     * null token clears the stored value.
     */
    public static synchronized void saveBbmToken(Context context, String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Logger.info("Saving BBM gcm token");
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(P_GCM_REGISTRATION_TOKEN, token);
        edit.putString(P_GCM_SENDER_ID, "YOUR_BBM_GCM_SENDER_ID");
        edit.apply();
    }

    public static synchronized void saveBrirotoToken(Context context, String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Logger.info("Saving Briroto gcm token");
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(P_BRIROTO_GCM_REGISTRATION_TOKEN, token);
        edit.putString(P_BRIROTO_GCM_SENDER_ID, "YOUR_BRIROTO_GCM_SENDER_ID");
        edit.apply();
        // setRegistrationToken sets brirotoToken again afterwards, so Briroto observers are
        // notified twice.
        brirotoToken.setToken(token);
    }

    /**
     * Loads lazily. While the observable is null, a missing or stale stored token starts a
     * registration request, and the still-empty observable is returned. Each call repeats the
     * request until a token arrives.
     */
    public static synchronized ObservableToken getBbmToken(Context context) {
        if (bbmToken.getToken() == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String token = sp.getString(P_GCM_REGISTRATION_TOKEN, "");
            // getString defaults to "", so token is never null here.
            if (token.isEmpty()) {
                Logger.info("BBM GCM token not found.");
                token = "";
            } else {
                String senderId = sp.getString(P_GCM_SENDER_ID, "");
                if (!"YOUR_BBM_GCM_SENDER_ID".equals(senderId)) {
                    Logger.info("BBM sender id changed. New GCM token required.");
                    token = "";
                }
            }
            if (StringUtils.isEmpty(token)) {
                GcmRegistrationService.requestRegistrationToken(context, "YOUR_BBM_GCM_SENDER_ID");
            } else {
                bbmToken.setToken(token);
            }
        }
        return bbmToken;
    }

    /**
     * Same lookup as getBbmToken, using the Briroto keys and sender ID.
     */
    public static synchronized ObservableToken getBrirotoToken(Context context) {
        if (brirotoToken.getToken() == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String token = sp.getString(P_BRIROTO_GCM_REGISTRATION_TOKEN, "");
            if (token.isEmpty()) {
                Logger.info("Briroto GCM token not found.");
                token = "";
            } else {
                String senderId = sp.getString(P_BRIROTO_GCM_SENDER_ID, "");
                if (!"YOUR_BRIROTO_GCM_SENDER_ID".equals(senderId)) {
                    Logger.info("Briroto sender id changed. New GCM token required.");
                    token = "";
                }
            }
            if (StringUtils.isEmpty(token)) {
                GcmRegistrationService.requestRegistrationToken(context, "YOUR_BRIROTO_GCM_SENDER_ID");
            } else {
                brirotoToken.setToken(token);
            }
        }
        return brirotoToken;
    }

    /**
     * Stores the given token for the given sender id and passes it to the matching ObservableToken.
     *
     * @param token The registration token received.
     * @param senderId The GCM sender id the token belongs to.
     */
    public static synchronized void setRegistrationToken(Context context, String token, String senderId) {
        if ("YOUR_BBM_GCM_SENDER_ID".equals(senderId)) {
            GcmTokens.saveBbmToken(context, token);
            bbmToken.setToken(token);
        } else if ("YOUR_BRIROTO_GCM_SENDER_ID".equals(senderId)) {
            GcmTokens.saveBrirotoToken(context, token);
            brirotoToken.setToken(token);
        } else {
            Logger.warn("GcmUtil.setRegistrationToken: Unexpected GCM senderId=" + senderId);
        }
    }

    /**
     * Checks if Google Play Services are available on the device or not.
     * @param context
     */
    public static boolean isPlayServicesAvailable(final Context context) {
        final int gservicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 means success
        final boolean serviceExists = gservicesStatus == 0;
        return serviceExists;
    }

    /**
     * Counts an incoming GCM message and logs it separately if the client is not connected
     * more than a minute after startup.
     * @param context
     */
    public static void onGcmReceived(final Context context) {
        Alaskaki.getEventTracker().incrementPreference(context, "mix_panel_gcm_received_count");

        // Milliseconds since startup. 1000*60 = 60,000, so the second event counts only messages
        // after the first minute while not connected.
        lastGcmTime = Alaskaki.getElapsedMillis();
        // If more than 1 minute since startup and not connected
        if(lastGcmTime > 1000*60 && Alaskaki.getServiceStatus().state != ServiceLayer.ConnectionMode.CONNECTED) {
            Alaskaki.getEventTracker().incrementPreference(context, "mix_panel_gcm_received_while_running_count");
        }

    }

    /**
     * Logs once whether messages received shortly after startup followed a GCM message or not.
     */
    public static void recordMessageReceived() {

        Context context = Alaskaki.getInstance().getApplicationContext();

        long now = Alaskaki.getElapsedMillis();

        // Log if user gets a message within 60 seconds of starting
        if (!messagesLoggedFlag && now < ( 1000 * 60) && isPlayServicesAvailable(context)) {
            messagesLoggedFlag = true;
            // lastGcmTime 0 counts as no GCM. A GCM message received after the first minute also
            // counts as without GCM.
            if (lastGcmTime != 0 && lastGcmTime < ( 1000 * 60)) {
                Alaskaki.getEventTracker().incrementPreference(context, "mix_panel_messages_received_after_gcm");
            } else {
                Alaskaki.getEventTracker().incrementPreference(context, "mix_panel_messages_received_without_gcm");
            }
        }
    }

    public static long getLastUnauthorizedTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when never set, which makes the three-hour throttle pass.
        return sp.getLong(P_GCM_LAST_TIME_UNAUTHORIZED_RECEIVED, 0);
    }

    public static synchronized void setLastUnauthorizedTime(Context context, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(P_GCM_LAST_TIME_UNAUTHORIZED_RECEIVED, value);
        edit.apply();
    }
}
