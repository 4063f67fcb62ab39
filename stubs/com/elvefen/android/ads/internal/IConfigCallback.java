// Stand-in for the Play services config binder interface IConfigCallbacks (no registry serves it):
// the callback the config service answers on; Stub and Proxy carry the binder.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IConfigCallback extends IInterface {

    abstract class CallbackStub extends Binder implements IConfigCallback {
        static final String DESCRIPTOR = "com.google.android.gms.config.internal.IConfigCallbacks";

        public CallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConfigCallback) {
                return (IConfigCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements IConfigCallback {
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
