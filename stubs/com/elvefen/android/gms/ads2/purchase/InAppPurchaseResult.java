// Stand-in for the Play services ads purchase API's InAppPurchaseResult (no registry serves it): a type only, no member is called.
package com.elvefen.android.gms.ads2.purchase;

public interface InAppPurchaseResult {
}
