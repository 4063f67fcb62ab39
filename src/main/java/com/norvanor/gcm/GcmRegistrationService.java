package com.norvanor.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;
import com.elvefen.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches GCM registration tokens in the background and stores them, retrying later on transient errors.
 */
public class GcmRegistrationService extends IntentService {

    private static final String ACTION_FETCH_REGISTRATION_TOKEN = "fetch_registration_token";
    private static final String EXTRA_REGISTRATION_SENDER_ID = "extra_registration_sender_id";

    /**
     * Request a registration token for the specified GCM sender ID.
     *
     * @param context
     *            Execution context for this service.
     * @param senderId
     *            The GCM sender ID to fetch a token for.
     */
    public static void requestRegistrationToken(Context context, String senderId) {
        // Intents are queued and handled one at a time on the IntentService worker thread.
        Intent intent = new Intent(context, GcmRegistrationService.class);
        intent.setAction(ACTION_FETCH_REGISTRATION_TOKEN);
        intent.putExtra(EXTRA_REGISTRATION_SENDER_ID, senderId);
        context.startService(intent);
    }

    public GcmRegistrationService() {
        super(GcmRegistrationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String senderId = intent.getStringExtra(EXTRA_REGISTRATION_SENDER_ID);

            Logger.debug(GcmRegistrationService.class.getSimpleName() + ".onHandleIntent: action=" + action + " senderId=" + senderId);

            // Intents with another action or without a sender ID are only logged.
            if (ACTION_FETCH_REGISTRATION_TOKEN.equals(action) && !StringUtils.isEmpty(senderId)) {
                Context context = getBaseContext();
                InstanceID instanceID = InstanceID.getInstance(context);

                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // A value under the legacy key triggers a one-time deletion of every token of
                    // this instance before a new token is fetched.
                    if (sp.contains("gcm_registration_id")) {
                        Logger.info("Removing deprecated GCM token");
                        Logger.info("Delete InstanceID");
                        // Deletes every token of this instance; throws IOException("MAIN_THREAD")
                        // on the main thread, but onHandleIntent runs on a worker thread.
                        instanceID.deleteInstanceID();

                        // Remove the old token from preferences so this code block won't be called again.
                        sp.edit().remove("gcm_registration_id").apply();
                    }

                    Logger.debug("Fetch GCM token for senderId " + senderId);

                    // A blocking call. The message of any IOException it throws decides whether a
                    // retry is scheduled.
                    String token = instanceID.getToken(senderId, "GCM", null);
                    GcmTokens.setRegistrationToken(context, token, senderId);
                } catch (IOException e) {
                    String error = e.getMessage();
                    Logger.error(e);
                    // Schedule a later retry for transient errors.
                    if ("RETRY_LATER".equals(error) || "SERVICE_NOT_AVAILABLE".equals(error)
                            || "TIMEOUT".equals(error)) {
                        // Retry at increasingly long intervals.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // A single count is shared by all sender IDs. Counts 0, 1, 2 and 3 wait 1
                        // min, 5 min, 15 min and 1 h; a count of 4 or more waits 12 h.
                        int retryCount = sp.getInt("gcm_registration_try_count", 0);
                        long retryInterval = 0;
                        switch (retryCount) {
                        case 0:  // 1 minute
                            retryInterval = 60 * 1000;
                            break;
                        case 1:  // 5 minutes
                            retryInterval = 5 * 60 * 1000;
                            break;
                        case 2:  // 15 minutes
                            retryInterval = 15 * 60 * 1000;
                            break;
                        case 3:  // 1 hour
                            retryInterval = 60 * 60 * 1000;
                            break;
                        default: // 1/2 day
                            // 12 * 60 * 60 * 1000 = 43,200,000 is computed in int, which it fits,
                            // and then widened to long.
                            retryInterval = 12 * 60 * 60 * 1000;
                            break;
                        }

                        Logger.debug("Scheduling retry of GCM registration for senderId " + senderId + " in " + retryInterval / 1000 + " seconds");

                        // Increase the number of tries to get a new token so the retry interval will increase later on.
                        SharedPreferences.Editor spEditor = sp.edit();
                        spEditor.putInt("gcm_registration_try_count", retryCount + 1);
                        spEditor.apply();

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        intent = new Intent(context, GcmRegistrationService.class);
                        intent.setAction(ACTION_FETCH_REGISTRATION_TOKEN);
                        intent.putExtra(EXTRA_REGISTRATION_SENDER_ID, senderId);

                        // FLAG_CANCEL_CURRENT replaces a pending retry with the same request code
                        // and intent, so the new extras are used. FLAG_ONE_SHOT lets it fire only
                        // once.
                        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT;
                        PendingIntent pendingIntent = PendingIntent.getService(context, senderId.hashCode(), intent, flags);

                        // RTC does not wake the device. The retry runs at the first wake after the
                        // time has passed.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + retryInterval, pendingIntent);
                    }
                } catch (SecurityException e) {
                    // SecurityException is logged without scheduling a retry.
                    Logger.error(e);
                }
            } else {
                Logger.warn(GcmRegistrationService.class.getSimpleName() + ".onHandleIntent: Unexpected action=" + action
                        + " senderId=" + senderId + " intent=" + intent);
            }
        }
    }
}
