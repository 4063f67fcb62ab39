/*
 * Shows the date details for a channel post when its date is tapped, passing the holder's
 * dateText, the adapter's activity and the adapter class to ChannelUtil.showDateDetails.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.util.ChannelUtil;

final class UpdatesPostDateClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesPostDateClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ChannelUtil.showDateDetails(this.holder.dateText, this.updatesAdapter.activity, UpdatesAdapter.class);
    }
}
