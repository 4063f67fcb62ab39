// Stand-in for the interactive media ads SDK (no registry serves it): plays the ads of one loaded response.
package com.elvefen.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();
}
