/*
 * Handles long clicks by opening the Activity context menu anchored on the holder's comment view,
 * and returns true so the event is consumed.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

final class ListCommentLongClickListener implements View.OnLongClickListener {
    final GroupListCommentHolder holder;

    ListCommentLongClickListener(GroupListCommentHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view.getContext() != null) {
            this.holder.getActivity().openContextMenu(this.holder.commentView);
        }
        return true;
    }
}
