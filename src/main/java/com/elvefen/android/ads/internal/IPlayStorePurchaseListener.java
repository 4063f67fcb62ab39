/*
 * Binder contract with two calls. checkPurchase sends a string and gets a boolean back.
 * setResultCallback passes an IInAppPurchaseResult binder to the other side. Stub dispatches codes
 * 1 and 2 after a token check, and Proxy writes the token and arguments in the order Stub reads
 * them. asInterface returns the local object when the binder holds one and a Proxy otherwise.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayStorePurchaseListener extends IInterface {

	void setResultCallback(IInAppPurchaseResult paramIInAppPurchaseResult) throws RemoteException;

	boolean checkPurchase(String sku) throws RemoteException;

	public static abstract class Stub extends Binder implements IPlayStorePurchaseListener {
		public Stub() {
			attachInterface(this,
					"com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
		}

		public static IPlayStorePurchaseListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localIInterface = binder
					.queryLocalInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
			if ((localIInterface != null)
					&& ((localIInterface instanceof IPlayStorePurchaseListener))) {
				return (IPlayStorePurchaseListener) localIInterface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);

			// Replies with the descriptor string and skips the token check.
			case 1598968902:
				reply.writeString("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
				return true;

			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
				boolean result = checkPurchase(data.readString());
				reply.writeNoException();
				// The boolean result travels as 1 or 0.
				reply.writeInt(result ? 1 : 0);
				return true;

			case 2:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
				// The received binder is turned back into an IInAppPurchaseResult, local or
				// proxied; a null binder gives a null callback.
				setResultCallback(IInAppPurchaseResult.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;

			}
		}

		private static final class Proxy implements IPlayStorePurchaseListener {
			private IBinder remote;

			Proxy(IBinder paramIBinder) {
				this.remote = paramIBinder;
			}

			@Override
			public final void setResultCallback(IInAppPurchaseResult result) throws RemoteException {
				Parcel parcel1 = Parcel.obtain();
				Parcel parcel2 = Parcel.obtain();
				try {
					parcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
					// A null callback is sent as a null binder, which Stub turns back into null.
					IBinder binder = null;
					if (result != null)
						binder = result.asBinder();
					
					parcel1.writeStrongBinder(binder);
					
					remote.transact(2, parcel1, parcel2, 0);
					parcel2.readException();
				} finally {
					parcel2.recycle();
					parcel1.recycle();
				}
			}

			@Override
			public final boolean checkPurchase(String String) throws RemoteException {
				// Starts as true, so any nonzero reply int means true and only 0 gives false.
				boolean success = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IPlayStorePurchaseListener");
					data.writeString(String);
					remote.transact(1, data, reply, 0);
					reply.readException();
					
					if (reply.readInt() == 0) 
						success = false;
					
					return success;
				} finally {
					// Both parcels are recycled whether or not the call throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}
		}
	}
}
