/*
 * Defines a Binder interface with one call, which returns an ad loader builder as a plain IBinder.
 * The call takes a wrapped object, a string, an AdOptionsParcel and an int. The Proxy writes these
 * in that order under transaction code 1 and reads back the returned binder. The Stub's onTransact
 * reads them in the same order, calls createAdLoaderBuilder, and writes the resulting binder into
 * the reply.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public abstract interface IAdLoaderBuilderCreator extends IInterface
{
  public abstract IBinder createAdLoaderBuilder(IObjectWrapper wrapper, String value, AdOptionsParcel adOptions, int number)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAdLoaderBuilderCreator
  {
    public static IAdLoaderBuilderCreator asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A binder in this process whose attached interface is this type is returned as it is; any
      // other binder gets a Proxy.
      IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilderCreator");
      if ((existing != null) && ((existing instanceof IAdLoaderBuilderCreator)))
        return (IAdLoaderBuilderCreator)existing;
      return new Proxy(binder);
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
        reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilderCreator");
        return true;
      // Code 1 falls out of the switch into the create steps below.
      case 1:
      }
      data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilderCreator");
      // Java evaluates arguments left to right, so the four reads happen in the order the Proxy
      // wrote them: wrapper binder, string, options binder, int.
      IBinder builder = createAdLoaderBuilder(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()), data.readString(), AdOptionsParcel.Stub.asInterface(data.readStrongBinder()), data.readInt());
      reply.writeNoException();
      reply.writeStrongBinder(builder);
      return true;
    }

    private static final class Proxy
      implements IAdLoaderBuilderCreator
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
      public final IBinder createAdLoaderBuilder(IObjectWrapper wrapper, String value, AdOptionsParcel adOptions, int number)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilderCreator");
          data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          data.writeString(value);
          data.writeStrongBinder(adOptions != null ? adOptions.asBinder() : null);
          data.writeInt(number);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // The builder is returned as a plain IBinder, possibly null, and is not wrapped in any
          // interface.
          IBinder builder = reply.readStrongBinder();
          return builder;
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
