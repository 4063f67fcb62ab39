// Stand-in for the Play services location binder interface IStatusCallback (no registry serves it):
// the callback a location call answers its status on; Stub and Proxy carry the binder.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface StatusCallback extends IInterface {

    abstract class Stub extends Binder implements StatusCallback {
        static final String DESCRIPTOR = "com.google.android.gms.common.api.internal.IStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static StatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof StatusCallback) {
                return (StatusCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements StatusCallback {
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
