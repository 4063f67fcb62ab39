package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

/**
 * Factory interface. Both methods return a raw IBinder, which the caller must wrap with the
 * matching asInterface.
 */
public interface AdShieldCreator extends IInterface {
	IBinder createAdShield(String paramString, IObjectWrapper context) throws RemoteException;

	IBinder createAdShieldView(String paramString, IObjectWrapper context) throws RemoteException;

	abstract class AdShieldCreatorStub extends Binder implements AdShieldCreator {
		/**
		 * Returns null for a null binder. For a binder in the same process it returns the local
		 * object; otherwise it returns a proxy.
		 */
		public static AdShieldCreator asInterface(IBinder paramBinder) {
			if (paramBinder == null) {
				return null;
			}
			IInterface localIInterface = paramBinder.queryLocalInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
			if ((localIInterface != null) && ((localIInterface instanceof AdShieldCreator))) {
				return (AdShieldCreator) localIInterface;
			}
			return new AdShieldCreatorProxy(paramBinder);
		}

		/**
		 * Codes 1 and 2 both read the string first and the wrapper second, the order the proxy
		 * writes them.
		 */
		public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
			case 1:
				paramParcel1.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				IBinder localIObjectWrapper2 = createAdShield(paramParcel1.readString(), IObjectWrapper.ObjectWrapperStub.asInterface(paramParcel1.readStrongBinder()));

				paramParcel2.writeNoException();
				// The binder is written unwrapped, and null is passed through as null.
				paramParcel2.writeStrongBinder(localIObjectWrapper2);
				return true;

			case 2:
				paramParcel1.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				IBinder localIObjectWrapper1 = createAdShieldView(paramParcel1.readString(), IObjectWrapper.ObjectWrapperStub.asInterface(paramParcel1.readStrongBinder()));
				paramParcel2.writeNoException();
				paramParcel2.writeStrongBinder(localIObjectWrapper1);
				return true;

			// This value is IBinder.INTERFACE_TRANSACTION; the reply holds the descriptor.
			case 1598968902:
				paramParcel2.writeString("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				return true;
			}
		}

		private static final class AdShieldCreatorProxy implements AdShieldCreator {
			private IBinder remote;
			AdShieldCreatorProxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder createAdShield(String arg0, IObjectWrapper context) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
					localParcel1.writeString(arg0);
					localParcel1.writeStrongBinder(context != null ? context.asBinder() : null);

					// Must match case 1 in onTransact; flags 0 blocks until the reply arrives.
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// The binder is returned as is, with no wrapping into an interface.
					IBinder localIBinder = localParcel2.readStrongBinder();

					return localIBinder;

				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final IBinder createAdShieldView(String arg0, IObjectWrapper context) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
					localParcel1.writeString(arg0);
					localParcel1.writeStrongBinder(context != null ? context.asBinder() : null);
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					IBinder localIBinder = localParcel2.readStrongBinder();

					return localIBinder;

				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}
		}
	}
}
