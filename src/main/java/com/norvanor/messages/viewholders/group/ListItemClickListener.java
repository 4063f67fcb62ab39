/*
 * Handles clicks on the list link of an added item. It opens the update target through GroupUtils,
 * using the holder's current conversation id and the list item id, list URI and update type
 * captured when the listener was created.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import com.norvanor.models.ActivityUpdate;
import com.norvanor.util.GroupUtils;

final class ListItemClickListener implements View.OnClickListener {
    final GroupListItemHolder holder;
    final ActivityUpdate update;

    ListItemClickListener(GroupListItemHolder holder, ActivityUpdate activityUpdate) {
        this.holder = holder;
        this.update = activityUpdate;
    }

    @Override
    public final void onClick(View v) {
        GroupUtils.openUpdateTarget(this.holder.getActivity(), this.holder.conversationId, this.update.listItemId, this.update.listUri, this.update.updateType);
    }
}
