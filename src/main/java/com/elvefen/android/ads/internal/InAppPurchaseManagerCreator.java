/*
 * Binder contract with one call that sends a wrapped object and receives a binder back. Proxy
 * writes the token and the wrapper's binder, sends code 1 and reads the returned binder. Stub
 * reads the binder and rewraps it through IObjectWrapper.ObjectWrapperStub.asInterface. It then
 * calls createPurchaseManager and writes the result. Stub neither attaches a descriptor in a
 * constructor nor implements asBinder, so a concrete subclass must supply asBinder.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

public interface InAppPurchaseManagerCreator extends IInterface {
	IBinder createPurchaseManager(IObjectWrapper paramIObjectWrapper)
			throws RemoteException;
	
	public static abstract class Stub extends Binder implements
			InAppPurchaseManagerCreator {
		/**
		 * A null binder gives null; otherwise the result is the local object if registered under
		 * this descriptor, or a Proxy.
		 */
		public static InAppPurchaseManagerCreator asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface localIInterface = obj
					.queryLocalInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManagerCreator");
			if ((localIInterface != null)
					&& ((localIInterface instanceof InAppPurchaseManagerCreator))) {
				return (InAppPurchaseManagerCreator) localIInterface;
			} else {
				return new Proxy(obj);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);

			case 1598968902:
				reply.writeString("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManagerCreator");
				return true;

			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManagerCreator");
				IBinder binder = createPurchaseManager(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				// The binder is written as returned, so a null result reaches the caller as null.
				reply.writeStrongBinder(binder);
				return true;

			}
		}

		private static final class Proxy implements InAppPurchaseManagerCreator {
			private IBinder remote;

			Proxy(IBinder paramIBinder) {
				this.remote = paramIBinder;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final IBinder createPurchaseManager(IObjectWrapper obj)
					throws RemoteException {
				Parcel parcel1 = Parcel.obtain();
				Parcel parcel2 = Parcel.obtain();
				try {
					parcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManagerCreator");
					// A null wrapper is sent as a null binder.
					IBinder objBinder = null;
					if (obj != null) {
						objBinder = obj.asBinder();
					}
					parcel1.writeStrongBinder(objBinder);

					this.remote.transact(1, parcel1, parcel2, 0);
					parcel2.readException();
					// The caller receives the raw binder and must adapt it itself, as
					// InAppPurchaseManagerCreatorClient does with
					// InAppPurchaseManager.Stub.asInterface.
					IBinder result = parcel2.readStrongBinder();
					return result;
				} finally {
					parcel2.recycle();
					parcel1.recycle();
				}
			}

		}
	}
}
