/*
 * Binder contract for a purchase result with five calls: purchase data, the result Intent, a
 * result code, a success flag and finish. On the serving side, Stub receives each call, checks the
 * descriptor token and writes the reply. On the calling side, Proxy writes the same token, sends
 * the matching code and reads the reply in the same order. asInterface returns the in-process
 * object when the binder holds one and a Proxy otherwise, so callers use one type either way.
 * Codes 1 to 5 and each reply layout must stay identical on both sides.
 */
package com.elvefen.android.ads.internal;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppPurchaseResult extends IInterface {
	boolean isSuccessful() throws RemoteException;

	String getPurchaseData() throws RemoteException;

	Intent getIntent() throws RemoteException;

	int getResultCode() throws RemoteException;

	void finish() throws RemoteException;

	public static abstract class Stub extends Binder implements
			IInAppPurchaseResult {
		/**
		 * Registers this object under the descriptor so that queryLocalInterface in the same
		 * process finds it.
		 */
		public Stub() {
			attachInterface(this,
					"com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
		}

		/**
		 * A null binder gives null; the descriptor here must equal the one passed to
		 * attachInterface, or even local callers get a Proxy.
		 */
		public static IInAppPurchaseResult asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localIInterface = binder
					.queryLocalInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
			if ((localIInterface != null)
					&& ((localIInterface instanceof IInAppPurchaseResult))) {
				return (IInAppPurchaseResult) localIInterface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Unknown codes go to Binder's default handling; every known code except the
			// descriptor query checks the caller's token before acting.
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);

			// Answers with the descriptor string without checking a token.
			case 1598968902:
				reply.writeString("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				return true;

			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				String result = getPurchaseData();
				reply.writeNoException();
				reply.writeString(result);
				return true;

			case 2:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				Intent intent = getIntent();
				reply.writeNoException();
				// A leading int marks presence: 1 is followed by the Intent, 0 means null;
				// Proxy.getIntent reads the same flag.
				if (intent != null) {
					reply.writeInt(1);
					intent.writeToParcel(reply, 1);
					return true;
				}
				reply.writeInt(0);
				return true;

			case 3:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				int i2 = getResultCode();
				reply.writeNoException();
				reply.writeInt(i2);
				return true;

			case 4:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				boolean bool = isSuccessful();
				reply.writeNoException();
				// Booleans cross the wire as 1 or 0.
				reply.writeInt(bool ? 1 : 0);
				return true;

			case 5:
				data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
				// finish returns nothing, so the reply holds only the exception status.
				finish();
				reply.writeNoException();
				return true;

			}
		}

		private static final class Proxy implements IInAppPurchaseResult {
			private IBinder remote;

			Proxy(IBinder paramIBinder) {
				this.remote = paramIBinder;
			}

			@Override
			public final boolean isSuccessful() throws RemoteException {
				// Any nonzero int in the reply counts as success.
				boolean success = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
					remote.transact(4, data, reply, 0);
					// Rethrows any exception the serving side wrote, before a result is read.
					reply.readException();
					
					if (reply.readInt() != 0) 
						success = true;
					
					return success;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final String getPurchaseData() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
					remote.transact(1, data, reply, 0);
					reply.readException();
					String result = reply.readString();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final Intent getIntent() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
					remote.transact(2, data, reply, 0);
					reply.readException();

					Intent intent = null;
					if (reply.readInt() != 0) {
						// The Intent is unparcelled only when the flag is nonzero; a flag of 0
						// yields null.
						intent = Intent.CREATOR.createFromParcel(reply);
					}
					return intent;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getResultCode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
					remote.transact(3, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void finish() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseResult");
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
