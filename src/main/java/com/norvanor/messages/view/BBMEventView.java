/*
 * Chat view for a group event entry. It inflates the event layout into itself, binds its title,
 * event date, message date and view-calendar text views, and exposes each through a getter.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

public class BBMEventView extends FrameLayout {
    @BindView(R.id.event_date)
    TextView eventDate;
    @BindView(R.id.event_title)
    TextView eventTitle;
    @BindView(R.id.event_view_calendar)
    TextView eventViewCalendar;
    @BindView(R.id.message_date)
    TextView messageDate;

    public BBMEventView(Context context) {
        this(context, (byte) 0);
    }

    private BBMEventView(Context context, byte b) {
        this(context, (char) 0);
    }

    /**
     * Does all construction work for the public constructor, which reaches it through the byte
     * overload; ButterKnife.bind must come after inflate.
     */
    private BBMEventView(Context context, char c) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.new_group_event_layout, this);
        ButterKnife.bind(this);
    }

    public TextView getEventTitle() {
        return this.eventTitle;
    }

    public TextView getEventDate() {
        return this.eventDate;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public TextView getEventViewCalendar() {
        return this.eventViewCalendar;
    }
}
