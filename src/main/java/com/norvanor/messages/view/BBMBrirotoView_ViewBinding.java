/*
 * Finds seven child views of a source view by id and writes them straight into the target's
 * package-visible fields, which the BBMBrirotoView getters then return. Lookups run in the
 * constructor, so a layout missing any of these ids, or holding one with the wrong widget type,
 * makes construction throw. Unbind nulls the same seven fields and drops the target.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

/**
 * Binds the fields of a BBMBrirotoView to views found under source, and clears them again on
 * unbind.
 */
public class BBMBrirotoView_ViewBinding<T extends BBMBrirotoView> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here to refuse a second call.
     */
    protected T target;

    public BBMBrirotoView_ViewBinding(T target, View source) {
        this.target = target;
        // Each description string appears only in the error thrown when that lookup fails.
        target.locationLabel = Utils.findRequiredViewAsType(source, R.id.message_realtime_location_label, "field 'locationLabel'", TextView.class);
        target.expireTime = Utils.findRequiredViewAsType(source, R.id.message_realtime_location_expire_time, "field 'expireTime'", TextView.class);
        target.brirotoButton = Utils.findRequiredViewAsType(source, R.id.briroto_button, "field 'brirotoButton'", TextView.class);
        target.brirotoIcon = Utils.findRequiredViewAsType(source, R.id.message_realtime_location_briroto_icon, "field 'brirotoIcon'", ImageView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        // This is a plain View lookup, so briroto_divider may be any view type.
        target.brirotoDivider = Utils.findRequiredView(source, R.id.briroto_divider, "field 'brirotoDivider'");
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // From here on the BBMBrirotoView getters return null until a new binding is made.
        t.locationLabel = null;
        t.expireTime = null;
        t.brirotoButton = null;
        t.brirotoIcon = null;
        t.messageDate = null;
        t.messageStatus = null;
        t.brirotoDivider = null;
        this.target = null;
    }
}
