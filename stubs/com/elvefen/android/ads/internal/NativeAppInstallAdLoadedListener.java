// Stand-in for the Play services ads SDK's binder interface IOnAppInstallAdLoadedListener (no registry serves it):
// told of loaded native app install ads; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface NativeAppInstallAdLoadedListener extends IInterface {

    abstract class Stub extends Binder implements NativeAppInstallAdLoadedListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.formats.client.IOnAppInstallAdLoadedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NativeAppInstallAdLoadedListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NativeAppInstallAdLoadedListener) {
                return (NativeAppInstallAdLoadedListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements NativeAppInstallAdLoadedListener {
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
