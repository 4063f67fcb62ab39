/*
 * Relays InMobi banner results to ClientAdLoader. A failure code goes to onError. A loaded banner,
 * when the context still exists, is wrapped in an AdRecord, stored under its key and finished
 * right away through onLoaded with no images.
 */
package com.norvanor.ads;

import com.norvanor.log.Logger;
import com.norvanor.util.Ad;
import com.norvanor.util.AdLoadListener;

final class InMobiBannerListener implements AdLoadListener {
    final ClientAdLoader loader;

    InMobiBannerListener(ClientAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdFailed(int reason) {
        loader.onError(reason, null);
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        if (loader.contextRef.get() != null) {
            AdRecord record = new AdRecord(AdRecord.AdType.INMOBI_BANNER_AD, ad, loader.placement, loader.publisherId,
                    loader.adUnitId, loader.position);
            loader.pendingAds.put(record.key, record);
            loader.onLoaded(record.key, null, null);
        } else {
            Logger.debug("%sContext has been cleared, ignore adding %s ad content", loader.logTag, loader.publisherId);
        }

    }
}
