// Stand-in for the Play services ads SDK's binder interface IAdRequestService (no registry serves it):
// the ad request service; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAdRequestService extends IInterface {

    abstract class AdRequestServiceStub extends Binder implements IAdRequestService {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.request.IAdRequestService";

        public AdRequestServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdRequestService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAdRequestService) {
                return (IAdRequestService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements IAdRequestService {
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
