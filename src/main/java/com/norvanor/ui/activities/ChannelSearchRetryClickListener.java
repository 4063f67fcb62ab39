package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.async.ObservableException;

final class ChannelSearchRetryClickListener implements View.OnClickListener {
    final SearchResultsChannelsActivity activity;

    ChannelSearchRetryClickListener(SearchResultsChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // If results are incomplete or there is no search view, loading is re-enabled and the
            // rows are redrawn. Otherwise the trimmed query is searched again, which hasError
            // permits.
            if (!this.activity.searchResults.isComplete() || this.activity.searchView == null) {
                this.activity.searchResults.setLoadEnabled(true);
                this.activity.adapter.notifyDataSetChanged();
            } else {
                this.activity.search(this.activity.searchView.getQuery().toString().trim());
            }
        } catch (ObservableException e) {
            // ignored
        }
    }
}
