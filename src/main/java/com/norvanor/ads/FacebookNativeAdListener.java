/*
 * Bridges one Facebook native ad request to ClientAdLoader. It keeps the requested ad, plus the
 * expanded flag and slot index that later decide whether the cover image is preloaded. A load for
 * the requested ad creates a FacebookAdRecord, registers it in pendingAds and starts
 * loadFacebookImages, which ends in onLoaded or handleError. An error clears the loader's Facebook
 * ad list and goes through onError.
 */
package com.norvanor.ads;

import com.norvanor.Alaskaki;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;

final class FacebookNativeAdListener implements com.facebook.ads.AdListener {
    final ClientAdLoader loader;
    final String publisherId;
    final com.facebook.ads.NativeAd facebookAd;
    final boolean expanded;
    final int slotIndex;

    FacebookNativeAdListener(ClientAdLoader loader, String publisherId, com.facebook.ads.NativeAd facebookAd, boolean expanded, int slotIndex) {
        this.loader = loader;
        this.publisherId = publisherId;
        this.facebookAd = facebookAd;
        this.expanded = expanded;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
        // Only error code 1203 also sets the event tracker's flag; every error still reaches
        // onError below.
        if (error.getErrorCode() == 1203) {
            // Mark Facebook ads as not available
            EventTracker eventTracker = Alaskaki.getEventTracker();
            eventTracker.adFacebookNotAvailable = true;
            Logger.info("Mixpanel Updated " + EventTracker.EventProperty.AdFacebookNotAvailable + " to " + eventTracker.adFacebookNotAvailable);
        }

        loader.facebookAds.clear();
        loader.onError(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public final void onAdLoaded(com.facebook.ads.Ad ad) {
        Logger.debug("%sSuccessfully loaded facebook NativeAd with publisherId=%s", loader.logTag, publisherId);
        // A callback for any other ad object only clears loadInProgress; no record is created and
        // nothing is reported.
        if (facebookAd != ad) {
            loader.loadInProgress = false;
        } else {
            facebookAd.unregisterView();
            if (loader.contextRef.get() != null) {
                Logger.debug("%sCreate clientAd with facebook NativeAd %s", loader.logTag, facebookAd.getAdTitle());
                AdRecord record = new FacebookAdRecord(facebookAd, loader.placement, loader.publisherId, loader.adUnitId, loader.position, expanded, slotIndex);
                // The record is put in pendingAds first because loadFacebookImages reports by this
                // key, and onLoaded and handleError ignore keys they cannot find.
                loader.pendingAds.put(record.key, record);
                loader.facebookAds.clear();
                loader.loadFacebookImages(facebookAd, expanded, slotIndex, record.key);
            } else {
                Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
            }

        }
    }

    @Override
    public final void onAdClicked(com.facebook.ads.Ad ad) {
    }
}
