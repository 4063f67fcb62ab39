/*
 * Carries an in-app purchase notice across Binder: asInterface hands out the local Stub when the
 * binder lives in this process, or else a Proxy that sends the purchase's binder under code 1 and
 * waits for the reply.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder-facing listener told of each in-app purchase.
 */
public interface IInAppPurchaseListener extends IInterface {
	void onInAppPurchase(IInAppPurchase purchase) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppPurchaseListener {
		public Stub() {
			attachInterface(this, "com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseListener");
		}

		public static IInAppPurchaseListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseListener");
			// instanceof is false for a null local interface, so a binder from another process
			// falls through to a new Proxy.
			if (local instanceof IInAppPurchaseListener) {
				return (IInAppPurchaseListener) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static final class Proxy implements IInAppPurchaseListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onInAppPurchase(IInAppPurchase purchase) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseListener");
					// A null purchase goes as a null binder, which keeps the parcel layout the
					// same in both cases.
					data.writeStrongBinder(purchase != null ? purchase.asBinder() : null);
					// Flags 0 blocks until the receiver returns; readException then rethrows a
					// failure raised on that side.
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}
		}
	}
}
