// Stand-in for the Play services ads purchase API's InAppPurchaseListener (no registry serves it): a type only, no member is called.
package com.elvefen.android.gms.ads2.purchase;

public interface InAppPurchaseListener {
}
