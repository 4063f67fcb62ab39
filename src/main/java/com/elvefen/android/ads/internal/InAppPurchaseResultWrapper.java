/*
 * Holds an IInAppPurchaseResult behind the public InAppPurchaseResult type, keeping only the
 * reference.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.purchase.InAppPurchaseResult;

@KeepAnnotation
public class InAppPurchaseResultWrapper implements InAppPurchaseResult {

	private final IInAppPurchaseResult result;

	public InAppPurchaseResultWrapper(IInAppPurchaseResult result) {
		this.result = result;
	}
}
