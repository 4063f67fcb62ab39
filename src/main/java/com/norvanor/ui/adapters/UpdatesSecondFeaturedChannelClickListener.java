/*
 * Opens a preview of the second featured channel in the holder, with the FeaturedChannel subscribe
 * reason and the UPDATE refresh mode. It matches the first and third tile listeners except for the
 * tile it reads.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.chat.ApiClient;
import com.norvanor.ui.activities.PreviewChannelActivity;
import com.norvanor.util.ChannelUtil;

final class UpdatesSecondFeaturedChannelClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.FeaturedChannelsHolder holder;

    UpdatesSecondFeaturedChannelClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.FeaturedChannelsHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // A shown indicator on the second tile sets the last-item flag passed
        // to the preview.
        boolean isLastItem = this.holder.secondChannel.indicator.getVisibility() == View.VISIBLE;
        // The channel URI and the indicator both come from secondChannel, so the preview and the
        // last-item flag describe the same tile. Guava's Optional.of rejects null, and this
        // constant is never null.
        ChannelUtil.openPreview(this.updatesAdapter.activity, this.holder.secondChannel.channelUri, com.google.common.base.Optional.of(ApiClient.Requests.ChannelSubscribe.Reason.FeaturedChannel), PreviewChannelActivity.RefreshMode.UPDATE, isLastItem);
    }
}
