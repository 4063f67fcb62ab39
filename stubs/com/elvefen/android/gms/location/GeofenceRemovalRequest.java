// Stand-in for Google Play services' geofence removal request (no registry serves it): remove the
// geofences of a PendingIntent, or those with the given request ids.
package com.elvefen.android.gms.location;

import android.app.PendingIntent;

import java.util.Collections;
import java.util.List;

public final class GeofenceRemovalRequest {
    public final PendingIntent pendingIntent;
    public final List<String> requestIds;

    private GeofenceRemovalRequest(PendingIntent pendingIntent, List<String> requestIds) {
        this.pendingIntent = pendingIntent;
        this.requestIds = requestIds;
    }

    public static GeofenceRemovalRequest forPendingIntent(PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new NullPointerException("PendingIntent can not be null.");
        }
        return new GeofenceRemovalRequest(pendingIntent, null);
    }

    public static GeofenceRemovalRequest forRequestIds(List<String> requestIds) {
        if (requestIds == null || requestIds.isEmpty()) {
            throw new IllegalArgumentException("Geofence request ids can't be null nor empty.");
        }
        return new GeofenceRemovalRequest(null, Collections.unmodifiableList(requestIds));
    }
}
