// Stand-in for the interactive media ads SDK (no registry serves it): tells that an ads response was loaded.
package com.elvefen.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
