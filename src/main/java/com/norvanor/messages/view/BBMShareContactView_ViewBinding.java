/*
 * Fills and clears the thirteen view fields of a contact bubble. The constructor assigns each view
 * found under source to the target's field. unbind nulls the same fields and then the target. The
 * calls must run in this order: the constructor, then at most one unbind; a second unbind throws
 * IllegalStateException.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class BBMShareContactView_ViewBinding<T extends BBMShareContactView> implements Unbinder {
    /**
     * Non-null from construction until unbind; the null check in unbind relies on that.
     */
    protected T target;

    public BBMShareContactView_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException naming the field when the id is absent, so
        // construction stops at the first missing id in this order.
        target.buttonDivider = Utils.findRequiredView(source, R.id.button_divider, "field 'buttonDivider'");
        target.containerButton = Utils.findRequiredView(source, R.id.button_container, "field 'containerButton'");
        // The typed lookup also throws if the found view is not a RoundedObservingImageView.
        target.filePicture = Utils.findRequiredViewAsType(source, R.id.file_picture, "field 'filePicture'", RoundedObservingImageView.class);
        target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
        target.contactType = Utils.findRequiredViewAsType(source, R.id.contact_type, "field 'contactType'", TextView.class);
        target.addToContact = Utils.findRequiredViewAsType(source, R.id.btn_add_contact, "field 'addToContact'", TextView.class);
        target.messageButton = Utils.findRequiredViewAsType(source, R.id.btn_message, "field 'messageButton'", TextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        target.invitationSent = Utils.findRequiredViewAsType(source, R.id.invitation_sent, "field 'invitationSent'", TextView.class);
        target.contentDivider = Utils.findRequiredView(source, R.id.content_divider, "field 'contentDivider'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.cancelShareContact = Utils.findRequiredViewAsType(source, R.id.cancel_share_contact, "field 'cancelShareContact'", TextView.class);
    }

    @Override
    public final void unbind() {
        // A local copy, so the null check and the clearing see the same reference.
        T target = this.target;
        if (target == null) {
            // Reached when unbind runs again after the first call has nulled target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Releasing every child reference makes all the bubble's getters return null from now on.
        target.buttonDivider = null;
        target.containerButton = null;
        target.filePicture = null;
        target.contactName = null;
        target.contactType = null;
        target.addToContact = null;
        target.messageButton = null;
        target.messageDate = null;
        target.messageStatus = null;
        target.invitationSent = null;
        target.contentDivider = null;
        target.progressBar = null;
        target.cancelShareContact = null;
        // Nulled last, so the guard above rejects any repeat.
        this.target = null;
    }
}
