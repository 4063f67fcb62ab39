// Stand-in for the location-sharing SDK: the location mode the session runs in.
package com.briroto.android.core;

public class LocationSettings {
    private int mode;

    public int getMode() {
        return mode;
    }

}
