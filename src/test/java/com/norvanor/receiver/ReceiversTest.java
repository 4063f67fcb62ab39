/*
 * Exercises three broadcast receivers against the Robolectric application. The install-referrer
 * receiver stores utm values in the default preferences, and the setup check sets an alarm whose
 * broadcast posts a notification. The connectivity-change receiver starts BbmService at most once
 * within a time limit. Each test idles the main looper or calls the receiver directly, so its
 * effects are in place before they are checked.
 */
package com.norvanor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norvanor.Alaskaki;
import com.norvanor.BbmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void installReferrerBroadcastStoresTheUtmParameters() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(app.getPackageName());
        // other=1 is not checked; each of the three utm values is expected under
        // install_attribution_referrer_ followed by its key.
        intent.putExtra("referrer", "utm_source=abc&utm_medium=cpc&other=1&utm_campaign=spring");
        app.sendBroadcast(intent);
        // Idles the main looper so the broadcast is delivered before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = Alaskaki.getDefaultPreferences();
        assertEquals("abc", prefs.getString("install_attribution_referrer_utm_source", null));
        assertEquals("cpc", prefs.getString("install_attribution_referrer_utm_medium", null));
        assertEquals("spring", prefs.getString("install_attribution_referrer_utm_campaign", null));
    }

    @Test
    public void setupCheckSetsAnAlarmTenDaysOnAndItsBroadcastPostsTheReminder() {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        NotifyBbmSetupReceiver.checkNotifyBbmSetup(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("an alarm is set", alarm);
        // The alarm time is stored under notify_setup_bbm_timestamp; 864000000 ms is ten days (10
        // × 24 × 3600 × 1000), so it must lie at least that far after the call began.
        long deadline = PreferenceManager.getDefaultSharedPreferences(app).getLong("notify_setup_bbm_timestamp", 0L);
        assertTrue(deadline >= before + 864000000L);
        // The alarm is set for exactly the stored time.
        assertEquals(deadline, alarm.triggerAtTime);

        // the alarm fires: its broadcast posts the setup reminder
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 9002 is absent before the alarm's intent is broadcast and present
        // afterwards.
        assertNull(shadowOf(notifications).getNotification(9002));
        // Re-sends the intent saved inside the alarm's PendingIntent, standing in for the alarm
        // going off.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the reminder is shown", shadowOf(notifications).getNotification(9002));
    }

    /** A connectivity change starts BbmService, at most once in fifteen seconds. */
    @Test
    public void connectivityChangeStartsTheServiceOnceInFifteenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Drains the services started so far, so the next one read can only come from the
        // receiver.
        while (shadowApp.getNextStartedService() != null) {
            // what the app's start began
        }
        // the receiver is enabled only once signed in (BbmService.registerReceivers): Android then calls it so
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
        receiver.onReceive(app, change);
        // The first change starts one service, and it has to be BbmService.
        Intent started = shadowApp.getNextStartedService();
        assertNotNull(started);
        assertEquals(BbmService.class.getName(), started.getComponent().getClassName());

        // A second change at once, well inside fifteen seconds, starts nothing.
        receiver.onReceive(app, change);
        assertNull(shadowApp.getNextStartedService());
    }
}
