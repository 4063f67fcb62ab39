/*
 * Defines a Binder interface for reading typed flag values by key, with a default and a source
 * int, plus an init call that passes a wrapped object. Stub is the service side: asInterface
 * returns the local object when caller and service share a process and otherwise wraps the binder
 * in Proxy. Proxy marshals each call into a Parcel under a transaction code. onTransact decodes
 * codes 1 to 5 in the same field order, so Proxy writers and Stub readers must change together.
 * Booleans travel as ints, where nonzero means true.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface FlagProvider extends IInterface {
    abstract class Stub extends Binder implements FlagProvider {
        /**
         * A null binder gives null rather than a Proxy.
         */
        public static FlagProvider asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // queryLocalInterface finds the object registered by the Stub constructor only within
            // the same process; otherwise it returns null and a Proxy wraps the binder.
            IInterface existing = iBinder.queryLocalInterface("com.elvefen.android.gms.flags.IFlagProvider");
            return (existing == null || !(existing instanceof FlagProvider)) ? new Proxy(iBinder) : (FlagProvider) existing;
        }

        /**
         * Each case first checks the interface token Proxy wrote, so a parcel for another
         * interface raises SecurityException before any field is read; arguments are then read in
         * the order Proxy wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.elvefen.android.gms.flags.IFlagProvider");
                    init(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.elvefen.android.gms.flags.IFlagProvider");
                    // Java evaluates arguments left to right, so the reads match the write order
                    // of key, default, then source.
                    boolean booleanFlagValue = getBooleanFlagValue(data.readString(), data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(booleanFlagValue ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.elvefen.android.gms.flags.IFlagProvider");
                    int intFlagValue = getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intFlagValue);
                    return true;
                case 4:
                    data.enforceInterface("com.elvefen.android.gms.flags.IFlagProvider");
                    long longFlagValue = getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(longFlagValue);
                    return true;
                case 5:
                    data.enforceInterface("com.elvefen.android.gms.flags.IFlagProvider");
                    String stringFlagValue = getStringFlagValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(stringFlagValue);
                    return true;
                // This is IBinder.INTERFACE_TRANSACTION; it answers a descriptor query with the
                // interface name.
                case 1598968902:
                    reply.writeString("com.elvefen.android.gms.flags.IFlagProvider");
                    return true;
                default:
                    // Other codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements FlagProvider {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException {
                // Starts as true and becomes false only when the reply int is 0, which matches the
                // Stub writing 1 or 0.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeInt(defaultValue ? 1 : 0);
                    data.writeInt(source);
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows any exception the remote side wrote instead of writeNoException,
                    // before the result is read.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeInt(defaultValue);
                    data.writeInt(source);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as getIntFlagValue except that the default and the result are 64-bit
             * longs.
             */
            public final long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeLong(defaultValue);
                    data.writeInt(source);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Parcel strings may be null, so a null default or result crosses the binder as null.
             */
            public final String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.flags.IFlagProvider");
                    data.writeString(key);
                    data.writeString(defaultValue);
                    data.writeInt(source);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void init(IObjectWrapper iObjectWrapper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.flags.IFlagProvider");
                    // A null wrapper is sent as a null binder.
                    data.writeStrongBinder(iObjectWrapper != null ? iObjectWrapper.asBinder() : null);
                    // Transaction 1 returns no value; the reply is read only to surface a remote
                    // exception.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so asInterface in the same process
            // returns it directly instead of a Proxy.
            attachInterface(this, "com.elvefen.android.gms.flags.IFlagProvider");
        }

        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Across processes defaultValue arrives as an int, 1 or 0, and source is passed on unchanged
     * after it.
     */
    boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException;

    int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException;

    long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException;

    String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException;

    void init(IObjectWrapper iObjectWrapper) throws RemoteException;
}
