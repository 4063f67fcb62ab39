package com.norvanor.ads;

import com.norvanor.Alaskaki;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;

final class ClientAdLoader$3 implements com.facebook.ads.d_2 {
    final ClientAdLoader loader;
    final String publisherId;
    final com.facebook.ads.j facebookAd;
    final boolean expanded;
    final int slotIndex;

    ClientAdLoader$3(ClientAdLoader clientAdLoader, String publisherId, com.facebook.ads.j facebookAd, boolean expanded, int slotIndex) {
        loader = clientAdLoader;
        this.publisherId = publisherId;
        this.facebookAd = facebookAd;
        this.expanded = expanded;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void a(com.facebook.ads.c_2 error) {
        // Error code 1203 also marks Facebook ads as unavailable in the event tracker, before the
        // usual error handling.
        if (error.h == 1203) {
            // Mark Facebook ads as not available
            EventTracker eventTracker = Alaskaki.getEventTracker();
            eventTracker.adFacebookNotAvailable = true;
            Logger.info("Mixpanel Updated " + EventTracker.EventProperty.AdFacebookNotAvailable + " to " + eventTracker.adFacebookNotAvailable);
        }

        // Pending Facebook ads are dropped before onError, which may reset the loader.
        loader.facebookAds.clear();
        loader.onError(error.h, error.i);
    }

    @Override
    public final void a(com.facebook.ads.a_2 ad) {
        Logger.debug("%sSuccessfully loaded facebook NativeAd with publisherId=%s", loader.logTag, publisherId);
        // A callback for a different ad object only clears the in-progress flag; nothing is
        // stored.
        if (facebookAd != ad) {
            loader.loadInProgress = false;
        } else {
            facebookAd.s();
            if (loader.contextRef.get() != null) {
                Logger.debug("%sCreate clientAd with facebook NativeAd %s", loader.logTag, facebookAd.f());
                AdRecord record = new FacebookAdRecord(facebookAd, loader.placement, loader.publisherId, loader.adUnitId, loader.position, expanded, slotIndex);
                loader.pendingAds.put(record.key, record);
                // The record now holds the ad, and its key is the impression id used for image
                // loading and for late-callback checks.
                loader.facebookAds.clear();
                loader.loadFacebookImages(facebookAd, expanded, slotIndex, record.key);
            } else {
                Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
            }

        }
    }

    @Override
    public final void a() {
    }
}
