/*
 * Handles clicks on an event's calendar icon. It flashes the holder's bubble as press feedback,
 * then, while the event view has a context, asks GroupUtils to open the appointment details for
 * the holder's conversation.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import com.norvanor.models.ActivityUpdate;
import com.norvanor.util.GroupUtils;

final class EventCalendarClickListener implements View.OnClickListener {
    final GroupEventHolder holder;
    final ActivityUpdate update;

    EventCalendarClickListener(GroupEventHolder holder, ActivityUpdate activityUpdate) {
        this.holder = holder;
        this.update = activityUpdate;
    }

    @Override
    public final void onClick(View view) {
        this.holder.bubble.flashPressed();
        if (this.holder.eventView.getContext() != null) {
            GroupUtils.openEventDetailsIfAvailable(this.holder.getActivity(), this.holder.conversationId, this.update.appointmentUri);
        }
    }
}
