/*
 * Defines a Binder interface with five calls, each sending an optional callback plus string, list
 * or parcelable arguments to another process. Stub.Proxy runs on the calling side: it marshals the
 * arguments in a fixed order, sends them with a numbered transaction code and rethrows any
 * exception from the reply. Stub.onTransact runs on the receiving side, unmarshals in the same
 * order and then calls the abstract method a subclass provides. asInterface chooses between a
 * local object and a Proxy, so callers need not know which side they hold.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IConfigService extends IInterface
{
    /**
     * Concrete services extend Stub and implement the five methods; onTransact turns each incoming
     * code into one of those calls.
     */
    static abstract class Stub extends Binder
            implements IConfigService
    {
        /**
         * Wraps a remote IBinder. Each method obtains two parcels, writes the interface descriptor
         * first and then the arguments, transacts, and checks the reply for an exception.
         */
        private static final class Proxy
                implements IConfigService
        {

            @Override
            public final void setConfigUpdate(IConfigCallback callback, ConfigEntry configEntry)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.config.internal.IConfigService");
                    IBinder callbackIBinder;
                    // A null callback is written as a null binder instead of failing.
                    if (callback != null)
                        callbackIBinder = callback.asBinder();
                    else
                        callbackIBinder = null;
                    data.writeStrongBinder(callbackIBinder);
                    // A leading 1 or 0 tells the receiver whether a ConfigEntry follows; case 8 of
                    // onTransact reads that int before building the entry.
                    if (configEntry != null)
                    {
                        data.writeInt(1);
                        configEntry.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 8 must match the onTransact case that calls setConfigUpdate.
                    remote.transact(8, data, reply, 0);
                    // Rethrows an exception recorded by the receiver, so a remote failure reaches
                    // the caller as an exception instead of a silent return.
                    reply.readException();
                }
                finally
                {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setValueWithFilter(IConfigCallback callback, String key,
                                                 ConfigProperty configProperty, String filter)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.config.internal.IConfigService");
                    IBinder callbackIBinder;
                    if (callback != null)
                        callbackIBinder = callback.asBinder();
                    else
                        callbackIBinder = null;
                    data.writeStrongBinder(callbackIBinder);
                    data.writeString(key);
                    // For a null property only 0 is written, so the stream is token, binder, key,
                    // 0, filter. The receiver reads 0, uses null and then reads the filter as the
                    // next string.
                    if (configProperty != null)
                    {
                        data.writeInt(1);
                        configProperty.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    data.writeString(filter);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setValue(IConfigCallback callback, String key, String value)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.config.internal.IConfigService");
                    IBinder callbackIBinder;
                    if (callback != null)
                        callbackIBinder = callback.asBinder();
                    else
                        callbackIBinder = null;
                    data.writeStrongBinder(callbackIBinder);
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setValues(IConfigCallback callback, String key, List values)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.config.internal.IConfigService");
                    IBinder callbackIBinder;
                    if (callback != null)
                        callbackIBinder = callback.asBinder();
                    else
                        callbackIBinder = null;
                    data.writeStrongBinder(callbackIBinder);
                    data.writeString(key);
                    // writeList here and the receiver's readArrayList must agree on element types;
                    // the receiver resolves classes with the Stub's class loader.
                    data.writeList(values);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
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
                // Returns the wrapped binder, so passing this proxy on sends the same remote
                // object.
                return remote;
            }

            @Override
            public final void deleteValue(IConfigCallback callback, String key, String value)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.config.internal.IConfigService");
                    IBinder callbackIBinder;
                    if (callback != null)
                        callbackIBinder = callback.asBinder();
                    else
                        callbackIBinder = null;
                    data.writeStrongBinder(callbackIBinder);
                    data.writeString(key);
                    data.writeString(value);
                    // Code 5 is the deleteValue case in onTransact, which reads the two strings
                    // back in the order key, value.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder remote;

            Proxy(IBinder iBinder)
            {
                remote = iBinder;
            }
        }


        public static IConfigService asInterface(IBinder iBinder)
        {
            // A null binder gives a null service instead of a proxy.
            if (iBinder == null)
            {
                return null;
            } else
            {
                // If the binder lives in this process and implements the interface, it is returned
                // directly so calls skip parcel marshalling; otherwise a Proxy wraps it.
                IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.config.internal.IConfigService");
                if (iInterface != null && (iInterface instanceof IConfigService))
                    return (IConfigService) iInterface;
                else
                    return new Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    // Unknown codes fall back to Binder's handling.
                    return super.onTransact(code, data, reply, flags);

                // For this code, the interface descriptor is written back without checking a token
                // from the caller.
                case 1598968902:
                    reply.writeString("com.google.android.gms.config.internal.IConfigService");
                    return true;

                case 4: // '\004'
                    // enforceInterface checks that the caller wrote the same descriptor first,
                    // matching the Proxy's writeInterfaceToken.
                    data.enforceInterface("com.google.android.gms.config.internal.IConfigService");
                    // Arguments are read in the order the Proxy wrote them. Java evaluates call
                    // arguments left to right, so the first readString is the key and the second
                    // is the value.
                    setValue(IConfigCallback.CallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    // writeNoException marks success, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;

                case 5: // '\005'
                    data.enforceInterface("com.google.android.gms.config.internal.IConfigService");
                    deleteValue(IConfigCallback.CallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;

                case 6: // '\006'
                    data.enforceInterface("com.google.android.gms.config.internal.IConfigService");
                    setValues(IConfigCallback.CallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readArrayList(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;

                case 7: // '\007'
                    data.enforceInterface("com.google.android.gms.config.internal.IConfigService");
                    // The presence int decides whether a ConfigProperty is built from the
                    // following bytes; 0 yields null, and reading moves straight to the filter
                    // string.
                    setValueWithFilter(IConfigCallback.CallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readInt() == 0 ? null : ConfigProperty.CREATOR.createFromParcel(data), data.readString());
                    reply.writeNoException();
                    return true;

                case 8: // '\b'
                    data.enforceInterface("com.google.android.gms.config.internal.IConfigService");
                    setConfigUpdate(IConfigCallback.CallbackStub.asInterface(data.readStrongBinder()), data.readInt() == 0 ? null : ConfigEntry.CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    return true;
            }
        }
    }


    /**
     * Each abstract method below is one transaction code: setValue 4, deleteValue 5, setValues 6,
     * setValueWithFilter 7, setConfigUpdate 8.
     */
    public abstract void setConfigUpdate(IConfigCallback iConfigCallback, ConfigEntry configEntry)
            throws RemoteException;

    public abstract void setValueWithFilter(IConfigCallback iConfigCallback, String key, ConfigProperty configProperty, String filter)
            throws RemoteException;

    public abstract void setValue(IConfigCallback iConfigCallback, String key, String value)
            throws RemoteException;

    public abstract void setValues(IConfigCallback iConfigCallback, String key, List values)
            throws RemoteException;

    public abstract void deleteValue(IConfigCallback iConfigCallback, String key, String value)
            throws RemoteException;
}
