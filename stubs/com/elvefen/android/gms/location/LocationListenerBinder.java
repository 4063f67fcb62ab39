// Stand-in for Google Play services' location listener binder (no registry serves it): the local side
// that the location service reports locations to.
package com.elvefen.android.gms.location;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface LocationListenerBinder extends IInterface {
    void onLocationChanged(Location location);

    abstract class Stub extends Binder implements LocationListenerBinder {
        public Stub() {
            attachInterface(this, "com.google.android.gms.location.ILocationListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
