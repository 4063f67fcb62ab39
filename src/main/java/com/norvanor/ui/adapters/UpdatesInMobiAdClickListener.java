/*
 * Passes a tap on an InMobi native ad to the ad itself, which reports the click and opens its
 * landing page. The record's payload is cast to InMobiNativeAd, and both the payload and its
 * native ad are checked for null first, so a tap on a destroyed ad only logs.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.ads.AdRecord;
import com.norvanor.log.Logger;
import com.norvanor.util.InMobiNativeAd;

final class UpdatesInMobiAdClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final AdRecord adRecord;

    UpdatesInMobiAdClickListener(UpdatesAdapter updatesAdapter, AdRecord adRecord) {
        this.adRecord = adRecord;
        this.updatesAdapter = updatesAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (this.adRecord.payload != null) {
            InMobiNativeAd inMobiAd = (InMobiNativeAd) this.adRecord.payload;
            if (inMobiAd.nativeAd != null) {
                Logger.warn("InMobi Native Ad is clicked by user");
                inMobiAd.nativeAd.reportAdClickAndOpenLandingPage();
            } else {
                Logger.info("InMobi Native Ad is destoryed or garbage collected while being displayed");
            }
        } else {
            Logger.debug("Sounds like Native Ad is destoryed. Not kidding...");
        }
    }
}
