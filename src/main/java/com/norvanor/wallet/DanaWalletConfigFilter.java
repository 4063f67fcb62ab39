package com.norvanor.wallet;

import com.norvanor.store.dataobjects.WebAppLocation;

import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Keeps the services whose id is not among the ids excluded for the wallet's whitelisted users.
 */
public final class DanaWalletConfigFilter implements Predicate<WebAppLocation> {
    private final List<String> excludedIds;

    public DanaWalletConfigFilter(DanaWalletConfig config, List<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    @Override
    public boolean test(WebAppLocation location) {
        return !excludedIds.contains(location.app.getItemId());
    }
}
