// Stand-in for the Play services ads identifier client (no registry serves it): this device has no
// Play services, so no advertising id can be had.
package com.elvefen.android.gms.ads2.identifier;

import android.content.Context;

import com.elvefen.android.gms.common2.ConnectionResult;
import com.elvefen.android.gms.common2.GooglePlayServicesNotAvailableException;
import com.elvefen.android.gms.common2.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
