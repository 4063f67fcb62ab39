/*
 * Defines the Binder contract for the factory that builds a face detector from a wrapped context
 * and optional FaceDetectorOptions, with Stub for the serving side and Proxy for the calling side.
 * A Proxy call writes the descriptor token, the context binder, a presence flag and then the
 * options. Stub reads them in that order, calls create and sends back the detector's binder. The
 * Proxy wraps that binder with NativeFaceDetector.Stub.asInterface, and NativeFaceDetectorLoader
 * is the caller that reaches this factory.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface NativeFaceDetectorCreator extends IInterface {
    NativeFaceDetector create( IObjectWrapper context, FaceDetectorOptions options ) throws RemoteException;

    public abstract class Stub extends Binder implements NativeFaceDetectorCreator {
        /**
         * A binder from this process that already implements the interface is used directly, and
         * any other non-null binder is wrapped in a Proxy.
         */
        public static NativeFaceDetectorCreator asInterface( IBinder binder ) {
            NativeFaceDetectorCreator creator;
            if (binder == null) {
                creator = null;
            }
            else {
                IInterface local = binder.queryLocalInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator" );
                if (local == null || !(local instanceof NativeFaceDetectorCreator)) {
                    creator = new Proxy( binder );
                }
                else {
                    creator = (NativeFaceDetectorCreator)local;
                }
            }

            return creator;
        }

        @Override
        public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case 1: {
                    data.enforceInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator" );
                    // FaceDetectorOptions.CREATOR decodes the options only when the flag is
                    // nonzero, so a caller that passed null options also gets null here.
                    NativeFaceDetector detector = this.create( IObjectWrapper.Stub.asInterface( data.readStrongBinder() ), data.readInt() != 0 ? FaceDetectorOptions.CREATOR.createFromParcel( data ) : null );
                    reply.writeNoException();
                    // A null detector goes back as a null binder.
                    reply.writeStrongBinder( detector != null ? detector.asBinder() : null );
                    break;
                }
                // interface descriptor query
                case 1598968902: {
                    reply.writeString( "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator" );
                    break;
                }
                default: {
                    handled = super.onTransact( code, data, reply, flags );
                }
            }

            return handled;
        }

        private static final class Proxy implements NativeFaceDetectorCreator {
            private IBinder remote;

            Proxy( IBinder remote ) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final NativeFaceDetector create( IObjectWrapper context, FaceDetectorOptions options ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator" );
                    data.writeStrongBinder( context != null ? context.asBinder() : null );
                    if(options != null) {
                        data.writeInt( 1 );
                        options.writeToParcel( data, 0 );
                    }
                    else {
                        data.writeInt( 0 );
                    }

                    // Flag 0 makes this a blocking call that returns once create has run on the
                    // serving side.
                    this.remote.transact( 1, data, reply, 0 );
                    reply.readException();
                    // A null binder yields null, and a binder from this process yields the local
                    // detector object rather than a Proxy.
                    return NativeFaceDetector.Stub.asInterface( reply.readStrongBinder() );
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
