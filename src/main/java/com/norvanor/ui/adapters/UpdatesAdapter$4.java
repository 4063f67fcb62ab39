package com.norvanor.ui.adapters;

import android.app.Activity;
import android.view.View;

import com.norvanor.log.Logger;
import com.norvanor.util.ChannelUtil;

final class UpdatesAdapter$4 implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesAdapter$4(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder channelPostHolder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = channelPostHolder;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("shareButtonOnClickListener Clicked", UpdatesAdapter.class);
        // The cast throws ClassCastException if the adapter's activity is not an Activity
        // instance.
        ChannelUtil.shareChannelPost((Activity) this.updatesAdapter.activity, this.holder.channelUri, this.holder.postUri);
    }
}
