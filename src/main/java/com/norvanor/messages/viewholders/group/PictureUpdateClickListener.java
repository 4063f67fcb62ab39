/*
 * Handles clicks on a picture update. While the clicked view has a context, it asks GroupUtils to
 * open the picture's comments, using the holder's conversation id and the picture URI captured
 * when the listener was created.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import com.norvanor.models.ActivityUpdate;
import com.norvanor.util.GroupUtils;

final class PictureUpdateClickListener implements View.OnClickListener {
    final GroupPictureUpdateHolder holder;
    final ActivityUpdate update;

    PictureUpdateClickListener(GroupPictureUpdateHolder holder, ActivityUpdate activityUpdate) {
        this.holder = holder;
        this.update = activityUpdate;
    }

    @Override
    public final void onClick(View view) {
        if (view.getContext() != null) {
            GroupUtils.openPictureCommentsIfAvailable(this.holder.getActivity(), this.holder.conversationId, this.update.pictureUri);
        }
    }
}
