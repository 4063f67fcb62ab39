package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.ads.AdRecord;
import com.norvanor.log.Logger;
import com.norvanor.util.InMobiNativeAd;

final class UpdatesAdapter$15 implements android.view.View.OnClickListener {
    final UpdatesAdapter this$0;
    final AdRecord val$adRecord;

    UpdatesAdapter$15(UpdatesAdapter updatesAdapter, AdRecord adRecord) {
        this.val$adRecord = adRecord;
        this.this$0 = updatesAdapter;
    }

    @Override
    public final void onClick(View view) {
        // The payload is cast without a type check, so this listener expects only records whose
        // payload is an InMobiNativeAd.
        if (this.val$adRecord.payload != null) {
            InMobiNativeAd inMobiAd = (InMobiNativeAd) this.val$adRecord.payload;
            // A null nativeAd means the click is only logged and no landing page opens.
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
