/*
 * Toggles the like on a feed message by sending UpdateFeedLike with the inverse of its liked flag.
 * A like click event is tracked only when the tap likes the message. That event is built from the
 * base feed params plus the message's content type.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.ApiClient;
import com.norvanor.feeds.FeedsTrackerEvents;

import java.util.Map;

final class UpdatesLikeClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final FeedMessage message;

    UpdatesLikeClickListener(UpdatesAdapter updatesAdapter, FeedMessage message) {
        this.updatesAdapter = updatesAdapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.UpdateFeedLike(this.message.id, !this.message.liked));
        // This branch runs when the flag is false, the same case in which the request above asks
        // for liked true.
        if (!this.message.liked) {
            Map params = FeedsTrackerEvents.createBaseParams();
            params.put("status_type", this.message.contentType.toString());
            BBMEvent.Builder builder = new BBMEvent.Builder();
            builder.eventName = "BBMFeeds::like_status::click";
            builder.customProperties = params;
            this.updatesAdapter.tracker.initialize(builder.build());
        }
    }
}
