/*
 * Shows a calendar-event update as a fixed-width bubble whose content is a BBMEventView with a
 * title, a date line and a calendar icon. bindContent builds an update snapshot and looks up the
 * appointment. It fills the view only when neither the message visibility nor the appointment's
 * existence is MAYBE. The date line reads deleted, past, or the formatted start-to-end range, and
 * both text lines take their direction from the right-to-left resource flag. The bubble's own
 * date/status area is hidden and the time goes into the event view, while the title and date text
 * are scaled.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.CalendarEvent;
import com.norvanor.group.GroupMessage;
import com.norvanor.messages.view.BBMEventView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GroupEventHolder extends BaseGroupMessageHolder {
    /**
     * Set in bindContent and read by EventCalendarClickListener when it opens the event details.
     */
    String conversationId;
    /**
     * Created in createContentView; the listeners reach it through this package-level field.
     */
    BBMEventView eventView;

    @Override
    public final View createContentView() {
        this.eventView = new BBMEventView(getActivity());
        return this.eventView;
    }

    public GroupEventHolder(Activity activity, boolean showAvatar, ImageFetcher imageLoader) {
        super(activity, showAvatar, imageLoader);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
        // Clears only the title and date; this override does not run the base-class clearing of
        // the body and bubble date.
        this.eventView.getEventTitle().setText(null);
        this.eventView.getEventDate().setText(null);
    }

    @Override
    public final void bindContent(DecoratedGroupChat decorated) {
        CalendarEvent event;
        GroupMessage groupChat = decorated.groupChat;
        ActivityUpdate update = GroupUtils.buildUpdateSnapshot(groupChat);
        Resources resources = getActivity().getResources();
        // A MAYBE visibility or existence leaves the view untouched, so it keeps whatever the
        // previous bind or recycle left.
        if (groupChat.visibility != TriState.MAYBE) {
            this.conversationId = decorated.groupUri;
            event = Alaskaki.getUiModels().getGroupCalendarAppointment(update.appointmentUri, this.conversationId);
            if (event.exists != TriState.MAYBE) {
                Date now = new Date(System.currentTimeMillis());
                // Event times are in seconds, and multiplying by 1000 converts to milliseconds;
                // for example, an end of 3600 becomes 3600000.
                Date eventEndTime = new Date(event.end * 1000L);
                String appointmentName = update.appointmentName;
                if (TextUtils.isEmpty(appointmentName)) {
                    this.eventView.getEventTitle().setVisibility(View.GONE);
                } else {
                    this.eventView.getEventTitle().setVisibility(View.VISIBLE);
                    this.eventView.getEventTitle().setText(appointmentName);
                }
                // Deletion is checked first, then whether the end lies before now, so only an
                // existing event that has not ended shows its range.
                if (event.exists == TriState.NO) {
                    this.eventView.getEventDate().setText(R.string.group_update_event_deleted);
                } else if (eventEndTime.before(now)) {
                    this.eventView.getEventDate().setText(R.string.group_update_event_past);
                } else {
                    // All-day events use a day range wrapped in the all-day string, and other
                    // events use a time range. Both take start and end converted from seconds to
                    // milliseconds.
                    this.eventView.getEventDate().setText(getActivity().getString(R.string.new_group_update_message_appointment_add, new Object[]{event.allDayEvent ? resources.getString(R.string.group_event_all_day_feeds_preview, new Object[]{TimeFormatter.formatDayRange(getActivity(), TimeUnit.SECONDS.toMillis(event.start), TimeUnit.SECONDS.toMillis(event.end))}) : TimeFormatter.formatTimeRange(getActivity(), TimeUnit.SECONDS.toMillis(event.start), TimeUnit.SECONDS.toMillis(event.end))}));
                }
                applyTextDirection(this.eventView.getEventTitle());
                applyTextDirection(this.eventView.getEventDate());
                // The listeners are replaced on every bind so they carry this message's update.
                this.eventView.getEventViewCalendar().setOnClickListener(new EventCalendarClickListener(this, update));
                this.eventView.getEventDate().setOnLongClickListener(new EventDateLongClickListener(this));
            }
        }
    }

    @Override
    public final List<TextView> getTextViews() {
        // Title first, then date: the base class pairs views with recorded text sizes by this
        // order.
        List<TextView> textViews = new ArrayList<>();
        textViews.add(this.eventView.getEventTitle());
        textViews.add(this.eventView.getEventDate());
        return textViews;
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.eventView.getMessageDate();
    }

    @Override
    public final boolean hasFixedWidth() {
        return true;
    }

    /**
     * Sets a direction only on API 17 and later, where setTextDirection exists; earlier versions
     * keep the default direction.
     */
    private void applyTextDirection(TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().getResources().getBoolean(R.bool.is_right_to_left)) {
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                textView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
    }
}
