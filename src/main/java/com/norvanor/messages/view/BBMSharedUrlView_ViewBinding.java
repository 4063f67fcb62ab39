/*
 * Fills and clears the seven view fields of a shared-link bubble. The constructor looks each id up
 * under source and stores it on the target, throwing IllegalStateException on a missing id or a
 * wrong type. unbind nulls every field and then the target, so only the first unbind succeeds.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMSharedUrlView_ViewBinding<T extends BBMSharedUrlView> implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind reads null here as already cleared.
     */
    protected T target;

    public BBMSharedUrlView_ViewBinding(T target, View source) {
        this.target = target;
        // The typed lookup throws if the view is not a LinkifyTextView. The lookups run in this
        // order, so the first failing id stops construction.
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", LinkifyTextView.class);
        target.contextPhoto = Utils.findRequiredViewAsType(source, R.id.message_context_photo, "field 'contextPhoto'", ImageView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.message_context_label, "field 'label'", TextView.class);
        target.subLabel = Utils.findRequiredViewAsType(source, R.id.message_context_sublabel, "field 'subLabel'", TextView.class);
        // divider is found without a type check because its field is a plain View.
        target.divider = Utils.findRequiredView(source, R.id.message_context_divider, "field 'divider'");
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
    }

    @Override
    public final void unbind() {
        // A local copy, so the null check and the clearing act on the same reference.
        T target = this.target;
        if (target == null) {
            // Reached on a second unbind, since target was nulled at the end of the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.messageBody = null;
        target.contextPhoto = null;
        target.label = null;
        target.subLabel = null;
        target.divider = null;
        target.messageDate = null;
        target.messageStatus = null;
        // Cleared last, so the guard above rejects any later call.
        this.target = null;
    }
}
