/*
 * Binds a plain text group message into the base holder's bubble, without an extra content view.
 * bindContent sets the text, lets context menu touches pass through the text view, and colors the
 * text through MessageViewHelper with black as the default. recycle puts the color back to black
 * so a reused holder starts from plain text.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.view.View;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupMessage;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class TextViewHolder extends BaseGroupMessageHolder<View> {
    public TextViewHolder(Activity activity, boolean isSent, ImageFetcher imageLoader) {
        super(activity, isSent, imageLoader);
    }

    @Override
    public final View createContentView() {
        return null;
    }

    @Override
    public final void recycle() {
        // recycle can run when the bubble or its body is null, so the color reset is skipped in
        // that case instead of failing.
        if (!(this.bubble == null || this.bubble.messageBody == null)) {
            this.bubble.messageBody.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black));
        }
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void bindContent(DecoratedGroupChat chat) throws ObservableException {
        GroupMessage groupChat = ((DecoratedGroupChat) chat).groupChat;
        // A decorated chat with no group message leaves the bubble unchanged.
        if (groupChat != null) {
            LinkifyTextView text = this.bubble.messageBody;
            this.bubble.setText(groupChat.text);
            text.setPenetrateContextMenuTouchEvent(true);
            // The decorated chat's colors are applied through MessageViewHelper, and black is
            // passed as the fallback color.
            MessageViewHelper.setMessageTextWithColor(groupChat, text, ((DecoratedGroupChat) chat).colors, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black));
        }
    }
}
