/*
 * Fills the eight view fields of a BBMTimedTextView from a root view, checking each view's class
 * as it goes, and unbind nulls them. A missing id or a wrong type stops construction with an
 * exception.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class BBMTimedTextView_ViewBinding<T extends BBMTimedTextView> implements Unbinder {
    protected T target;

    public BBMTimedTextView_ViewBinding(T t, View view) {
        this.target = t;
        t.timedTextIcon = Utils.findRequiredViewAsType(view, R.id.timed_text_icon, "field 'timedTextIcon'", ImageView.class);
        t.timedTextMessage = Utils.findRequiredViewAsType(view, R.id.timed_text_message, "field 'timedTextMessage'", TextView.class);
        t.timedTextDuration = Utils.findRequiredViewAsType(view, R.id.timed_text_duration, "field 'timedTextDuration'", TextView.class);
        t.timedTextTimeView = Utils.findRequiredViewAsType(view, R.id.timed_text_time_view, "field 'timedTextTimeView'", TextView.class);
        t.timedTextStatusView = Utils.findRequiredViewAsType(view, R.id.timed_text_status_view, "field 'timedTextStatusView'", ImageView.class);
        // The field-name string follows the field's spelling exactly, so the error message points
        // at the right field.
        t.timedTextScreenshootAlert =
                Utils.findRequiredViewAsType(view, R.id.timed_text_screenshot_alert, "field 'timedTextScreenshootAlert'", TextView.class);
        t.timedTextProgress = Utils.findRequiredViewAsType(view, R.id.timed_text_progress, "field 'timedTextProgress'", ProgressBar.class);
        t.btnShowMessage = Utils.findRequiredViewAsType(view, R.id.btn_show_time_message, "field 'btnShowMessage'", Button.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.timedTextIcon = null;
        t.timedTextMessage = null;
        t.timedTextDuration = null;
        t.timedTextTimeView = null;
        t.timedTextStatusView = null;
        t.timedTextScreenshootAlert = null;
        t.timedTextProgress = null;
        t.btnShowMessage = null;
        this.target = null;
    }
}
