/*
 * Receives GCM pushes and handles each one on the main thread by posting it to a main-looper
 * Handler. Messages are routed by sender ID. From the first sender, a call invite is parsed and
 * forwarded to Platform.handlePushNotification. Any other push from that sender forwards an empty
 * payload when the client is authorized, or otherwise posts a re-login notification at most once
 * every three hours. The second sender's payload goes to the instance held by the manager
 * singleton. Any exception thrown while handling is caught and logged rather than reaching the
 * main looper.
 */
package com.norvanor.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.bbm.ap.Platform;
import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.setup.AppSplashActivity;
import com.norvanor.ui.notifications.BbmNotificationManager;
import com.norvanor.util.StringUtils;
import com.briroto.android.c.v;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler for incoming GCM messages; each message is processed on the main thread.
 */
public class BbmGcmListenerService extends GcmListenerService {

    /**
     * Created with the service instance; posting to it moves work off the GCM callback thread onto
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onMessageReceived(final String from, final Bundle data) {

        Logger.debug("passing GCM message to main thread from " + Thread.currentThread() + " from=" + from + " data=" + data);

        // from and data are captured as finals and handled later, so onMessageReceived returns at
        // once.
        handler.post(new Runnable() {
            public void run() {
                try {
                    // Taken when the runnable starts, not when the message arrived, so the
                    // three-hour check and the timing log exclude time spent waiting in the main
                    // queue.
                    final long now = System.currentTimeMillis();
                    Logger.info("onReceive", BbmGcmListenerService.class);
                    if (data == null) {
                        Logger.warn("ignoring GCM with NULL data from=" + from);
                        return;
                    }

                    // Note: catching Exceptions here but not catching Errors, so we won't be able to catch OutOfMemoryError.
                    if ("YOUR_BBM_GCM_SENDER_ID".equals(from)) {
                        // A non-empty callInvite marks an incoming call; any other push from this
                        // sender is treated as a new-message signal.
                        String callInviteJson = data.getString("callInvite");

                        if (!StringUtils.isEmpty(callInviteJson)) {
                            try {
                                JSONObject callInviteObject = new JSONObject(callInviteJson);
                                // Both t and x must be present. A missing key makes getString
                                // throw JSONException, so the push is only logged and never
                                // reaches handlePushNotification.
                                String timestamp = callInviteObject.getString("t");
                                String token = callInviteObject.getString("x");

                                Logger.info("Received incoming GCM push call with token=" + token + " timestamp=" + timestamp);

                                Platform.handlePushNotification(callInviteJson);
                            } catch (JSONException e) {
                                Logger.error("Unable to parse pushed call details", new Object[0]);
                                Logger.error(e);
                            }
                        } else {
                            // This is a GCM push notification informing client of a new message.
                            ServiceLayer.AuthState authState = Alaskaki.getInstance().getSettingsState();
                            Logger.debug("GCM received, loginstate:%s", authState);

                            // Authorized clients pass an empty payload on; unauthorized clients
                            // may get a re-login prompt instead.
                            if (authState == ServiceLayer.AuthState.AUTHORIZED) {
                                Platform.handlePushNotification("");
                            } else {
                                Context context = BbmGcmListenerService.this.getBaseContext();
                                // The window is 10,800,000 ms. Example: with the last prompt at
                                // time T, a push at T plus two hours gives 7,200,000, which is not
                                // above the window, so nothing is shown. With no stored time the
                                // value reads 0, so the first unauthorized push always prompts.
                                if (now - GcmTokens.getLastUnauthorizedTime(context) > 3 * 60 * 60 * 1000) { // notification for relogin only once in 3 hours (3 * 60 * 60 * 1000ms)
                                    BbmNotificationManager notificationManager = Alaskaki.getNotificationManager();
                                    Logger.debug("BBMNotificationManager.postBBMRequiresSignin: will display notification");
                                    Context notificationContext = notificationManager.context;
                                    // Tapping opens the splash activity with the main-chats
                                    // section extra and the section-changed action; CLEAR_TOP
                                    // removes activities above an existing instance of it.
                                    Intent intent = new Intent(notificationContext, AppSplashActivity.class);
                                    intent.putExtra("active_section", R.id.slide_menu_item_main_chats);
                                    intent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // FLAG_CANCEL_CURRENT cancels any earlier matching
                                    // PendingIntent, so the new extras are used.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(notificationContext, 0, intent,
                                            PendingIntent.FLAG_CANCEL_CURRENT);
                                    NotificationCompat.Builder builder = notificationManager.newBuilder()
                                            .setSmallIcon(BbmNotificationManager.getIconResId());
                                    builder.setLargeIcon(BitmapFactory.decodeResource(notificationManager.context.getResources(),
                                            BbmNotificationManager.getPrivateIconResId()));
                                    NotificationCompat.Builder reloginBuilder = builder.setContentTitle(notificationManager.context.getString(R.string.relogin_notification_title))
                                            .setContentText(notificationManager.context.getString(R.string.relogin_notification_text));
                                    reloginBuilder.setContentIntent(pendingIntent);
                                    notificationManager.notifier.notify(9003, reloginBuilder.build());
                                    // Stamped only after the notification is posted, so the
                                    // throttle restarts from this prompt.
                                    GcmTokens.setLastUnauthorizedTime(context, now);
                                }
                            }

                            // Runs for authorized and unauthorized clients alike; only pushes
                            // carrying a non-empty mID count toward the GCM receipt statistics.
                            String mid = data.getString("mID");
                            if (!StringUtils.isEmpty(mid)) {
                                Logger.info("Received GCM with mID " + mid);
                                GcmTokens.onGcmReceived(BbmGcmListenerService.this.getBaseContext());
                            }
                        }
                    } else if ("YOUR_BRIROTO_GCM_SENDER_ID".equals(from)) {
                        // Briroto gcm.
                        v briroto = (v) BrirotoManager.getInstance().briroto;
                        // The manager may hold no instance; in that case the payload is logged and
                        // dropped.
                        if (briroto != null) {
                            Logger.info("Passing GCM to Briroto");
                            briroto.d(data.getString("payload"));
                        } else {
                            Logger.info("Dropping GCM for Briroto, service not active");
                        }
                    } else {
                        // Pushes from any other sender ID are only logged.
                        Logger.warn("Unexpected GCM SenderID from=" + from + " data=" + data);
                    }

                    // The duration covers only the handling on the main thread.
                    Logger.debug("processing GCM took=" + (System.currentTimeMillis() - now));
                } catch (Exception e) {
                    Logger.error(e, "Failed to process GCM message", new Object[0]);
                }
            }
        });
    }
}
