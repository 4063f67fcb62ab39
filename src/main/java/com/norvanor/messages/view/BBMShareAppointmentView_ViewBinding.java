/*
 * Fills and clears the five view fields of an appointment bubble. Each lookup throws
 * IllegalStateException if its id is missing or its view has the wrong type. unbind nulls every
 * field and then the target, so calling it a second time throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class BBMShareAppointmentView_ViewBinding<T extends BBMShareAppointmentView> implements Unbinder {
    protected T target;

    public BBMShareAppointmentView_ViewBinding(T target, View source) {
        this.target = target;
        // Lookups run in this order, so a layout missing several ids fails at the first one
        // listed.
        target.appointmentName = Utils.findRequiredViewAsType(source, R.id.appointment_name, "field 'appointmentName'", TextView.class);
        target.appointmentSize = Utils.findRequiredViewAsType(source, R.id.appointment_size, "field 'appointmentSize'", TextView.class);
        target.openCalendarButton = Utils.findRequiredViewAsType(source, R.id.open_calendar, "field 'openCalendarButton'", TextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
    }

    @Override
    public final void unbind() {
        // A local copy, so the null check and the clearing use the same reference.
        T target = this.target;
        if (target == null) {
            // Reached on a repeated unbind, because target is nulled at the end of the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.appointmentName = null;
        target.appointmentSize = null;
        target.openCalendarButton = null;
        target.messageDate = null;
        target.messageStatus = null;
        // Cleared last, so the guard above rejects later calls.
        this.target = null;
    }
}
