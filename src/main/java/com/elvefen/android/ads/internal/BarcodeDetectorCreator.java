/*
 * Defines the Binder contract for a factory that takes a wrapped context and optional barcode
 * options and returns a barcode detector binder, along with both ends of the call. Stub, on the
 * serving side, receives transaction 1, unpacks the arguments and hands them to create. Proxy, on
 * the calling side, packs the same arguments in the same order and turns the returned binder back
 * into a NativeBarcodeDetector. asInterface chooses between the in-process object and a Proxy. The
 * descriptor token that Proxy writes must equal the one Stub enforces, or the call is rejected.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface BarcodeDetectorCreator extends IInterface {
    NativeBarcodeDetector create( IObjectWrapper context, BarcodeDetectorOptions options ) throws RemoteException;

    public abstract class Stub extends Binder implements BarcodeDetectorCreator {
        /**
         * Returns null for a null binder. If the binder lives in this process and already
         * implements the interface, the object itself is returned and calls skip parceling;
         * otherwise every call goes through a new Proxy.
         */
        public static BarcodeDetectorCreator asInterface( IBinder binder ) {
            BarcodeDetectorCreator creator;
            if (binder == null) {
                creator = null;
            }
            else {
                IInterface local = binder.queryLocalInterface( "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator" );
                if (local == null || !(local instanceof BarcodeDetectorCreator)) {
                    creator = new Proxy( binder );
                }
                else {
                    creator = (BarcodeDetectorCreator)local;
                }
            }

            return creator;
        }

        @Override
        public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case 1: {
                    data.enforceInterface( "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator" );
                    // Arguments are read in the order Proxy writes them: the context binder first,
                    // then an int flag that is nonzero only when an options object follows. A zero
                    // flag passes null options to create.
                    NativeBarcodeDetector detector = this.create( IObjectWrapper.Stub.asInterface( data.readStrongBinder() ), data.readInt() != 0 ? BarcodeDetectorOptions.CREATOR.createFromParcel( data ) : null );
                    reply.writeNoException();
                    // A null detector is sent back as a null binder, which the caller's
                    // asInterface turns into null.
                    reply.writeStrongBinder( detector != null ? detector.asBinder() : null );
                    break;
                }
                // interface descriptor query
                case 1598968902: {
                    reply.writeString( "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator" );
                    break;
                }
                default: {
                    handled = super.onTransact( code, data, reply, flags );
                }
            }

            return handled;
        }

        private static final class Proxy implements BarcodeDetectorCreator {
            private IBinder remote;

            Proxy( IBinder remote ) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final NativeBarcodeDetector create( IObjectWrapper context, BarcodeDetectorOptions options ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetectorCreator" );
                    data.writeStrongBinder( context != null ? context.asBinder() : null );
                    if(options != null) {
                        data.writeInt( 1 );
                        options.writeToParcel( data, 0 );
                    }
                    else {
                        data.writeInt( 0 );
                    }

                    // Flags 0 makes this a blocking call, and readException rethrows any failure
                    // the serving side reported before the result binder is read.
                    this.remote.transact( 1, data, reply, 0 );
                    reply.readException();
                    return NativeBarcodeDetector.Stub.asInterface( reply.readStrongBinder() );
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
