/*
 * Resolves the eight children of a BBMTimedPictureView by id and stores them into its fields;
 * unbind later sets them all to null. Each lookup also checks the view's class. For example, if
 * timed_picture_progress is not a ProgressBar, construction fails instead of the error surfacing
 * on first use.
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

public class BBMTimedPictureView_ViewBinding<T extends BBMTimedPictureView> implements Unbinder {
    protected T target;

    public BBMTimedPictureView_ViewBinding(T t, View view) {
        this.target = t;
        t.timedPictureIcon = Utils.findRequiredViewAsType(view, R.id.timed_picture_icon, "field 'timedPictureIcon'", ImageView.class);
        t.timedPictureMessage = Utils.findRequiredViewAsType(view, R.id.timed_picture_message, "field 'timedPictureMessage'", TextView.class);
        t.timedPictureDuration = Utils.findRequiredViewAsType(view, R.id.timed_picture_duration, "field 'timedPictureDuration'", TextView.class);
        t.timedPictureTimeView = Utils.findRequiredViewAsType(view, R.id.timed_picture_time_view, "field 'timedPictureTimeView'", TextView.class);
        t.timedPictureStatusView = Utils.findRequiredViewAsType(view, R.id.timed_picture_status_view, "field 'timedPictureStatusView'", ImageView.class);
        // The quoted name keeps the field's own spelling, so any lookup error names the exact
        // field.
        t.timedPictureScreenshootAlert =
                Utils.findRequiredViewAsType(view, R.id.timed_picture_screenshot_alert, "field 'timedPictureScreenshootAlert'", TextView.class);
        t.timedPictureProgress = Utils.findRequiredViewAsType(view, R.id.timed_picture_progress, "field 'timedPictureProgress'", ProgressBar.class);
        t.btnShowMessage = Utils.findRequiredViewAsType(view, R.id.btn_show_time_message, "field 'btnShowMessage'", Button.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // The first unbind nulls target at its end, so any later call lands here and throws
        // IllegalStateException.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.timedPictureIcon = null;
        t.timedPictureMessage = null;
        t.timedPictureDuration = null;
        t.timedPictureTimeView = null;
        t.timedPictureStatusView = null;
        t.timedPictureScreenshootAlert = null;
        t.timedPictureProgress = null;
        t.btnShowMessage = null;
        this.target = null;
    }
}
