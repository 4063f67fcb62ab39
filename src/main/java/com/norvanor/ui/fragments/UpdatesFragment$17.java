/*
 * Runnable that refreshes UpdatesFragment's feed. It can clear cached ads and start watching the
 * ads model, then refreshes the monitors of the all, contacts and channels update loaders. It
 * redraws the feed adapter, ends the pull-to-refresh indicator and can scroll back toward the top
 * on the UI thread. It finishes with UpdatesFragment.access$3200.
 */
package com.norvanor.ui.fragments;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.AdsModel$6;
import com.norvanor.async.ConditionalMonitor;

final class UpdatesFragment$17
implements Runnable {
    final UpdatesFragment val$fragment;
    final boolean val$clearAdCache;
    final boolean val$scrollToTop;

    UpdatesFragment$17(UpdatesFragment updatesFragment, boolean clearAdCache, boolean scrollToTop) {
        this.val$fragment = updatesFragment;
        this.val$clearAdCache = clearAdCache;
        this.val$scrollToTop = scrollToTop;
    }

    @Override
    public final void run() {
        if (this.val$clearAdCache) {
            // clearAds(false) runs first, then an AdsModel$6 built on the same session model is
            // started through ConditionalMonitor.
            Alaskaki.getSessionModel().clearAds(false);
            AdsModel adsModel = Alaskaki.getSessionModel();
            ConditionalMonitor.startWatching(new AdsModel$6(adsModel));
        }
        this.val$fragment.allUpdatesLoader.monitor.refresh();
        this.val$fragment.contactsUpdatesLoader.monitor.refresh();
        this.val$fragment.channelsUpdatesLoader.monitor.refresh();
        // The adapter, refresh layout, activity and list are each null-checked, so the loaders are
        // refreshed even when the fragment has no views or activity.
        if (this.val$fragment.feedAdapter != null) {
            this.val$fragment.feedAdapter.notifyDataSetChanged();
        }
        if (this.val$fragment.swipeRefreshLayout != null) {
            this.val$fragment.swipeRefreshLayout.setRefreshing(false);
        }
        if (this.val$scrollToTop && this.val$fragment.activity != null) {
            // runOnUiThread runs this block at once when already on the UI thread and posts it
            // otherwise.
            this.val$fragment.activity.runOnUiThread(new Runnable(){

                @Override
                public final void run() {
                    if (UpdatesFragment$17.this.val$fragment.feedsList != null) {
                        // A list scrolled far down first jumps to row 8 (first visible 40 becomes
                        // 8) before access$8200 gets 0. A list whose first visible row is 8 or
                        // less is not moved.
                        if (UpdatesFragment$17.this.val$fragment.feedsList.getFirstVisiblePosition() > 8) {
                            UpdatesFragment$17.this.val$fragment.feedsList.setSelection(8);
                        }
                        UpdatesFragment.access$8200(UpdatesFragment$17.this.val$fragment, 0);
                    }
                }
            });
        }
        UpdatesFragment.access$3200(this.val$fragment);
    }

}
