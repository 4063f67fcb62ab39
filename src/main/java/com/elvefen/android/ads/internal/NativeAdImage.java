/*
 * Exposes a native ad image across Binder. Callers get a Stub's local object through asInterface
 * or, for a binder in another process, a Proxy. Each Proxy getter writes the interface token,
 * sends its code with a blocking transact, checks the exception marker and reads one result, which
 * the Stub's onTransact writes after the marker in the same order.
 */
package com.elvefen.android.ads.internal;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

/**
 * Binder view of one native ad image: its drawable (wrapped), its uri and its scale. Codes are
 * 1 drawable, 2 uri and 3 scale; Stub and Proxy must agree on them.
 */
public interface NativeAdImage extends IInterface {
  /**
   * Stub and Proxy both use this token, so attachInterface, queryLocalInterface and
   * enforceInterface all match.
   */
  String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.formats.client.INativeAdImage";

  IObjectWrapper getDrawableWrapper() throws RemoteException;

  Uri getUri() throws RemoteException;

  double getScale() throws RemoteException;

  public static abstract class Stub extends Binder implements NativeAdImage {
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static NativeAdImage asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof NativeAdImage) {
        return (NativeAdImage) local;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case 1:
          data.enforceInterface(DESCRIPTOR);
          IObjectWrapper wrapper = getDrawableWrapper();
          reply.writeNoException();
          // A null wrapper is sent as a null binder, so the reply always holds one binder slot.
          reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          return true;
        case 2:
          data.enforceInterface(DESCRIPTOR);
          Uri uri = getUri();
          reply.writeNoException();
          // The int 1 or 0 tells the Proxy whether a Uri follows; the Proxy turns 0 into null
          // without reading further.
          if (uri != null) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value written into a reply.
            uri.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        case 3:
          data.enforceInterface(DESCRIPTOR);
          double scale = getScale();
          reply.writeNoException();
          reply.writeDouble(scale);
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy implements NativeAdImage {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public IObjectWrapper getDrawableWrapper() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(1, data, reply, 0);
          // readException must come before the result is read, because the Stub writes the
          // exception marker first.
          reply.readException();
          return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public Uri getUri() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(2, data, reply, 0);
          reply.readException();
          // Example: a reply holding 0 returns null at once, while 1 is followed by the Uri that
          // Uri.CREATOR reads back.
          return reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public double getScale() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(3, data, reply, 0);
          reply.readException();
          // The double is read straight after the marker with no presence flag, since a primitive
          // scale cannot be null.
          return reply.readDouble();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
