/*
 * Decides whether a banner ad has finished rendering, as a Condition that AdWebView hands to
 * ConditionalMonitor. It looks the ad up by the web view's id in the session model and answers
 * from the ad's shareability.
 */
package com.norvanor.util;

import com.norvanor.Alaskaki;
import com.norvanor.ads.Promotion;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;

final class AdRenderCheck implements Condition {

    final AdWebView adWebView;

    AdRenderCheck(final AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public final boolean test() throws ObservableException {
        final Promotion checkedAd = Alaskaki.getSessionModel().getAd(this.adWebView.adId);

        // Returns false while shareability is still MAYBE; YES or NO ends the check with true.
        if (checkedAd.shareability == TriState.MAYBE) {
            return false;
        } else {
            // Only YES records the Rendered and Viewed banner actions, at the view's position.
            if (checkedAd.shareability == TriState.YES) {
                Alaskaki.getSessionModel().adsCache.recordNonVideoAction(checkedAd, EventFactory.TrackAd.AdAction.Rendered, EventFactory.TrackAd.AdContext.Banner, this.adWebView.adPosition);
                Alaskaki.getSessionModel().adsCache.recordNonVideoAction(checkedAd, EventFactory.TrackAd.AdAction.Viewed, EventFactory.TrackAd.AdContext.Banner, this.adWebView.adPosition);
            }
            return true;
        }
    }
}
