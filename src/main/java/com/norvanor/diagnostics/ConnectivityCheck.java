/*
 * Runs a one-off network diagnostic. The constructor requests the device's public IP, and
 * doInBackground starts two hostname lookups and two HTTPS HEAD requests, each on its own thread,
 * then schedules a report for 60 seconds later. Each probe's result is read at that moment whether
 * or not it finished, so an unfinished probe reports its default message.
 */
package com.norvanor.diagnostics;

import android.os.AsyncTask;

import com.bbm.ap.Platform;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public final class ConnectivityCheck extends AsyncTask<Object, Object, Object> {
    /**
     * Passed back unchanged to the listener with the results.
     */
    int mode;
    /**
     * Written from the IP callback and read by the report task, hence volatile; it keeps its
     * default text if the callback gives null or never arrives.
     */
    volatile String publicIp = "Device has no public IP";
    ConnectivityResultListener listener;

    @Override
    protected final Object doInBackground(Object[] objects) {
        HostnameResolver uciResolver = new HostnameResolver("resolver.service.example");
        uciResolver.resolveInBackground();

        HostnameResolver googleResolver = new HostnameResolver("www.google.com");
        googleResolver.resolveInBackground();

        final HttpsRequester goodsRequester = new HttpsRequester("https://store.service.example/goods/v3/virtualgoods?platform=android&country=ca&collectionId=services");
        goodsRequester.requestInBackground();

        final HttpsRequester iosRequester = new HttpsRequester("https://www.app.example/appinfo/ver/iOS.json");
        iosRequester.requestInBackground();

        // Collect all results once the 60 second request window has passed.
        new Timer().schedule(new ConnectivityReportTask(this, uciResolver, googleResolver, goodsRequester, iosRequester), TimeUnit.SECONDS.toMillis(60L));
        return null;
    }

    public ConnectivityCheck(int mode) {
        this.mode = mode;
        Platform.getPublicIp(new Platform.PublicIpCallback() {
            @Override
            public final void onComplete(String publicIp) {
                if (publicIp != null) {
                    ConnectivityCheck.this.publicIp = publicIp;
                }
            }
        });
    }
}
