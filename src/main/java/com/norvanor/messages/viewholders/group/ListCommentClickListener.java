/*
 * Handles clicks on a list comment. While the comment view has a context, it asks GroupUtils to
 * open the update target, passing the holder's conversation id and the list item id, list URI and
 * update type captured when the listener was created.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import com.norvanor.models.ActivityUpdate;
import com.norvanor.util.GroupUtils;

final class ListCommentClickListener implements View.OnClickListener {
    final GroupListCommentHolder holder;
    final ActivityUpdate update;

    ListCommentClickListener(GroupListCommentHolder holder, ActivityUpdate activityUpdate) {
        this.holder = holder;
        this.update = activityUpdate;
    }

    @Override
    public final void onClick(View v) {
        if (this.holder.commentView.getContext() != null) {
            GroupUtils.openUpdateTarget(this.holder.getActivity(), this.holder.conversationId, this.update.listItemId, this.update.listUri, this.update.updateType);
        }
    }
}
