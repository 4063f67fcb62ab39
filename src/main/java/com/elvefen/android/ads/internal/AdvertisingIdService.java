package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes are getId 1, setAdTrackingEnabled 2, getIdByKey 3 and setIdOptOut 4. They do
 * not follow declaration order, so stub and proxy must be changed together.
 */
public interface AdvertisingIdService extends IInterface {
	String getId() throws RemoteException;

	String getIdByKey(String paramString) throws RemoteException;

	void setIdOptOut(String paramString, boolean paramBoolean) throws RemoteException;

	boolean setAdTrackingEnabled(boolean paramBoolean) throws RemoteException;

	abstract class AdvertisingIdServiceStub extends Binder implements AdvertisingIdService {
		/**
		 * Returns null for a null binder. A same-process binder registered under the descriptor
		 * comes back as the local object; any other binder is wrapped in a proxy.
		 */
		public static AdvertisingIdService asInterface(IBinder paramIBinder) {
			AdvertisingIdService localIAdvertisingIdService;
			if (paramIBinder == null) {
				localIAdvertisingIdService = null;
			} else {
				IInterface localIInterface = paramIBinder
						.queryLocalInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				if (localIInterface != null && (localIInterface instanceof AdvertisingIdService))
					localIAdvertisingIdService = (AdvertisingIdService) localIInterface;
				else
					localIAdvertisingIdService = new AdvertisingIdServiceProxy(paramIBinder);
			}
			return localIAdvertisingIdService;
		}

		public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3) throws RemoteException {
			switch (arg0) {
			default:
				return super.onTransact(arg0, arg1, arg2, arg3);
			case 1:
				arg1.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				String identifier = getId();
				arg2.writeNoException();
				arg2.writeString(identifier);
				return true;

			case 2:
				arg1.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				// Any nonzero int is read as true, and the result goes back as 1 or 0.
				boolean bool = setAdTrackingEnabled(arg1.readInt() != 0);
				arg2.writeNoException();
				arg2.writeInt(bool ? 1 : 0);
				return true;

			case 3:
				arg1.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				String str2 = getIdByKey(arg1.readString());
				arg2.writeNoException();
				arg2.writeString(str2);
				return true;

			case 4:
				arg1.enforceInterface("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				// The string is read before the int, the order the proxy writes them.
				String localString2 = arg1.readString();
				setIdOptOut(localString2, arg1.readInt() != 0);
				arg2.writeNoException();
				return true;

			// Descriptor query, answered without an interface token check.
			case IBinder.INTERFACE_TRANSACTION:
				arg2.writeString("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
				return true;

			}
		}

		private static final class AdvertisingIdServiceProxy implements AdvertisingIdService {
			private IBinder remote;

			AdvertisingIdServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			public final String getId() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
					String str3 = localParcel2.readString();

					return str3;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

			}

			public final String getIdByKey(String paramString) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					localParcel1.writeString(paramString);
					this.remote.transact(3, localParcel1, localParcel2, 0);
					localParcel2.readException();
					String str2 = localParcel2.readString();
					return str2;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

			}

			public final void setIdOptOut(String paramString, boolean paramBoolean) throws RemoteException {
				// Always 0, so false is sent as 0 and true as 1.
				int i = 0;
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					localParcel1.writeString(paramString);
					localParcel1.writeInt(paramBoolean ? 1 : i);
					this.remote.transact(4, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public final boolean setAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
				boolean b = false;
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.identifier.internal.IAdvertisingIdService");
					localParcel1.writeInt(paramBoolean ? 1 : 0);
					// Uses code 2 even though this method is declared last.
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					b = localParcel2.readInt() != 0;

					return b;

				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}

	}
}
