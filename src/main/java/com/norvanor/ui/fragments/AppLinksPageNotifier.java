/*
 * Runnable that applies one loaded page of app links to AppLinksFragment's adapter. It hides the
 * progress view, then does one of two things: it reports the end of results, either by showing the
 * no-results state or by tracking a view-all list event, or it hides the no-results view and
 * announces the inserted rows. It holds the adapter and the page's items from construction and
 * reaches the fragment through adapter.fragment.
 */
package com.norvanor.ui.fragments;

import android.view.View;
import com.norvanor.Alaskaki;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AppLinksPageNotifier
implements Runnable {
    final AppLinksFragment.AppLinksAdapter adapter;
    final List newItems;

    AppLinksPageNotifier(AppLinksFragment.AppLinksAdapter adapter, List newItems) {
        this.adapter = adapter;
        this.newItems = newItems;
    }

    @Override
    public final void run() {
        // When the adapter reports it is not active, the run does nothing at all, not even hiding
        // the progress view.
        if (this.adapter.isActive()) {
            this.adapter.fragment.progressView.setVisibility(View.GONE);
            // A null or empty page ends loading. With no results shown, showNoResults handles the
            // empty case. Otherwise a view-all list event is tracked.
            if (this.newItems == null || this.newItems.isEmpty()) {
                if (this.adapter.fragment.resultsContainer.getChildCount() == 0) {
                    AppLinksFragment.showNoResults(this.adapter.fragment);
                } else {
                    EventTracker eventTracker = Alaskaki.getEventTracker();
                    EventTracker.StoreSource storeSource = EventTracker.StoreSource.ViewAll;
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put(EventTracker.EventProperty.StoreVGSelectionSource.toString(), storeSource.toString());
                        eventTracker.addPendingEvent(EventTracker.EventName.StoreVGListViewEvent, properties);
                    } catch (JSONException e) {
                        // A failure while building the event properties is only logged, and the
                        // event is not queued.
                        Logger.error(e);
                    }
                }
            } else {
                this.adapter.fragment.noResultsView.setVisibility(View.GONE);
                // The insertion starts at the adapter's current item count. For example, 10 items
                // and a 5-item page announce rows 10 to 14.
                int itemCount = this.adapter.items.size();
                this.adapter.notifyItemRangeInserted(itemCount, this.newItems.size());
            }
        }
    }
}
