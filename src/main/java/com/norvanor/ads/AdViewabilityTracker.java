/*
 * Watches whether an ad view inside a list is on screen. The ConditionalMonitor started in the
 * constructor has a check that compares the view's vertical span with the list's visible span.
 * When the check passes, it records Rendered then Viewed for the promotion with Banner context
 * through the session's ads cache, and returns true.
 */
package com.norvanor.ads;

import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.log.Logger;

public final class AdViewabilityTracker {
    private final ConditionalMonitor viewabilityPoller;

    public AdViewabilityTracker(final Promotion promotion, final View view, final ListVisibilityTracker visibilityTracker) {
        (this.viewabilityPoller = new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                final int listTop = visibilityTracker.getTopOnScreen();
                final int listBottom = visibilityTracker.getBottomOnScreen();
                final int[] temp = new int[2];
                view.getLocationOnScreen(temp);
                final int viewTop = temp[1];
                final int viewHeight = view.getHeight();
                // With the list showing 100..900, a view at top 300 and height 200 overlaps
                // 300..500, a delta of 200 that equals its height, so it counts as viewed. At top
                // 850 the delta is 50, so it does not.
                final int overlapTop = Math.max(viewTop, listTop);
                final int overlapBottom = Math.min(viewTop + viewHeight, listBottom);
                final int visibleDelta = overlapBottom - overlapTop;

                // Viewed once the ad is fully visible, or fills the whole visible list area.
                if (visibleDelta > 0 && (visibleDelta == viewHeight || visibleDelta == listBottom - listTop)) {
                    Logger.debug("ADS: Ad invite marked as viewed - id:" + promotion.id);
                    Alaskaki.getSessionModel().adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Rendered, AdRepository.EventFactory.TrackAd.AdContext.Banner);
                    Alaskaki.getSessionModel().adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Viewed, AdRepository.EventFactory.TrackAd.AdContext.Banner);
                    return true;
                }
                return false;
            }
        }).start();
    }
}
