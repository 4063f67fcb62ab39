/*
 * Turns a loaded InMobi native stream ad into an AdRecord on the shared ClientAdLoader and decides
 * how far its images are preloaded, while failures go straight to onError. With a live context,
 * the record is stored, the state is set to RECEIVED and the icon URL is read from the wrapped
 * native ad. The record then completes through onLoaded with no images, or through loadAvatar,
 * which downloads the icon and finishes in onLoaded or handleError.
 */
package com.norvanor.ads;

import android.text.TextUtils;

import com.norvanor.log.Logger;
import com.norvanor.util.Ad;
import com.norvanor.util.AdLoadListener;
import com.norvanor.util.InMobiNativeAd;

final class InMobiNativeStreamListener implements AdLoadListener {
    final ClientAdLoader loader;

    InMobiNativeStreamListener(ClientAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdFailed(int reason) {
        loader.onError(reason, null);
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        if (loader.contextRef.get() != null) {
            AdRecord record = new AdRecord(AdRecord.AdType.INMOBI_NATIVE_STREAM, ad, loader.placement, loader.publisherId, loader.adUnitId, loader.position);
            loader.pendingAds.put(record.key, record);
            // The cast assumes every Ad delivered to this listener is an InMobiNativeAd; any other
            // type would throw ClassCastException here.
            InMobiNativeAd inMobiAd = (InMobiNativeAd) ad;
            String iconUrl = inMobiAd.nativeAd.getAdIconUrl();
            loader.state = ClientAdLoader.LoadState.RECEIVED;
            if (!loader.preloadImages) {
                Logger.debug("%sPreload images is not enabled. Not going to pre-load clientAd images", loader.logTag);
                loader.onLoaded(record.key, null,null);
            } else if (loader.imageLoaderRef.get() == null) {
                Logger.debug("%sThe image worker is not set or the user left context. Not going to pre-load clientAd images.", loader.logTag);
                loader.onLoaded(record.key, null,null);
            } else if (loader.preloadCoverDisabled) {
                Logger.debug("%sThe NativeAd image cover pre-loading is disabled.", loader.logTag);
                // loadAvatar sets the state to LOADING and, if the icon URL is empty, completes
                // the record with no paths instead of downloading.
                loader.loadAvatar(iconUrl, null, record.key);
            } else if (TextUtils.isEmpty(null)) {
                // No cover image URL is given, so only the icon is loaded
                loader.loadAvatar(iconUrl, null, record.key);
            } else {
                AdImageLoader imageLoader = loader.imageLoaderRef.get();
                if (imageLoader == null) {
                    Logger.debug("%sThe user left context or no ad image worker set. Not going to load images", loader.logTag);
                    loader.onLoaded(record.key, null,null);
                } else {
                    loader.currentImageCallback = new AdCoverImageCallback(loader, iconUrl, record.key);
                    loader.loadImage(imageLoader, null, loader.currentImageCallback);
                }
            }
        } else {
            Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
        }

    }
}
