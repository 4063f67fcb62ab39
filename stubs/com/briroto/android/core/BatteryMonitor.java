// Stand-in for the location-sharing SDK: whether the battery is good enough to share.
package com.briroto.android.core;

public class BatteryMonitor extends EventSource {
    private boolean batteryOk = true;

    public boolean isBatteryOk() {
        return batteryOk;
    }

}
