/*
 * Handles a loaded native content ad the same way the app-install listener does. While the
 * loader's context is still alive, it wraps the ad in an AdRecord, registers it under its key and
 * marks the loader RECEIVED. Without preloading or an image loader, the record completes through
 * onLoaded with null paths. Otherwise loadCoverImage downloads the cover, then the icon, and ends
 * in onLoaded or handleError.
 */
package com.norvanor.ads;

import android.net.Uri;

import com.norvanor.log.Logger;
import com.elvefen.android.gms.ads2.formats.NativeAd;
import com.elvefen.android.gms.ads2.formats.NativeContentAd;

final class AdMobContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    final ClientAdLoader loader;

    AdMobContentAdListener(ClientAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void a(NativeContentAd ad) {
        Logger.debug("%sReceived NativeContentAd %s", loader.logTag, ad.b());
        if (loader.contextRef.get() != null) {
            AdRecord record = new AdRecord(AdRecord.AdType.ADMOB_NATIVE_CONTENT, ad, loader.placement, loader.publisherId, loader.adUnitId, loader.position);
            loader.pendingAds.put(record.key, record);
            // RECEIVED makes a later image failure reach handleError's impression report rather
            // than the plain ad-event report.
            loader.state = ClientAdLoader.LoadState.RECEIVED;
            if (!loader.preloadImages) {
                Logger.debug("%sPreload images is not enabled. Not going to pre-load clientAd images", loader.logTag);
                loader.onLoaded(record.key, null,null);
            } else if (loader.imageLoaderRef.get() == null) {
                Logger.debug("%sThe image worker is not set or the user left context. Not going to pre-load clientAd images.", loader.logTag);
                loader.onLoaded(record.key, null,null);
            } else {
                NativeAd.Image icon = ad.e();
                Uri iconUri = icon != null ? icon.b() : null;
                loader.loadCoverImage(ad.c(), iconUri, record.key);
            }
        } else {
            Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
        }

    }
}
