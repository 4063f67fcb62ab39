// Stand-in for the Play services ads SDK's binder interface IOnCustomClickListener (no registry serves it):
// told of clicks on custom template ads; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface NativeCustomTemplateAdClickListener extends IInterface {

    abstract class Stub extends Binder implements NativeCustomTemplateAdClickListener {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.formats.client.IOnCustomClickListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NativeCustomTemplateAdClickListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NativeCustomTemplateAdClickListener) {
                return (NativeCustomTemplateAdClickListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements NativeCustomTemplateAdClickListener {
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
