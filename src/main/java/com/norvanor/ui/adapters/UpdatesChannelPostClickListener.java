/*
 * Opens the tapped channel post in the adapter's activity, passing the holder's post and channel
 * URIs and a true flag to ChannelUtil.openChannelPost.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.util.ChannelUtil;

final class UpdatesChannelPostClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesChannelPostClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The URIs are read from the holder when the tap happens, not when the listener is built.
        ChannelUtil.openChannelPost(this.updatesAdapter.activity, this.holder.postUri, this.holder.channelUri, true);
    }
}
