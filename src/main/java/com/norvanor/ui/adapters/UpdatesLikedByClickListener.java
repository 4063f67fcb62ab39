/*
 * Opens FeedsLikesContactDetailActivity for the tapped feed message, putting the message id in the
 * intent. The receiving activity must read it under the exact key "liked feed update id".
 */
package com.norvanor.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.norvanor.chat.FeedMessage;
import com.norvanor.ui.activities.FeedsLikesContactDetailActivity;

final class UpdatesLikedByClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final FeedMessage message;

    UpdatesLikedByClickListener(UpdatesAdapter updatesAdapter, FeedMessage message) {
        this.updatesAdapter = updatesAdapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.updatesAdapter.activity, FeedsLikesContactDetailActivity.class);
        intent.putExtra("liked feed update id", this.message.id);
        this.updatesAdapter.activity.startActivity(intent);
    }
}
