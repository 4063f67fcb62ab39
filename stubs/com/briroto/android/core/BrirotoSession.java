// Stand-in for the location-sharing SDK: a running session with its shares, monitors and settings; its time is the device clock.
package com.briroto.android.core;

public class BrirotoSession extends EventSource {
    private final BrirotoCollection collection = new BrirotoCollection();
    private final NetworkMonitor networkMonitor = new NetworkMonitor();
    private final BatteryMonitor batteryMonitor = new BatteryMonitor();
    private final LocationSettings locationSettings = new LocationSettings();
    private boolean paused;

    public BrirotoCollection getBrirotoCollection() {
        return collection;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public BatteryMonitor getBatteryMonitor() {
        return batteryMonitor;
    }

    public LocationSettings getLocationSettings() {
        return locationSettings;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

    public boolean isPaused() {
        return paused;
    }

}
