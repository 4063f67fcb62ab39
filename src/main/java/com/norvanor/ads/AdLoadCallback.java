/*
 * Receives an ad load outcome: an integer error code or the loaded banner wrapper.
 */
package com.norvanor.ads;

import com.norvanor.util.AdMobBannerWrapper;

public interface AdLoadCallback {
    void onError(int i);

    void onLoaded(AdMobBannerWrapper adMobBannerWrapper);
}
