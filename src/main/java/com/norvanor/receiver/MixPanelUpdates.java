/*
 * Sends the daily event through the EventTracker when its broadcast arrives.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.NetworkUtils;

public class MixPanelUpdates extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("onReceive", MixPanelUpdates.class);
        final EventTracker eventTracker = Alaskaki.getEventTracker();
        // With the remote flag on, the daily event is dropped while there is no network
        // connection; with the flag off, the event is sent without checking.
        if (RemoteConfig.getInstance().getBoolean("enable_network_checking_in_mixpanel_update")) {
            Logger.debug("Mixpanel:start network testing before sending mixpanel update");
            // Connectivity is checked against the application context rather than the broadcast's
            // context.
            if (!NetworkUtils.isNetworkConnected(Alaskaki.getInstance().getApplicationContext())) {
                Logger.debug("Mixpanel:Phone has no network connection. drop the mixpanel update");
                return;
            }
            eventTracker.sendDailyEvent(context);
        } else {
            eventTracker.sendDailyEvent(context);
        }
    }
}
