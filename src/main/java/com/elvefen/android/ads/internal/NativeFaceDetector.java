/*
 * Defines the Binder contract of a face detector with three calls, along with both ends of it.
 * detect returns the faces found in a wrapped frame, isEnabled answers a yes-or-no query for an
 * int value, and stop ends the detector. Stub, on the serving side, maps transaction codes 1, 2
 * and 3 to those methods, and Proxy, on the calling side, writes the same codes and arguments. The
 * order in which each side writes and reads the parcel is the protocol, so any change on one side
 * must be mirrored on the other.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface NativeFaceDetector extends IInterface {
    boolean isEnabled( int value ) throws RemoteException;

    Face[] detect( IObjectWrapper frame, FrameMetadata metadata ) throws RemoteException;

    void stop() throws RemoteException;

    public abstract class Stub extends Binder implements NativeFaceDetector {
        /**
         * Returns null for a null binder and the local implementation when the binder lives in
         * this process. Otherwise it returns a Proxy that parcels every call.
         */
        public static NativeFaceDetector asInterface( IBinder binder ) {
            NativeFaceDetector detector;
            if (binder == null) {
                detector = null;
            }
            else {
                IInterface local = binder.queryLocalInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                if (local == null || !(local instanceof NativeFaceDetector)) {
                    detector = new Proxy( binder );
                }
                else {
                    detector = (NativeFaceDetector)local;
                }
            }

            return detector;
        }

        @Override
        public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case 1: {
                    // enforceInterface rejects a parcel whose leading token differs from this
                    // descriptor, which Proxy always writes first.
                    data.enforceInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    // The frame travels as a binder. The metadata follows only when the int flag
                    // before it is nonzero, and a zero flag passes null metadata.
                    Face[] faces = this.detect( IObjectWrapper.Stub.asInterface( data.readStrongBinder() ), data.readInt() != 0 ? FrameMetadata.CREATOR.createFromParcel( data ) : null );
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A null array is written
                    // with length -1, so the caller reads it back as null.
                    reply.writeTypedArray( faces, 1 );
                    break;
                }
                case 2: {
                    data.enforceInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    boolean enabled = this.isEnabled( data.readInt() );
                    reply.writeNoException();
                    // Booleans cross the binder as an int, 1 for true and 0 for false, and Proxy
                    // treats any nonzero value as true.
                    reply.writeInt( enabled ? 1 : 0 );
                    break;
                }
                case 3: {
                    data.enforceInterface( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    this.stop();
                    reply.writeNoException();
                    break;
                }
                // interface descriptor query
                case 1598968902: {
                    reply.writeString( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    break;
                }
                default: {
                    handled = super.onTransact( code, data, reply, flags );
                }
            }

            return handled;
        }

        private static final class Proxy implements NativeFaceDetector {
            private IBinder remote;

            Proxy( IBinder remote ) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final Face[] detect( IObjectWrapper frame, FrameMetadata metadata ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    data.writeStrongBinder( frame != null ? frame.asBinder() : null );
                    if(metadata != null) {
                        data.writeInt( 1 );
                        metadata.writeToParcel( data, 0 );
                    }
                    else {
                        data.writeInt( 0 );
                    }

                    // Flag 0 makes the call block until the serving side replies, and
                    // readException rethrows a reported failure before the array is read.
                    this.remote.transact( 1, data, reply, 0 );
                    reply.readException();
                    // Rebuilds each element with Face.CREATOR. The result is null when the serving
                    // side sent a null array.
                    return reply.createTypedArray( Face.CREATOR );
                }
                finally {
                    // Both parcels come from the Parcel pool and go back to it even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isEnabled( int value ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    data.writeInt( value );
                    this.remote.transact( 2, data, reply, 0 );
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( "com.google.android.gms.vision.face.internal.client.INativeFaceDetector" );
                    // No arguments follow the token, and the otherwise empty reply still carries
                    // the exception marker read next.
                    this.remote.transact( 3, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
