/*
 * Opens the comments of the group picture named by the feed update's picture URI, using the stored
 * context and group id. Unlike the list-comments and picture-like listeners, it opens them
 * directly, without first waiting for the picture's state to be known.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.view.View;

import com.norvanor.group.FeedUpdate;
import com.norvanor.util.GroupUtils;

final class UpdatesGroupPictureCommentsClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final Context context;
    final String groupId;
    final FeedUpdate feedUpdate;

    UpdatesGroupPictureCommentsClickListener(UpdatesAdapter updatesAdapter, Context context, String groupId, FeedUpdate feedUpdate) {
        this.updatesAdapter = updatesAdapter;
        this.context = context;
        this.groupId = groupId;
        this.feedUpdate = feedUpdate;
    }

    @Override
    public final void onClick(View view) {
        GroupUtils.openGroupPictureComments(this.context, this.groupId, this.feedUpdate.pictureUri);
    }
}
