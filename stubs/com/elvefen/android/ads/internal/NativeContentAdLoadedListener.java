// Stand-in for the Play services ads SDK's binder interface IOnContentAdLoadedListener (no registry serves it):
// told of loaded native content ads; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface NativeContentAdLoadedListener extends IInterface {

    abstract class Stub extends Binder implements NativeContentAdLoadedListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.formats.client.IOnContentAdLoadedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NativeContentAdLoadedListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NativeContentAdLoadedListener) {
                return (NativeContentAdLoadedListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements NativeContentAdLoadedListener {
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
