/*
 * Toggles the hype mark on a channel post. Each tap logs and sends channelMarkPostAsHyped for the
 * holder's channel and post, carrying the inverse of the holder's liked flag.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;

final class UpdatesHypeClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.ChannelPostHolder holder;

    UpdatesHypeClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.ChannelPostHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("hypeButtonOnClickListener Clicked", UpdatesAdapter.class);
        // With liked false the request carries true, which marks the post as hyped; the holder's
        // flag itself is not changed here.
        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.channelMarkPostAsHyped(this.holder.channelUri, !this.holder.liked, this.holder.postUri));
    }
}
