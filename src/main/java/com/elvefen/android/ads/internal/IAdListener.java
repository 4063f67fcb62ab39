/*
 * Defines the Binder callback interface that reports ad lifecycle events: closed, failed to load
 * with an int code, left the application, opened, and loaded. Each Proxy method writes the
 * descriptor token, plus the error code for a failure, and sends a blocking transaction. The code,
 * 1 through 5, selects the event. The Stub's onTransact checks the token and calls the matching
 * method on the implementation. Stub.asInterface returns either the local Stub or a Proxy, so
 * callers use the same interface in both cases.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAdListener extends IInterface
{
  public abstract void onAdClosed()
    throws RemoteException;

  public abstract void onAdFailedToLoad(int errorCode)
    throws RemoteException;

  public abstract void onAdLeftApplication()
    throws RemoteException;

  public abstract void onAdOpened()
    throws RemoteException;

  public abstract void onAdLoaded()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAdListener
  {
    public Stub()
    {
      attachInterface(this, "com.elvefen.android.gms.ads2.internal.client.IAdListener");
    }

    public static IAdListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // An object is used directly only if its attached interface is an IAdListener; anything else
      // is wrapped in a Proxy.
      IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
      if ((existing != null) && ((existing instanceof IAdListener)))
        return (IAdListener)existing;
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
      // Replies with the descriptor only; no listener method runs for this code.
      case 1598968902:
        reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdListener");
        return true;
      case 1:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
        onAdClosed();
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
        // Reads the one int the Proxy wrote after the token and passes it through unchanged, so 3
        // arrives as onAdFailedToLoad(3).
        onAdFailedToLoad(data.readInt());
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
        onAdLeftApplication();
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
        onAdOpened();
        reply.writeNoException();
        return true;
      // Code 5 has an empty case and falls out of the switch, so the steps below handle
      // onAdLoaded. All other codes returned earlier.
      case 5:
      }
      data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdListener");
      onAdLoaded();
      reply.writeNoException();
      return true;
    }

    private static final class Proxy
      implements IAdListener
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final void onAdClosed()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdListener");
          this.remote.transact(1, data, reply, 0);
          // Each Proxy method waits for the reply and rethrows through readException any exception
          // recorded in it, so a failure reported by the receiver reaches the caller as an
          // exception.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when the call throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onAdFailedToLoad(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdListener");
          // The error code is the only argument and goes after the token, which matches the
          // readInt on the Stub side.
          data.writeInt(errorCode);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onAdLeftApplication()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdListener");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onAdOpened()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdListener");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onAdLoaded()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdListener");
          this.remote.transact(5, data, reply, 0);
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
