// Stand-in for the location-sharing SDK: whether the device is offline.
package com.briroto.android.core;

public class NetworkMonitor extends EventSource {
    private boolean offline;

    public boolean isOffline() {
        return offline;
    }

}
