/*
 * Schedules and shows a setup reminder notification. checkNotifyBbmSetup stores a due time on its
 * first call, then either posts the reminder at once when that time has passed or sets an alarm
 * that delivers a broadcast to this receiver. onReceive posts the reminder unless setup was marked
 * done in the meantime, and disable() cancels the alarm.
 */
package com.norvanor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

import java.util.Date;

public final class NotifyBbmSetupReceiver extends BroadcastReceiver
{
    public static void checkNotifyBbmSetup(final Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Once the done flag is set, no reminder is scheduled or posted.
        if (defaultSharedPreferences.getBoolean("notify_setup_bbm_done", false)) {
            Logger.verbose("NotifyBbmSetupReceiver.checkNotifyBbmSetup: setup already done");
            return;
        }
        final long storedTime = defaultSharedPreferences.getLong("notify_setup_bbm_timestamp", 0L);
        final long currentTimeMillis = System.currentTimeMillis();
        long notifyTime;
        // A stored value of 0 or less, including the default 0 when no value exists, counts as
        // unset. 864000000 ms is 10 × 86400000 ms.
        if ((notifyTime = storedTime) <= 0L) {
            // First check: schedule the reminder ten days from now
            notifyTime = currentTimeMillis + 864000000L;
            Logger.verbose("NotifyBbmSetupReceiver.checkNotifyBbmSetup: set new time for " + new Date(notifyTime));
            defaultSharedPreferences.edit().putLong("notify_setup_bbm_timestamp", notifyTime).apply();
        }
        // The stored time is kept, so each later call after it has passed posts the reminder again
        // until the done flag is set.
        if (notifyTime <= currentTimeMillis) {
            Logger.verbose("NotifyBbmSetupReceiver.checkNotifyBbmSetup: notify time already passed notifyTime=" + new Date(notifyTime) + " ms=" + notifyTime + " now=" + currentTimeMillis);
            Alaskaki.getNotificationManager().postBbmSetup();
            return;
        }
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        final Intent intent = new Intent();
        intent.setClass(context, NotifyBbmSetupReceiver.class);
        // Request code 0 and this receiver class match the intent that disable() looks up, so
        // disable() finds this alarm.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC is wall-clock time that does not wake the device.
        alarmManager.set(AlarmManager.RTC, notifyTime, broadcast);
        Logger.verbose("NotifyBbmSetupReceiver.checkNotifyBbmSetup: set alarm for " + new Date(notifyTime) + " notifyTime=" + notifyTime + " now=" + currentTimeMillis + " delay=" + (notifyTime - currentTimeMillis) + " pendingIntent=" + broadcast + " intent=" + intent);
    }

    /**
     * Cancels the pending reminder alarm that checkNotifyBbmSetup set, if any.
     */
    public static void disable(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, NotifyBbmSetupReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so nothing is created
        // just to be cancelled.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (broadcast != null) {
            ((AlarmManager) context.getSystemService("alarm")).cancel(broadcast);
            broadcast.cancel();
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Setup may have been finished between scheduling and the alarm firing, so the flag is
        // checked again here.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify_setup_bbm_done", false)) {
            Logger.verbose("NotifyBbmSetupReceiver.onReceive: setup was already done while waiting for alarm, nothing to do");
            return;
        }
        Alaskaki.getNotificationManager().postBbmSetup();
    }
}
