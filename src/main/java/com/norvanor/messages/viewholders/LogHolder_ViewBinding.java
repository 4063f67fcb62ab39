/*
 * Assigns the holder's messageBody and messageLogIcon from the bound view, each found by id and
 * checked against its type, and sets both back to null in unbind.
 */
package com.norvanor.messages.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class LogHolder_ViewBinding<T extends LogHolder> implements Unbinder {
    protected T target;

    public LogHolder_ViewBinding(T target,
            View view) {
        this.target = target;

        // Fails if the view is missing or has the wrong class; the description string names the
        // field in that error.
        target.messageBody = Utils.findRequiredViewAsType(view, R.id.message_body, "field 'messageBody'", InlineImageTextView.class);
        target.messageLogIcon = Utils.findRequiredViewAsType(view, R.id.message_log_icon, "field 'messageLogIcon'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing both fields drops the holder's references to the views.
        target.messageBody = null;
        target.messageLogIcon = null;

        this.target = null;
    }
}
