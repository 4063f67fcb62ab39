// Stand-in for Play services' location client, as geofencing calls see it (no registry serves it):
// the connected client that adds and removes geofences for an API call.
package com.elvefen.android.ads.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.elvefen.android.gms.common.api.Api;
import com.elvefen.android.gms.location.GeofenceRemovalRequest;
import com.elvefen.android.gms.location.GeofencingRequest;
import com.elvefen.android.gms.location.LocationServices;

public interface GeofencingService extends Api.Client {
    void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, LocationServices.ApiCall call)
            throws RemoteException;

    void applyGeofenceOperation(GeofenceRemovalRequest request, LocationServices.ApiCall call) throws RemoteException;
}
