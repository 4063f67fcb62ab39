/*
 * Defines the Binder interface for configuring an ad loader: a client registers listener callbacks
 * and options, then fetches the IAdLoader. The Proxy turns each method call into a Parcel holding
 * the descriptor token and the arguments under a fixed transaction code. The Stub's onTransact
 * decodes the same layout in the same order and calls the implementation. Listener arguments cross
 * as binders and are rebuilt on the receiving side through each listener type's Stub.asInterface.
 * Codes run from 1 to 7 and must match between Proxy and Stub.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AdLoaderBuilder extends IInterface
{
  public abstract IAdLoader getAdLoader()
    throws RemoteException;

  public abstract void setAdListener(IAdListener listener)
    throws RemoteException;

  public abstract void setAdMetadataListener(AdCloseListener listener)
    throws RemoteException;

  public abstract void setNativeAdOptions(LocationParcel options)
    throws RemoteException;

  public abstract void setNativeAdLoadedListener(NativeAppInstallAdLoadedListener listener)
    throws RemoteException;

  public abstract void setContentAdLoadedListener(NativeContentAdLoadedListener listener)
    throws RemoteException;

  public abstract void addCustomNativeAdListener(String templateId, NativeCustomTemplateAdLoadedListener loadedListener, NativeCustomTemplateAdClickListener clickListener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AdLoaderBuilder
  {
    public Stub()
    {
      attachInterface(this, "com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
    }

    public static AdLoaderBuilder asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A binder in this process hands back its attached Stub directly; any other binder is
      // wrapped in a Proxy.
      IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
      if ((existing != null) && ((existing instanceof AdLoaderBuilder)))
        return (AdLoaderBuilder)existing;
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
        reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        return true;
      case 1:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        // A null loader is sent as a null binder, which IAdLoader.Stub.asInterface on the Proxy
        // side turns back into null.
        IAdLoader adLoader = getAdLoader();
        reply.writeNoException();
        reply.writeStrongBinder(adLoader != null ? adLoader.asBinder() : null);
        return true;
      case 2:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        // A null binder from the sender becomes a null listener here, because asInterface returns
        // null for a null binder.
        setAdListener(IAdListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        setAdMetadataListener(AdCloseListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        // The leading int is a presence flag written by the Proxy. 0 means the options are null;
        // any other value means a LocationParcel follows, and its CREATOR reads it.
        LocationParcel options = data.readInt() != 0 ? LocationParcel.CREATOR.createFromParcel(data) : null;
        setNativeAdOptions(options);
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        setNativeAdLoadedListener(NativeAppInstallAdLoadedListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
        setContentAdLoadedListener(NativeContentAdLoadedListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Code 5 has no body, so it falls out of the switch into the custom listener steps below.
      // Every other code returned inside the switch.
      case 5:
      }
      data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
      // These three reads must stay in the order the Proxy writes them: template id string, then
      // loaded listener binder, then click listener binder.
      String templateId = data.readString();
      NativeCustomTemplateAdLoadedListener loadedListener = NativeCustomTemplateAdLoadedListener.Stub.asInterface(data.readStrongBinder());
      NativeCustomTemplateAdClickListener clickListener = NativeCustomTemplateAdClickListener.Stub.asInterface(data.readStrongBinder());
      addCustomNativeAdListener(templateId, loadedListener, clickListener);
      reply.writeNoException();
      return true;
    }

    private static final class Proxy
      implements AdLoaderBuilder
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public final void addCustomNativeAdListener(String templateId, NativeCustomTemplateAdLoadedListener loadedListener, NativeCustomTemplateAdClickListener clickListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          data.writeString(templateId);
          // Null listeners are written as null binders, so the receiving side gets null back from
          // asInterface.
          data.writeStrongBinder(loadedListener != null ? loadedListener.asBinder() : null);
          data.writeStrongBinder(clickListener != null ? clickListener.asBinder() : null);
          // With flags 0, transact blocks until the Stub replies. readException then rethrows
          // anything the Stub side recorded in place of writeNoException.
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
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
      public final IAdLoader getAdLoader()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // The reply carries the loader as a binder. asInterface gives null for a null binder,
          // the local object for an in-process loader, or otherwise a new IAdLoader Proxy.
          IAdLoader adLoader = IAdLoader.Stub.asInterface(reply.readStrongBinder());
          return adLoader;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setAdListener(IAdListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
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
      public final void setAdMetadataListener(AdCloseListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(7, data, reply, 0);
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
      public final void setNativeAdOptions(LocationParcel options)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          // The flag 1 is written before the fields so the Stub's readInt check knows to parse a
          // LocationParcel. Null options send only 0.
          if (options != null)
          {
            data.writeInt(1);
            options.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(6, data, reply, 0);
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
      public final void setNativeAdLoadedListener(NativeAppInstallAdLoadedListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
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
      public final void setContentAdLoadedListener(NativeContentAdLoadedListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdLoaderBuilder");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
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
    }
  }
}
