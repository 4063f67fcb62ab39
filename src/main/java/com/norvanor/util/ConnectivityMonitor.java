/*
 * Tracks Wi-Fi connectivity in an observable value. Once registered, a broadcast receiver updates
 * connectedState on every connectivity change, and isConnected reads it. register and unregister
 * are meant to be paired, and a repeated call of either does nothing because of the registered
 * flag.
 */
package com.norvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;

public final class ConnectivityMonitor {

    final Context context;
    private boolean registered;
    final MutableValue<Boolean> connectedState;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)ConnectivityMonitor.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Only the Wi-Fi network counts; a device connected through mobile data alone still
            // yields false.
            final boolean isConnected = (mWifi != null && mWifi.isConnected());
            connectedState.setValue(isConnected ? Boolean.TRUE : Boolean.FALSE);
        }
    };

    public ConnectivityMonitor(final Context context) {
        this.context = context;
        this.connectedState = new MutableValue<Boolean>(false);
    }

    public boolean isConnected() throws ObservableException {
        // The value starts false, and this also falls back to false if it holds nothing.
        return this.connectedState.hasValue() ? this.connectedState.getValue() : false;
    }

    public void register() {
        if (!this.registered) {
            this.registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.registerReceiver(this.connectivityReceiver, intentFilter);
        }
    }

    public void unregister() {
        if (this.registered) {
            this.registered = false;
            this.context.unregisterReceiver(this.connectivityReceiver);
        }
    }
}
