// Stand-in for the Play services location binder interface ILocationListener (no registry serves it):
// the binder a location listener is reached through; Stub and Proxy carry the binder.
package com.elvefen.android.gms.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ILocationListener extends IInterface {

    abstract class Stub extends Binder implements ILocationListener {
        static final String DESCRIPTOR = "com.google.android.gms.location.ILocationListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationListener) {
                return (ILocationListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements ILocationListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
