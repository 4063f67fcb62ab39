// Stand-in for the interactive media ads SDK (no registry serves it): a loader that reaches no ad server: every request ends in a "no fill" error.
package com.elvefen.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class NoFillAdsLoader implements AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    @Override
    public void requestAds(AdsRequest request) {
        AdErrorEvent event = new AdErrorEvent(new AdError("No fill for " + request.getAdTagUrl()));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
    }

    @Override
    public void contentComplete() {
    }
}
