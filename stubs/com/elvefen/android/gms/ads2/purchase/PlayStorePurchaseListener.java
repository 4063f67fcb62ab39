// Stand-in for the Play services ads purchase API's PlayStorePurchaseListener (no registry serves it): the app's listener says whether a purchase is valid.
package com.elvefen.android.gms.ads2.purchase;

public interface PlayStorePurchaseListener {
    boolean isValidPurchase();
}
