// Stand-in for Google Play services' LocationServices (no registry serves it): without Play services
// the fused provider knows no location and reports none.
package com.elvefen.android.gms.location;

import android.location.Location;

import com.elvefen.android.gms.common.api.Api;
import com.elvefen.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        FusedLocationProviderApi() {
        }

        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        }

        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            return client.isConnected() ? new LocationAvailability(false) : null;
        }
    }
}
