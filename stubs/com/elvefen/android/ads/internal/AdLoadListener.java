// Stand-in for the Play services ads SDK's binder interface IAdListener (no registry serves it):
// the listener an AdManager tells of ad loads; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AdLoadListener extends IInterface {

    abstract class Stub extends Binder implements AdLoadListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.client.IAdListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdLoadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdLoadListener) {
                return (AdLoadListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements AdLoadListener {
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
