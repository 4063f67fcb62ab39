package com.norvanor.util;

/**
 * Ad wrappers hold implementations weakly, so callers must keep their own reference.
 */
public interface AdLoadListener {
    /**
     * Called when an ad is loaded.
     */
    public void onAdLoaded(Ad ad);

    /**
     * Called when an ad fails to load. The error is the ordinal of the ad network's status code.
     */
    public void onAdFailed(int adError);

}
