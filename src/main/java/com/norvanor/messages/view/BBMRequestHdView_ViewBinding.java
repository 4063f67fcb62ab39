/*
 * Fills and clears the twelve view fields of a file-request bubble. The constructor looks each id
 * up under a source view and assigns it to the target's package-private field. unbind nulls them
 * all and then drops the target. The calls must run in this order: the constructor, then at most
 * one unbind.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.AdaptableCornerObservingImageView;

public class BBMRequestHdView_ViewBinding<T extends BBMRequestHdView> implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind reads null here as a sign that it was
     * already called.
     */
    protected T target;

    public BBMRequestHdView_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws IllegalStateException naming the field if the id is missing, so
        // construction stops at the first absent id in this order.
        target.textMessageFile = Utils.findRequiredViewAsType(source, R.id.message_file, "field 'textMessageFile'", TextView.class);
        target.buttonDivider = Utils.findRequiredView(source, R.id.button_divider, "field 'buttonDivider'");
        target.containerButton = Utils.findRequiredView(source, R.id.button_container, "field 'containerButton'");
        target.btnAccept = Utils.findRequiredViewAsType(source, R.id.btn_accept, "field 'btnAccept'", TextView.class);
        target.fileDescription = Utils.findRequiredViewAsType(source, R.id.file_description, "field 'fileDescription'", TextView.class);
        target.btnDecline = Utils.findRequiredViewAsType(source, R.id.btn_decline, "field 'btnDecline'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        // The typed lookup also throws if the view found is not an
        // AdaptableCornerObservingImageView.
        target.filePicture = Utils.findRequiredViewAsType(source, R.id.file_picture, "field 'filePicture'", AdaptableCornerObservingImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.message_progress, "field 'progressBar'", ProgressBar.class);
        target.buttonCancelContainer = Utils.findRequiredView(source, R.id.button_cancel_container, "field 'buttonCancelContainer'");
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.containerDateProgressBar = Utils.findRequiredView(source, R.id.progress_bar_date_container, "field 'containerDateProgressBar'");
    }

    @Override
    public final void unbind() {
        // A local copy, so the check and the clearing use the same reference.
        T target = this.target;
        if (target == null) {
            // Thrown on a second call, because the first call ends by nulling target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing each field releases the child views; afterwards every getter on the bubble
        // returns null.
        target.textMessageFile = null;
        target.buttonDivider = null;
        target.containerButton = null;
        target.btnAccept = null;
        target.fileDescription = null;
        target.btnDecline = null;
        target.btnCancel = null;
        target.filePicture = null;
        target.progressBar = null;
        target.buttonCancelContainer = null;
        target.messageDate = null;
        target.containerDateProgressBar = null;
        // Set to null last so the guard catches any repeat.
        this.target = null;
    }
}
