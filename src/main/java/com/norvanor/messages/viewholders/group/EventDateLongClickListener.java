/*
 * Handles long clicks on an event date. It flashes the bubble, opens the Activity context menu
 * anchored on the event view, and returns true so the long click is consumed.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

final class EventDateLongClickListener implements View.OnLongClickListener {
    final GroupEventHolder holder;

    EventDateLongClickListener(GroupEventHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.holder.bubble.flashPressed();
        if (view.getContext() != null) {
            this.holder.getActivity().openContextMenu(this.holder.eventView);
        }
        return true;
    }
}
