/*
 * Handles a tap on a sponsored post in the updates feed. It first sends an ad-click event for the
 * holder's ad through the adapter's tracker, then opens the ad by its placement. Display ads open
 * their browse URL and Channel ads are rendered, both with the banner context and the holder's
 * position.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.view.View;

import com.norvanor.ads.AdUtils;
import com.norvanor.feeds.FeedsTrackerEvents;
import com.norvanor.log.Logger;

final class UpdatesAdClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.AdHolder holder;
    final Activity activity;

    UpdatesAdClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.AdHolder holder, Activity activity) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The event is tracked before the switch, so a click is recorded even for a placement that
        // matches neither case and opens nothing.
        this.updatesAdapter.tracker.initialize(FeedsTrackerEvents.buildAdClickEvent(this.holder.ad.id));
        switch (this.holder.ad.placement) {
            case Display:
                AdUtils.openAdUrl(this.holder.ad, this.holder.ad.browseUrl, AdUtils.bannerContext, this.holder.position, this.activity);
                break;
            case Channel:
                AdUtils.renderAd(this.holder.ad, AdUtils.bannerContext, this.activity, this.holder.position);
                break;
        }
        Logger.debug("Sponsored post button clicked");
    }
}
