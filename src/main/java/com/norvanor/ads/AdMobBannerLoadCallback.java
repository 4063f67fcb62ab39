/*
 * Adapts banner load results to ClientAdLoader. A failure goes to onError with no message, and a
 * loaded banner becomes an AdRecord that is stored and completed at once, with no image
 * preloading.
 */
package com.norvanor.ads;

import com.norvanor.log.Logger;
import com.norvanor.util.AdMobBannerWrapper;

final class AdMobBannerLoadCallback implements AdLoadCallback {
    final ClientAdLoader loader;

    AdMobBannerLoadCallback(ClientAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onError(int reason) {
        loader.onError(reason, null);
    }

    @Override
    public final void onLoaded(AdMobBannerWrapper wrapper) {
        if (loader.contextRef.get() != null) {
            AdRecord record = new AdRecord(AdRecord.AdType.ADMOB_BANNER, wrapper, loader.placement,
                    loader.publisherId, loader.adUnitId, loader.position);
            // Copying the record's adId onto the wrapper links the two before onLoaded stores the
            // record in the session model.
            wrapper.adId = record.adId;
            loader.pendingAds.put(record.key, record);
            loader.onLoaded(record.key, null, null);
        } else {
            Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
        }

    }
}
