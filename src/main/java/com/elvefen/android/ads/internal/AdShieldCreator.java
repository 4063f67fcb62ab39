/*
 * Defines both ends of a Binder IPC contract with two factory calls. Each call sends a string and
 * a wrapped object and receives a raw IBinder, which the caller must turn into a concrete
 * interface itself. The stub dispatches codes 1 and 2 to the abstract methods, and the proxy sends
 * the same codes with the same argument order to a remote binder.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface AdShieldCreator extends IInterface {
	IBinder createAdShield(String paramString, IObjectWrapper context) throws RemoteException;

	IBinder createAdShieldView(String paramString, IObjectWrapper context) throws RemoteException;

	/**
	 * Concrete subclasses supply both factory methods and asBinder, which this abstract stub does
	 * not define.
	 */
	abstract class AdShieldCreatorStub extends Binder implements AdShieldCreator {
		/**
		 * Null gives null. A local implementation is returned as is, and any other binder is
		 * wrapped in the proxy.
		 */
		public static AdShieldCreator asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
			if ((existing != null) && ((existing instanceof AdShieldCreator))) {
				return (AdShieldCreator) existing;
			}
			return new AdShieldCreatorProxy(binder);
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				// The string is read before the binder, the order in which the proxy writes them.
				IBinder adShield = createAdShield(data.readString(), IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				// The result is written as a raw binder, so a null result reaches the caller as
				// null.
				reply.writeStrongBinder(adShield);
				return true;

			case 2:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				IBinder adShieldView = createAdShieldView(data.readString(), IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeStrongBinder(adShieldView);
				return true;

			// The literal equals IBinder.INTERFACE_TRANSACTION and answers descriptor queries with
			// the interface name.
			case 1598968902:
				reply.writeString("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
				return true;
			}
		}

		private static final class AdShieldCreatorProxy implements AdShieldCreator {
			private IBinder remote;
			AdShieldCreatorProxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder createAdShield(String arg0, IObjectWrapper context) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
					data.writeString(arg0);
					data.writeStrongBinder(context != null ? context.asBinder() : null);

					this.remote.transact(1, data, reply, 0);
					reply.readException();
					// The binder is returned unwrapped; converting it to a usable interface is
					// left to the caller.
					return reply.readStrongBinder();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final IBinder createAdShieldView(String arg0, IObjectWrapper context) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldCreator");
					data.writeString(arg0);
					data.writeStrongBinder(context != null ? context.asBinder() : null);
					// Code 2 must match the createAdShieldView case in the stub's switch.
					this.remote.transact(2, data, reply, 0);
					reply.readException();
					return reply.readStrongBinder();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
