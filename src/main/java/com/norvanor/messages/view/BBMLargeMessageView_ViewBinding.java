/*
 * Binds the body, date, status and read-status views of a BBMLargeMessageView from the source
 * tree, each cast to its declared type, and nulls them again on unbind. Any missing id stops
 * construction with an error naming the field.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMLargeMessageView_ViewBinding<T extends BBMLargeMessageView> implements Unbinder {
    /**
     * A null target marks the binding as already cleared, so unbind throws on a repeat call.
     */
    protected T target;

    public BBMLargeMessageView_ViewBinding(T target, View source) {
        this.target = target;
        // Requires a LinkifyTextView or a subclass of it at this id.
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.large_message_body, "field 'messageBody'", LinkifyTextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        target.readMessageStatus = Utils.findRequiredViewAsType(source, R.id.read_message_textview, "field 'readMessageStatus'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.messageBody = null;
        t.messageDate = null;
        t.messageStatus = null;
        t.readMessageStatus = null;
        this.target = null;
    }
}
