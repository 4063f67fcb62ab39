/*
 * RxJava predicate that lets a WebAppLocation through only when its app's item id is not in the
 * excluded list, as judged by the list's contains.
 */
package com.norvanor.wallet;

import com.norvanor.store.dataobjects.WebAppLocation;

import java.util.List;

public final class PromoFilter implements io.reactivex.functions.Predicate {
    final DanaWalletConfig config;
    final List excludedIds;

    public PromoFilter(DanaWalletConfig danaWalletConfig, List list) {
        this.config = danaWalletConfig;
        this.excludedIds = list;
    }

    @Override
    public final boolean test(Object obj) throws Exception {
        // Any other element type fails here with a ClassCastException.
        WebAppLocation webAppLocation = (WebAppLocation) obj;
        return !this.excludedIds.contains(webAppLocation.app.getItemId());
    }
}
