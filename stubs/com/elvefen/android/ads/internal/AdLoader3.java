// Stand-in for the ads SDK's shrunk ad loader contract (no registry serves it): the listener told of a
// rendered ad.
package com.elvefen.android.ads.internal;

public interface AdLoader3 {

    interface AdLoadListener {
        void onAdRendered(AdResponseParcel responseParcel);
    }
}
