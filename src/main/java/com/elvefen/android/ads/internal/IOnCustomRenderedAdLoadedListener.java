/*
 * Defines a one-method Binder callback that delivers a loaded custom-rendered ad, using the same
 * Stub and Proxy split as ICustomRenderedAd. Transaction code 1 carries the ad as a strong binder.
 * The Stub turns it back into an ICustomRenderedAd through that interface's asInterface, so a
 * same-process ad is used directly and a remote one gets a Proxy.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnCustomRenderedAdLoadedListener extends IInterface {
  void onCustomRenderedAdLoaded(ICustomRenderedAd customRenderedAd) throws RemoteException;

  public abstract  class Stub extends Binder implements IOnCustomRenderedAdLoadedListener {

    public Stub(){
      this.attachInterface(this, "com.elvefen.android.gms.ads2.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
    }

    /**
     * A null binder gives null, and a listener registered in this process is returned directly;
     * any other binder gets a Proxy.
     */
    public static IOnCustomRenderedAdLoadedListener asInterface(IBinder binder){
      if (binder == null) return null;
      IInterface iInterface = binder.
          queryLocalInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
      if (iInterface != null && iInterface instanceof IOnCustomRenderedAdLoadedListener){
        return (IOnCustomRenderedAdLoadedListener) iInterface;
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
      switch (code){
        case INTERFACE_TRANSACTION:
          reply.writeString("com.elvefen.android.gms.ads2.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
          break;
        case 1:
          data.enforceInterface("com.elvefen.android.gms.ads2.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
          // A null binder gives a null ad, since ICustomRenderedAd.Stub.asInterface returns null
          // for it.
          onCustomRenderedAdLoaded(ICustomRenderedAd.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          break;
        default:
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }

    private static final class Proxy implements IOnCustomRenderedAdLoadedListener{

      private IBinder remote;

      Proxy(IBinder binder){
        this.remote = binder;
      }

      @Override
      public final void onCustomRenderedAdLoaded(ICustomRenderedAd customRenderedAd)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The split literal joins to the same descriptor the Stub enforces, and the two must
          // stay identical or every call fails the interface check.
          data.writeInterfaceToken(
              "com.elvefen.android.gms.ads2.internal.customrenderedad.client"
                  + ".IOnCustomRenderedAdLoadedListener");
          // The ad travels as its binder, so the receiver calls back into the sender's ad object;
          // a null ad is sent as a null binder.
          data.writeStrongBinder((customRenderedAd != null) ? customRenderedAd.asBinder() : null);
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final IBinder asBinder() {
        return remote;
      }
    }
  }

}
