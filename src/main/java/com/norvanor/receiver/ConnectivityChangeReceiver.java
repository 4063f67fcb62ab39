/*
 * Starts the service on connectivity broadcasts, at most once per 15 seconds in each process.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.BbmService;
import com.norvanor.log.Logger;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static long lastServiceStart = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive", ConnectivityChangeReceiver.class);

        // 1000 * 15 is 15000 ms. After a start at time t, a broadcast at t + 10 s is ignored and
        // one at t + 16 s starts the service again. lastServiceStart begins at 0, so the first
        // broadcast always starts it.
        if ((lastServiceStart + 1000 * 15) < System.currentTimeMillis()) {
            // start the service class intent for BBM
            Intent songService = new Intent(context, BbmService.class);
            songService.putExtra("com.norvanor.BBMService.mock_service", Alaskaki.getMockService());
            context.startService(songService);
            lastServiceStart = System.currentTimeMillis();
        }
    }
}
