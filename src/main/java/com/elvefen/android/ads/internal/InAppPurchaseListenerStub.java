/*
 * Serving-side IInAppPurchaseListener that holds a public InAppPurchaseListener; each
 * onInAppPurchase call builds an InAppPurchaseWrapper around the incoming IInAppPurchase.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.purchase.InAppPurchaseListener;

@KeepAnnotation
public final class InAppPurchaseListenerStub extends
		IInAppPurchaseListener.Stub {
	private final InAppPurchaseListener listener;

	public InAppPurchaseListenerStub(InAppPurchaseListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onInAppPurchase(IInAppPurchase purchase) {
		new InAppPurchaseWrapper(purchase);
	}
}
