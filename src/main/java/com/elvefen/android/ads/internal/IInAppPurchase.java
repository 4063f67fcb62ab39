package com.elvefen.android.ads.internal;

import android.os.IInterface;

/**
 * Binder view of one in-app purchase, held by InAppPurchaseWrapper.
 */
public interface IInAppPurchase extends IInterface {
}
