/*
 * Assigns GroupLogHolder's three view fields from a source view, and sets them back to null in
 * unbind.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class GroupLogHolder_ViewBinding<T extends GroupLogHolder> implements Unbinder {
    protected T target;

    public GroupLogHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view is not of the given class, so a
        // layout without these views fails in createView rather than later in bind.
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", InlineImageTextView.class);
        target.messageLogIcon = Utils.findRequiredViewAsType(source, R.id.message_log_icon, "field 'messageLogIcon'", ImageView.class);
        target.chatLogContainer = Utils.findRequiredViewAsType(source, R.id.chat_log_container, "field 'chatLogContainer'", LinearLayout.class);
    }

    @Override
    public final void unbind() {
        // A second unbind throws instead of clearing fields that are already null.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.messageBody = null;
        t.messageLogIcon = null;
        t.chatLogContainer = null;
        this.target = null;
    }
}
