/*
 * Keeps the search screen's message bar and match-count header in step with the current result
 * cursor each time evaluate runs. An error shows the bar in red with the error text, loading shows
 * a progress spinner with a searching message, and otherwise the bar is hidden and the count is
 * shown through showMatchCount. It also sets the activity's hasError flag, which search reads to
 * allow resending an unchanged query.
 */
package com.norvanor.ui.activities;

import android.view.View;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;

final class ChannelSearchResultsMonitor extends ObservableMonitor {
    final SearchResultsChannelsActivity activity;

    ChannelSearchResultsMonitor(SearchResultsChannelsActivity activity) {
        super((byte) 0);
        this.activity = activity;
    }

    @Override
    public final void evaluate() throws ObservableException {
        boolean isLoading = this.activity.searchResults.isLoading();
        if (this.activity.searchResults.hasError()) {
            String error = this.activity.searchResults.getErrorMessage();
            this.activity.rMessageBar.setVisibility(View.VISIBLE);
            this.activity.rMessageBarProgress.setVisibility(View.GONE);
            this.activity.rMessageBarImage.setVisibility(View.VISIBLE);
            this.activity.rMessageBarText.setTextColor(this.activity.getResources().getColor(R.color.red));
            // This is an exact, case-sensitive match; only this error gets the localized text and
            // a retry listener on the image.
            if (error.compareTo("NetworkFailure") == 0) {
                this.activity.rMessageBarText.setText(R.string.error_network_failure);
                this.activity.rMessageBarImage.setOnClickListener(new ChannelSearchRetryClickListener(this.activity));
            } else {
                this.activity.rMessageBarText.setText(error);
            }
            this.activity.hasError = true;
        } else if (isLoading) {
            this.activity.rMessageBar.setVisibility(View.VISIBLE);
            this.activity.rMessageBarProgress.setVisibility(View.VISIBLE);
            this.activity.rMessageBarImage.setVisibility(View.GONE);
            this.activity.rMessageBarText.setText(this.activity.getResources().getString(R.string.search_results_searching));
            this.activity.rMessageBarText.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.activity.hasError = false;
        } else {
            this.activity.rMessageBar.setVisibility(View.GONE);
            // With an adapter that holds zero rows the header reads 0, whatever the cursor's
            // count; with no adapter or a nonempty one, the cursor count is used.
            if (this.activity.adapter == null || this.activity.adapter.getCount() != 0) {
                this.activity.showMatchCount(this.activity.searchResults.count());
            } else {
                this.activity.showMatchCount(0);
            }
            this.activity.hasError = false;
        }
    }
}
