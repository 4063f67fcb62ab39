/*
 * Defines both ends of a Binder IPC contract with four calls. Two fetch an identifier string,
 * either plain or by key, one records a string with an opt-out flag, and one sends a boolean and
 * gets a boolean back. The stub decodes codes 1 to 4 and calls the abstract methods. The proxy
 * writes the same codes and argument order to a remote binder and reads each result after the
 * exception header.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Codes are not in declaration order: getId 1, setAdTrackingEnabled 2, getIdByKey 3, setIdOptOut
 * 4. Stub and proxy must use the same mapping.
 */
public interface AdvertisingIdService extends IInterface {
	String getId() throws RemoteException;

	String getIdByKey(String key) throws RemoteException;

	void setIdOptOut(String paramString, boolean optOut) throws RemoteException;

	boolean setAdTrackingEnabled(boolean enabled) throws RemoteException;

	/**
	 * Concrete subclasses must implement the four methods and asBinder, which this abstract stub
	 * leaves undefined.
	 */
	abstract class AdvertisingIdServiceStub extends Binder implements AdvertisingIdService {
		/**
		 * Null gives null. An implementation found locally under the descriptor is returned
		 * directly, and any other binder is wrapped in the proxy.
		 */
		public static AdvertisingIdService asInterface(IBinder binder) {
			AdvertisingIdService service;
			if (binder == null) {
				service = null;
			} else {
				IInterface existing = binder
						.queryLocalInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				if (existing != null && (existing instanceof AdvertisingIdService))
					service = (AdvertisingIdService) existing;
				else
					service = new AdvertisingIdServiceProxy(binder);
			}
			return service;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				String identifier = getId();
				reply.writeNoException();
				reply.writeString(identifier);
				return true;

			case 2:
				data.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				// The boolean arrives as an int with nonzero meaning true, and the result goes
				// back as 1 or 0.
				boolean bool = setAdTrackingEnabled(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(bool ? 1 : 0);
				return true;

			case 3:
				data.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				String id = getIdByKey(data.readString());
				reply.writeNoException();
				reply.writeString(id);
				return true;

			case 4:
				data.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				// The string is read before the int, the order the proxy writes them.
				setIdOptOut(data.readString(), data.readInt() != 0);
				reply.writeNoException();
				return true;

			// Answers a descriptor query with the interface name.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				return true;

			}
		}

		/**
		 * Client side for remote binders; it holds only the binder and marshals each call in the
		 * pattern obtain, write, transact, readException, read, then recycle in finally.
		 */
		private static final class AdvertisingIdServiceProxy implements AdvertisingIdService {
			private IBinder remote;

			AdvertisingIdServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			public final String getId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			public final String getIdByKey(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					data.writeString(key);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			/**
			 * Sends no result back but still calls readException, so a remote failure is rethrown
			 * here.
			 */
			public final void setIdOptOut(String paramString, boolean optOut) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					data.writeString(paramString);
					data.writeInt(optOut ? 1 : 0);
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final boolean setAdTrackingEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					data.writeInt(enabled ? 1 : 0);
					// Code 2 rather than 4, because the codes follow the stub's switch and not
					// declaration order.
					this.remote.transact(2, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}

	}
}
