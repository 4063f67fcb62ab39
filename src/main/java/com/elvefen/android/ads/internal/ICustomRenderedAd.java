/*
 * Defines the Binder contract for a custom-rendered ad. A Stub unpacks incoming transactions onto
 * local methods, and a Proxy packs calls into Parcels for a remote object. Both sides must agree
 * on the descriptor string and on the codes: 1 getId, 2 getDescription, 3 attachView, 4
 * recordImpression, 5 recordClick. Every Proxy call is synchronous with flags 0 and writes the
 * interface token first, which the Stub checks before reading arguments.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface ICustomRenderedAd extends IInterface {

  String getId() throws RemoteException;

  void attachView(IObjectWrapper view) throws RemoteException;

  String getDescription() throws RemoteException;

  void recordImpression() throws RemoteException;

  void recordClick() throws RemoteException;

  public abstract class Stub extends Binder implements ICustomRenderedAd{


    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process, so they skip Parcel marshalling.
      this.attachInterface(this, "com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
    }

    /**
     * Returns null for a null binder and the local object itself when one is registered under the
     * descriptor; any other binder is wrapped in a Proxy that marshals each call.
     */
    public static ICustomRenderedAd asInterface(IBinder binder){
      if (binder == null) return null;
      IInterface iInterface = binder.
          queryLocalInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
      if (iInterface != null && iInterface instanceof ICustomRenderedAd){
        return (ICustomRenderedAd) iInterface;
      }
      return new Proxy(binder);
    }


    @Override
    public IBinder asBinder(){
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {

      // Returning true marks the code as handled; unknown codes fall through to Binder's default
      // handling.
      switch (code){
        // INTERFACE_TRANSACTION asks for the descriptor and is answered without an interface token
        // check.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          break;
        case 1:
          // enforceInterface throws a SecurityException when the caller's token does not match
          // this descriptor, so a mismatched caller fails before any method runs.
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          String id = getId();
          // writeNoException must come before the result, because the Proxy calls readException
          // before readString.
          reply.writeNoException();
          reply.writeString(id);
          break;
        case 2:
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          String description = getDescription();
          reply.writeNoException();
          reply.writeString(description);
          break;
        case 3:
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          // The view arrives as a strong binder and is turned back into an IObjectWrapper before
          // attachView is called.
          attachView(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          break;
        case 4:
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          recordImpression();
          reply.writeNoException();
          break;
        case 5:
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          recordClick();
          reply.writeNoException();
          break;
        default:
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }

    /**
     * Runs on the calling side and turns each method into a blocking transact on the remote
     * binder, using the code that the Stub expects for that method.
     */
    private static final class Proxy implements ICustomRenderedAd{

      private IBinder remote;

      Proxy(IBinder binder){
        this.remote = binder;
      }


      @Override
      public final String getId() throws RemoteException {

        // Both Parcels come from the pool and are returned in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");

          remote.transact(1, data, reply, 0);
          // readException rethrows any exception the remote side wrote and moves past the
          // no-exception marker, so readString then reads the result.
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void attachView(IObjectWrapper view) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          // A null view is sent as a null binder.
          data.writeStrongBinder(view != null ? view.asBinder() : null);
          remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Returns the remote binder rather than this, so passing the proxy onward hands over the
       * original remote object.
       */
      @Override
      public final IBinder asBinder(){
        return remote;
      }

      @Override
      public final String getDescription() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          remote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void recordImpression() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          remote.transact(4, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void recordClick() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.customrenderedad.client.ICustomRenderedAd");
          remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
