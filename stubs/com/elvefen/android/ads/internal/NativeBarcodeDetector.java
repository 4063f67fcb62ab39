// Stand-in for the Play services vision binder interface INativeBarcodeDetector (no registry serves it):
// a remote barcode detector; Stub and Proxy carry the binder, no calls are made on it here.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface NativeBarcodeDetector extends IInterface {

    abstract class Stub extends Binder implements NativeBarcodeDetector {
        static final String DESCRIPTOR = "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NativeBarcodeDetector asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NativeBarcodeDetector) {
                return (NativeBarcodeDetector) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements NativeBarcodeDetector {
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
