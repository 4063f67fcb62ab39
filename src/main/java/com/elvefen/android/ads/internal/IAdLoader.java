/*
 * Defines the Binder interface of an ad loader with three calls: start a load from an
 * AdRequestParcel, report the mediation adapter class name, and report whether a load is in
 * progress. The Proxy writes the descriptor token and any argument, sends transaction code 1, 2 or
 * 3, and decodes the reply. The Stub's onTransact decodes the request in the same layout, calls
 * the implementation, and writes the result after writeNoException.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAdLoader extends IInterface
{
  public abstract String getMediationAdapterClassName()
    throws RemoteException;

  public abstract void loadAd(AdRequestParcel request)
    throws RemoteException;

  public abstract boolean isLoading()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAdLoader
  {
    public Stub()
    {
      attachInterface(this, "com.elvefen.android.gms.ads2.internal.client.IAdLoader");
    }

    public static IAdLoader asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
      if ((existing != null) && ((existing instanceof IAdLoader)))
        return (IAdLoader)existing;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case 1598968902:
        reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
        return true;
      case 1:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
        // A leading 0 means the Proxy sent a null request. Otherwise the request fields follow,
        // and AdRequestParcel.CREATOR reads them.
        AdRequestParcel request = data.readInt() != 0 ? AdRequestParcel.CREATOR.createFromParcel(data) : null;
        loadAd(request);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
        String className = getMediationAdapterClassName();
        reply.writeNoException();
        // The name comes after the no-exception marker, which is why the Proxy reads it only after
        // readException. A null name is written as a null string.
        reply.writeString(className);
        return true;
      // Code 3 falls out of the switch into the isLoading steps below.
      case 3:
      }
      data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
      boolean loading = isLoading();
      reply.writeNoException();
      // The boolean crosses as an int: 1 for true, 0 for false.
      reply.writeInt(loading ? 1 : 0);
      return true;
    }

    private static final class Proxy
      implements IAdLoader
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public final String getMediationAdapterClassName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          String className = reply.readString();
          return className;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final boolean isLoading()
        throws RemoteException
      {
        boolean loading = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          // Any nonzero int counts as loading, so 1 from the Stub becomes true and 0 leaves the
          // false default in place.
          int result = reply.readInt();
          if (result != 0)
            loading = true;
          return loading;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void loadAd(AdRequestParcel request)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoader");
          if (request != null)
          {
            // Flag 1 tells the Stub that a request follows; a null request is sent as flag 0
            // alone.
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
