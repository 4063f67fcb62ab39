// Stand-in for the Play services ads SDK's binder interface IAdMetadataListener (no registry serves it):
// the listener told of ad metadata and closing; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AdCloseListener extends IInterface {

    abstract class Stub extends Binder implements AdCloseListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.client.IAdMetadataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdCloseListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdCloseListener) {
                return (AdCloseListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements AdCloseListener {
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
