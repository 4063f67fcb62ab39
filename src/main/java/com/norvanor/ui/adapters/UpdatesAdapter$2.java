package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.util.ChannelUtil;

final class UpdatesAdapter$2 implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesAdapter$2(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder channelPostHolder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = channelPostHolder;
    }

    @Override
    public final void onClick(View view) {
        // postUri and channelUri are read at click time, so a rebound holder opens its current
        // post.
        ChannelUtil.openChannelPost(this.updatesAdapter.activity, this.holder.postUri, this.holder.channelUri, true);
    }
}
