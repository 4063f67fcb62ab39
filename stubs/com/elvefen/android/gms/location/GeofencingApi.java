// Stand-in for Google Play services' GeofencingApi (no registry serves it): adding and removing
// geofences through a GoogleApiClient.
package com.elvefen.android.gms.location;

import android.app.PendingIntent;

import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common.api.PendingResult;
import com.elvefen.android.gms.common.api.Status;

import java.util.List;

public interface GeofencingApi {
    PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);

    @Deprecated
    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds);
}
