// Stand-in for the Play services clearcut binder interface IClearcutLoggerService (no registry serves it):
// the clearcut logging service; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ClearcutLoggerService extends IInterface {

    abstract class Stub extends Binder implements ClearcutLoggerService {
        static final String DESCRIPTOR = "com.elvefen.android.gms.clearcut.internal.IClearcutLoggerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ClearcutLoggerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ClearcutLoggerService) {
                return (ClearcutLoggerService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements ClearcutLoggerService {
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
