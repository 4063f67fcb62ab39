// Stand-in for Google Play services' LocationCallback (no registry serves it): told of location results
// and of changes in availability.
package com.elvefen.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
