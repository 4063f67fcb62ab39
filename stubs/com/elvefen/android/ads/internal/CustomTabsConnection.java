// Stand-in for the ads SDK's shrunk Custom Tabs connection (no registry serves it): when the browser's
// Custom Tabs service binds, hands its client and a new session to the CustomTabsHelper; clears them
// when it goes away.
package com.elvefen.android.ads.internal;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public final class CustomTabsConnection extends CustomTabsServiceConnection {
    private final WeakReference<CustomTabsHelper> helper;

    public CustomTabsConnection(CustomTabsHelper helper) {
        this.helper = new WeakReference<>(helper);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsHelper target = helper.get();
        if (target != null) {
            target.client = client;
            client.warmup(0L);
            target.session = client.newSession(null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsHelper target = helper.get();
        if (target != null) {
            target.client = null;
            target.session = null;
        }
    }
}
