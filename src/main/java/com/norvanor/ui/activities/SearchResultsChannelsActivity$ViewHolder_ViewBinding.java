/*
 * Butter Knife binding for a search-result row holder: the constructor fills seven view fields
 * from the row and routes clicks on the join image to the holder's joinChannel, and unbind
 * reverses both. The clicked view is kept in clickView so unbind can detach its listener.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class SearchResultsChannelsActivity$ViewHolder_ViewBinding<T extends SearchResultsChannelsActivity.ViewHolder> implements Unbinder {
    protected T target;
    private View clickView;

    public SearchResultsChannelsActivity$ViewHolder_ViewBinding(final T t, View view) {
        this.target = t;
        t.title = Utils.findRequiredViewAsType(view, R.id.search_results_title, "field 'title'", TextView.class);
        t.description = Utils.findRequiredViewAsType(view, R.id.search_results_subtitle, "field 'description'", TextView.class);
        t.metaInfo = Utils.findRequiredViewAsType(view, R.id.search_results_new, "field 'metaInfo'", TextView.class);
        t.avatar = Utils.findRequiredViewAsType(view, R.id.search_results_profile_photo, "field 'avatar'", ImageView.class);
        t.favoriteBadge = Utils.findRequiredViewAsType(view, R.id.search_results_favorite_badge, "field 'favoriteBadge'", ImageView.class);
        t.verifiedBadge = Utils.findRequiredViewAsType(view, R.id.search_results_verified_badge, "field 'verifiedBadge'", ImageView.class);
        // One lookup serves both the joinButton field and the click method, so the description
        // names both.
        View joinView = Utils.findRequiredView(view, R.id.search_results_add_channel_photo, "field 'joinButton' and method 'joinChannel'");
        t.joinButton = Utils.castView(joinView, R.id.search_results_add_channel_photo, "field 'joinButton'", ImageView.class);
        this.clickView = joinView;
        // Butter Knife's debouncing listener ignores further clicks until a reset posted to the
        // main thread has run, so a quick double tap yields one joinChannel call.
        joinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                t.joinChannel();
            }
        });
    }

    @Override
    public final void unbind() {
        SearchResultsChannelsActivity.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            // A second unbind throws because target is already null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.title = null;
        viewHolder.description = null;
        viewHolder.metaInfo = null;
        viewHolder.avatar = null;
        viewHolder.favoriteBadge = null;
        viewHolder.verifiedBadge = null;
        viewHolder.joinButton = null;
        // Detaching the listener stops later clicks on the row from reaching the released holder.
        this.clickView.setOnClickListener(null);
        this.clickView = null;
    }
}
