/*
 * Binds and later clears the four fields of a quote bubble. Each lookup throws if its id is
 * missing or the view has the wrong type. unbind may run only once and throws
 * IllegalStateException on a repeat.
 */
package com.norvanor.messages.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMQuoteView_ViewBinding<T extends BBMQuoteView> implements Unbinder {
    protected T target;

    public BBMQuoteView_ViewBinding(T target, View source) {
        this.target = target;
        target.messageContextLabel = Utils.findRequiredViewAsType(source, R.id.message_context_label, "field 'messageContextLabel'", LinkifyTextView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.username, "field 'userName'", LinkifyTextView.class);
        target.messageBlockMarker = Utils.findRequiredView(source, R.id.message_block_marker, "field 'messageBlockMarker'");
        // mainLayout has no getter but must still be bound, because setMargin reads its layout
        // params.
        target.mainLayout = Utils.findRequiredView(source, R.id.chat_bubble_main_layout, "field 'mainLayout'");
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // Reached on a second unbind, because target is nulled at the end of the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.messageContextLabel = null;
        target.userName = null;
        target.messageBlockMarker = null;
        target.mainLayout = null;
        // Nulling target last is what makes the guard above reject any later call.
        this.target = null;
    }
}
