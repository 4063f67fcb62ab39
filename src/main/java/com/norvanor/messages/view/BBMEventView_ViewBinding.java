/*
 * Fills and later clears the four TextView fields of a BBMEventView, looking each id up under the
 * supplied root.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class BBMEventView_ViewBinding<T extends BBMEventView> implements Unbinder {
    protected T target;

    public BBMEventView_ViewBinding(T t, View view) {
        this.target = t;
        // Every lookup is typed as TextView, so binding throws if a view under one of these ids
        // has another class or if an id is missing.
        t.eventTitle = Utils.findRequiredViewAsType(view, R.id.event_title, "field 'eventTitle'", TextView.class);
        t.eventDate = Utils.findRequiredViewAsType(view, R.id.event_date, "field 'eventDate'", TextView.class);
        t.messageDate = Utils.findRequiredViewAsType(view, R.id.message_date, "field 'messageDate'", TextView.class);
        t.eventViewCalendar = Utils.findRequiredViewAsType(view, R.id.event_view_calendar, "field 'eventViewCalendar'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.eventTitle = null;
        t.eventDate = null;
        t.messageDate = null;
        t.eventViewCalendar = null;
        // Clearing target last marks the binder as spent for the null check above.
        this.target = null;
    }
}
