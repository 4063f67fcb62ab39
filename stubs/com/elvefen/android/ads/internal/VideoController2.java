// Stand-in for the Play services ads SDK's binder interface IVideoController (no registry serves it):
// an ad's video controller; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface VideoController2 extends IInterface {

    abstract class Stub extends Binder implements VideoController2 {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.client.IVideoController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VideoController2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VideoController2) {
                return (VideoController2) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements VideoController2 {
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
