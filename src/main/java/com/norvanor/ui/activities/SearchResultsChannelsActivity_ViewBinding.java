/*
 * Butter Knife binding for SearchResultsChannelsActivity: it assigns the list, the count header
 * and the message-bar views to the activity's fields and wires list item clicks to the activity's
 * onItemClick. unbind nulls every field and removes the item-click listener, and it may run only
 * once per binding.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class SearchResultsChannelsActivity_ViewBinding<T extends SearchResultsChannelsActivity> implements Unbinder {
    protected T target;
    private View clickView;

    public SearchResultsChannelsActivity_ViewBinding(final T t, View view) {
        this.target = t;
        // The list view is looked up once for both the field and the click method, and it is kept
        // in clickView for unbind.
        View resultsView = Utils.findRequiredView(view, R.id.search_results_listView, "field 'searchResultListView' and method 'onItemClick'");
        t.searchResultListView = Utils.castView(resultsView, R.id.search_results_listView, "field 'searchResultListView'", ListView.class);
        this.clickView = resultsView;
        ((AdapterView) resultsView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                t.onItemClick(adapterView, view, i, j);
            }
        });
        // The remaining six views are plain required fields with no listeners; they are the views
        // that ChannelSearchResultsMonitor and showMatchCount update.
        t.numberOfMatches = Utils.findRequiredViewAsType(view, R.id.search_results_number_of_matches, "field 'numberOfMatches'", TextView.class);
        t.rCountHeader = Utils.findRequiredViewAsType(view, R.id.search_results_count_header, "field 'rCountHeader'", ViewGroup.class);
        t.rMessageBar = Utils.findRequiredViewAsType(view, R.id.search_results_message_bar, "field 'rMessageBar'", ViewGroup.class);
        t.rMessageBarText = Utils.findRequiredViewAsType(view, R.id.search_results_message_text, "field 'rMessageBarText'", TextView.class);
        t.rMessageBarImage = Utils.findRequiredViewAsType(view, R.id.search_results_message_image, "field 'rMessageBarImage'", ImageView.class);
        t.rMessageBarProgress = Utils.findRequiredViewAsType(view, R.id.search_channel_progress_bar, "field 'rMessageBarProgress'", ProgressBar.class);
    }

    @Override
    public final void unbind() {
        SearchResultsChannelsActivity searchResultsChannelsActivity = this.target;
        if (searchResultsChannelsActivity == null) {
            // A second unbind is rejected, since the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        searchResultsChannelsActivity.searchResultListView = null;
        searchResultsChannelsActivity.numberOfMatches = null;
        searchResultsChannelsActivity.rCountHeader = null;
        searchResultsChannelsActivity.rMessageBar = null;
        searchResultsChannelsActivity.rMessageBarText = null;
        searchResultsChannelsActivity.rMessageBarImage = null;
        searchResultsChannelsActivity.rMessageBarProgress = null;
        ((AdapterView) this.clickView).setOnItemClickListener(null);
        this.clickView = null;
    }
}
