/*
 * Share button handler for a channel post: it logs the click, then shares the post through
 * ChannelUtil.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.log.Logger;
import com.norvanor.util.ChannelUtil;

final class UpdatesShareClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesShareClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("shareButtonOnClickListener Clicked", UpdatesAdapter.class);
        // Both URIs are read from the holder at click time, so a rebound holder shares the post it
        // now shows.
        ChannelUtil.shareChannelPost(this.updatesAdapter.activity, this.holder.channelUri, this.holder.postUri);
    }
}
