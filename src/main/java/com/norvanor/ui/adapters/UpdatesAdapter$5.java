package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.util.ChannelUtil;

final class UpdatesAdapter$5 implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesAdapter$5(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder channelPostHolder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = channelPostHolder;
    }

    @Override
    public final void onClick(View view) {
        // dateText is read from the holder at click time, so the details match what the holder
        // currently shows.
        ChannelUtil.showDateDetails(this.holder.dateText, this.updatesAdapter.activity, UpdatesAdapter.class);
    }
}
