// Stand-in for Google Play services' Geofence (no registry serves it): a region known by its request id.
package com.elvefen.android.gms.location;

public interface Geofence {
    String getRequestId();
}
