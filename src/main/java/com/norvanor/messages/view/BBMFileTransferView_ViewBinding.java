/*
 * Binds the fifteen annotated children of a BBMFileTransferView to its fields and releases them
 * again. The constructor resolves each id below the supplied root in a fixed order, starting with
 * the root container. unbind nulls those fields in the same order and then drops the target, after
 * which the binder cannot be used again.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMFileTransferView_ViewBinding<T extends BBMFileTransferView> implements Unbinder {
    protected T target;

    public BBMFileTransferView_ViewBinding(T t, View view) {
        this.target = t;
        // Typed lookups throw if the id is absent or the view has a different class, with the
        // quoted field name in the error; a throw partway through leaves the earlier fields
        // already assigned.
        t.rootContainer = Utils.findRequiredViewAsType(view, R.id.file_transfer_root_container, "field 'rootContainer'", LinearLayout.class);
        t.fileExtension = Utils.findRequiredViewAsType(view, R.id.file_extension, "field 'fileExtension'", TextView.class);
        t.transferStatus = Utils.findRequiredViewAsType(view, R.id.transfer_status, "field 'transferStatus'", ImageView.class);
        t.fileName = Utils.findRequiredViewAsType(view, R.id.file_name, "field 'fileName'", TextView.class);
        t.fileSize = Utils.findRequiredViewAsType(view, R.id.file_size, "field 'fileSize'", TextView.class);
        t.messageBody = Utils.findRequiredViewAsType(view, R.id.message_body, "field 'messageBody'", LinkifyTextView.class);
        t.progressBar = Utils.findRequiredViewAsType(view, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        t.messageDate = Utils.findRequiredViewAsType(view, R.id.message_date, "field 'messageDate'", TextView.class);
        t.messageStatus = Utils.findRequiredViewAsType(view, R.id.message_status, "field 'messageStatus'", ImageView.class);
        t.decline = Utils.findRequiredViewAsType(view, R.id.decline, "field 'decline'", TextView.class);
        t.accept = Utils.findRequiredViewAsType(view, R.id.accept, "field 'accept'", TextView.class);
        t.cancel = Utils.findRequiredViewAsType(view, R.id.cancel, "field 'cancel'", TextView.class);
        t.buttonContainer = Utils.findRequiredViewAsType(view, R.id.button_decline_accept_container, "field 'buttonContainer'", LinearLayout.class);
        // The divider and title container are plain View fields, so they use the untyped lookup,
        // which only checks that the id exists.
        t.buttonDivider = Utils.findRequiredView(view, R.id.file_transfer_button_divider, "field 'buttonDivider'");
        t.titleContainer = Utils.findRequiredView(view, R.id.title_container, "field 'titleContainer'");
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // target is null only after a completed unbind, so this rejects a repeated call.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.rootContainer = null;
        t.fileExtension = null;
        t.transferStatus = null;
        t.fileName = null;
        t.fileSize = null;
        t.messageBody = null;
        t.progressBar = null;
        t.messageDate = null;
        t.messageStatus = null;
        t.decline = null;
        t.accept = null;
        t.cancel = null;
        t.buttonContainer = null;
        t.buttonDivider = null;
        t.titleContainer = null;
        // Dropping the target last releases the view reference and arms the guard above.
        this.target = null;
    }
}
