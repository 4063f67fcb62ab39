/*
 * Refreshes the stored network state on connectivity broadcasts.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.log.Logger;
import com.norvanor.util.NetworkUtils;

public class NetworkChangeMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("onReceive", NetworkChangeMonitor.class);
        // A null intent or an empty action also triggers the update, while any other named action
        // is ignored. compareTo returning 0 means the two strings are equal.
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || intent.getAction().compareTo("android.net.conn.CONNECTIVITY_CHANGE") == 0) {
            NetworkUtils.updateNetworkState(context, true);
        }
    }
}
