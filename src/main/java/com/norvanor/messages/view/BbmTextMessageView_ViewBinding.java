/*
 * Binds the four annotated fields of a BbmTextMessageView to views found under source and nulls
 * them on unbind. unbind clears its own target last, so calling it a second time throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BbmTextMessageView_ViewBinding<T extends BbmTextMessageView> implements Unbinder {
    protected T target;

    public BbmTextMessageView_ViewBinding(T target, View source) {
        this.target = target;
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", LinkifyTextView.class);
        // messageDateContainer is fetched without a type check, matching its plain View field.
        target.messageDateContainer = Utils.findRequiredView(source, R.id.message_date_status_container, "field 'messageDateContainer'");
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A null target means this binding was already unbound once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.messageBody = null;
        target.messageDateContainer = null;
        target.messageStatus = null;
        target.messageDate = null;
        this.target = null;
    }
}
