/*
 * Looks up six views under a source view by id, stores them in package-visible fields of the
 * target, and later nulls those same fields. The constructor does every lookup at once, so a
 * layout that lacks one of the ids fails construction rather than leaving a field null.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

/**
 * Fills the view fields of a BBMBrirotoRequestView from a view tree and clears them on unbind.
 * Each instance covers one bind and one unbind.
 */
public class BBMBrirotoRequestView_ViewBinding<T extends BBMBrirotoRequestView> implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null here is how unbind detects that it
     * already ran.
     */
    protected T target;

    public BBMBrirotoRequestView_ViewBinding(T target, View source) {
        this.target = target;
        // The quoted text only names the field in the error raised when the id is missing or the
        // found view is not a TextView.
        target.acceptButton = Utils.findRequiredViewAsType(source, R.id.accept_request_of_briroto, "field 'acceptButton'", TextView.class);
        target.requestSent = Utils.findRequiredViewAsType(source, R.id.request_sent, "field 'requestSent'", TextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatusIcon = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatusIcon'", ImageView.class);
        target.locationLabel = Utils.findRequiredViewAsType(source, R.id.message_request_realtime_location_label, "field 'locationLabel'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.briroto_divider, "field 'divider'");
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A second unbind throws instead of doing nothing, because the first one already nulled
        // target.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.acceptButton = null;
        t.requestSent = null;
        t.messageDate = null;
        t.messageStatusIcon = null;
        t.locationLabel = null;
        t.divider = null;
        this.target = null;
    }
}
