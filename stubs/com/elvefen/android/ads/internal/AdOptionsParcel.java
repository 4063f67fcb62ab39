// Stand-in for the Play services ads SDK's binder interface IAdapterCreator (no registry serves it):
// the mediation adapter creator handed to the remote ad builders; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AdOptionsParcel extends IInterface {

    abstract class Stub extends Binder implements AdOptionsParcel {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.mediation.client.IAdapterCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdOptionsParcel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdOptionsParcel) {
                return (AdOptionsParcel) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements AdOptionsParcel {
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
