/*
 * Defines a Binder interface with a single call that reports an ad click, plus a Stub that
 * receives it and a Proxy that sends it. A caller gets an AdClickListener from Stub.asInterface.
 * On a Proxy, onAdClicked writes the descriptor token and sends transaction code 1. The receiving
 * Stub checks that token before running its own onAdClicked.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AdClickListener extends IInterface
{
  public abstract void onAdClicked()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AdClickListener
  {
    public Stub()
    {
      attachInterface(this, "com.elvefen.android.gms.ads2.internal.client.IAdClickListener");
    }

    public static AdClickListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A binder owned by this process returns its attached Stub, which is used directly. Any
      // other binder, including one whose local interface is a different type, is wrapped in a
      // Proxy.
      IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdClickListener");
      if ((existing != null) && ((existing instanceof AdClickListener)))
        return (AdClickListener)existing;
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
        reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdClickListener");
        return true;
      // Code 1 has an empty case, so control leaves the switch and runs the steps below. Every
      // other code has already returned inside the switch.
      case 1:
      }
      data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdClickListener");
      onAdClicked();
      reply.writeNoException();
      return true;
    }

    private static final class Proxy
      implements AdClickListener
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
      public final void onAdClicked()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdClickListener");
          // Flags 0 makes this call wait for the reply. readException then rethrows any exception
          // recorded in the reply in place of the no-exception marker.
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
