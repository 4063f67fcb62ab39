/*
 * Shows a plain text message directly in the bubble, with no separate content view.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.messages.DecoratedMessage;

import java.util.Collections;
import java.util.List;

public final class TextMessageViewHolder extends MessageViewHolder<View> {
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // Returns no content view; the bubble's own container is the only view getViews hands out.
        return null;
    }

    public TextMessageViewHolder(Activity activity, boolean incoming) {
        super(activity, incoming);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final void bindContent(DecoratedMessage item) throws ObservableException {
        // A null message leaves the bubble's previous text in place; otherwise the body is set to
        // black before the text is applied.
        if (item.message != null) {
            this.bubble.messageBody.setTextColor(android.support.v4.content.ContextCompat.getColor(this.bubble.getContext(), R.color.black));
            this.bubble.setText(item.message.message);
        }
    }
}
