/*
 * Builds a bubble for a shared appointment by inflating its layout into a FrameLayout and binding
 * five views: the name, size, an open-calendar control, the date and the status icon. The getters
 * hand these to callers after the constructor has bound them.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

public class BBMShareAppointmentView extends FrameLayout {
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    @BindView(R.id.appointment_name)
    TextView appointmentName;
    @BindView(R.id.appointment_size)
    TextView appointmentSize;
    /**
     * The getter exposes this as getOpenCalendarButton; any click handling is attached by callers,
     * not here.
     */
    @BindView(R.id.open_calendar)
    TextView openCalendarButton;

    public BBMShareAppointmentView(Context context) {
        // The byte value only selects the private overload and is never read.
        this(context, (byte) 0);
    }

    // Chained overloads; the last one inflates and binds the layout.
    private BBMShareAppointmentView(Context context, byte overload) {
        this(context, '\0');
    }

    private BBMShareAppointmentView(Context context, char overload) {
        super(context, null, 0);

        // Inflate before bind, since bind finds the ids among the children added here.
        LayoutInflater.from(getContext()).inflate(R.layout.new_share_appointment_bubble, this);
        ButterKnife.bind(this);
    }

    /**
     * Returns null after unbind, as do the other getters.
     */
    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }

    public TextView getAppointmentName() {
        return appointmentName;
    }

    public TextView getAppointmentSize() {
        return appointmentSize;
    }

    public TextView getOpenCalendarButton() {
        return openCalendarButton;
    }
}
