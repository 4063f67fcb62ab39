/*
 * Handles long clicks by opening the Activity context menu anchored on the holder's picture update
 * view, and returns true so the event is consumed.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

final class PictureUpdateLongClickListener implements View.OnLongClickListener {
    final GroupPictureUpdateHolder holder;

    PictureUpdateLongClickListener(GroupPictureUpdateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getContext() != null) {
            this.holder.getActivity().openContextMenu(this.holder.pictureUpdateView);
        }
        return true;
    }
}
