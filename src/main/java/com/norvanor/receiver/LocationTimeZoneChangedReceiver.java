/*
 * On its broadcast, passes isLocationVisible() to setShowLocationTimezone and then sends the
 * locale through the data model.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

public class LocationTimeZoneChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("onReceive", LocationTimeZoneChangedReceiver.class);
        Alaskaki.getDataModel().setShowLocationTimezone(Alaskaki.getDataModel().isLocationVisible());
        Alaskaki.getDataModel().sendLocale(context);
    }
}
