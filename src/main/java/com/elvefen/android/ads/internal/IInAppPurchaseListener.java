package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
