/*
 * Binds section header rows. createView inflates the header layout and keeps its title and divider
 * views, which bind then fills, so createView must run before bind on the same holder.
 */
package com.norvanor.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;

final class HeaderRowHolder extends SearchResultHolder {
    private View dividerView;
    private TextView headerTitleView;

    @Override
    public final void recycle() {
    }

    public HeaderRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_search_header, viewGroup, false);
        this.headerTitleView = (TextView) view.findViewById(R.id.text_title);
        this.dividerView = view.findViewById(R.id.view_divider);
        return view;
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
        int visibility = View.VISIBLE;
        // A result that is not a HeaderResult keeps whatever title the holder showed before; only
        // the divider is updated.
        if (searchResult instanceof SearchResult.HeaderResult) {
            SearchResult.HeaderResult headerResult = (SearchResult.HeaderResult) searchResult;
            // e.g. heading "Chats" with count 3 gives "Chats (3)".
            this.headerTitleView.setText(String.format("%s (%d)", new Object[]{headerResult.heading, Integer.valueOf(headerResult.count)}));
        }
        View view = this.dividerView;
        // No divider above the first header
        if (i == 0) {
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }
}
