// Stand-in for Google Play services' location callback binder (no registry serves it): the local side
// that the location service reports results and availability to.
package com.elvefen.android.gms.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface LocationCallbackBinder extends IInterface {
    void onLocationResult(LocationResult result);

    void onLocationAvailability(LocationAvailability availability);

    abstract class Stub extends Binder implements LocationCallbackBinder {
        public Stub() {
            attachInterface(this, "com.google.android.gms.location.ILocationCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
