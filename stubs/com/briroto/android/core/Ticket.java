// Stand-in for the location-sharing SDK: one grant of a share to recipients, counting those who see the location and those who keep it.
package com.briroto.android.core;

public class Ticket {
    private final int locationCount;
    private final int foreverCount;

    public Ticket(int locationCount, int foreverCount) {
        this.locationCount = locationCount;
        this.foreverCount = foreverCount;
    }

    public int getLocationCount() {
        return locationCount;
    }

    public int getForeverCount() {
        return foreverCount;
    }
}
