/*
 * Opens a preview of the third featured channel in the holder, with the FeaturedChannel subscribe
 * reason and the UPDATE refresh mode. It matches the first and second tile listeners except for
 * the tile it reads.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.chat.ApiClient;
import com.norvanor.ui.activities.PreviewChannelActivity;
import com.norvanor.util.ChannelUtil;

final class UpdatesThirdFeaturedChannelClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final UpdatesAdapter.FeaturedChannelsHolder holder;

    UpdatesThirdFeaturedChannelClickListener(UpdatesAdapter updatesAdapter, UpdatesAdapter.FeaturedChannelsHolder holder) {
        this.updatesAdapter = updatesAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // A shown indicator on the third tile is what sets the
        // last-item flag passed to the preview.
        boolean isLastItem = this.holder.thirdChannel.indicator.getVisibility() == View.VISIBLE;
        // The URI and indicator are both read from thirdChannel when the tap happens, so the
        // preview and the last-item flag refer to the tile the holder shows at that moment.
        ChannelUtil.openPreview(this.updatesAdapter.activity, this.holder.thirdChannel.channelUri, com.google.common.base.Optional.of(ApiClient.Requests.ChannelSubscribe.Reason.FeaturedChannel), PreviewChannelActivity.RefreshMode.UPDATE, isLastItem);
    }
}
