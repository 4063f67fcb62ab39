/*
 * Holds an IInAppPurchase behind the public InAppPurchase type, keeping only the reference.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.purchase.InAppPurchase;

@KeepAnnotation
public class InAppPurchaseWrapper implements InAppPurchase {

	private final IInAppPurchase purchase;

	public InAppPurchaseWrapper(IInAppPurchase purchase) {
		this.purchase = purchase;
	}
}
