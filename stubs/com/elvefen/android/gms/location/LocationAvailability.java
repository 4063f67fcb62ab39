// Stand-in for Google Play services' LocationAvailability (no registry serves it).
package com.elvefen.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    public LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
