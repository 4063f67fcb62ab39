/*
 * Binds a plain text group message into an incoming or outgoing chat bubble. createView picks the
 * bubble holder that owns the frame and summary, inflates the text layout into it and caches the
 * body view. bind then scales the text, fills the summary and sets the message text, and recycle
 * clears both.
 */
package com.norvanor.ui.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class TextMessageHolder implements ItemBinder, BubbleViews {
    private final boolean incoming;
    private final ImageFetcher linkHandler;
    private ChatBubbleHolder contentHelper;
    private LinkifyTextView bodyView;
    /**
     * The inflated text content, not the bubble frame: getViews exposes this inner view while
     * createView returns the frame.
     */
    private View rootView;

    public TextMessageHolder(boolean incoming, ImageFetcher linkHandler) {
        this.incoming = incoming;
        this.linkHandler = linkHandler;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.contentHelper = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.contentHelper = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        View inflateContent = this.contentHelper.inflateContent(inflater, R.layout.chat_bubble_text);
        this.bodyView = (LinkifyTextView) inflateContent.findViewById(R.id.message_body);
        this.bodyView.setPenetrateContextMenuTouchEvent(true);
        // Bubble-specific text styling is applied once here, not on every bind.
        this.contentHelper.styleText(this.bodyView);
        this.rootView = inflateContent;
        return this.contentHelper.getRootView();
    }

    @Override
    public final void bind(Object value, int position) throws ObservableException {
        DecoratedGroupChat chat = (DecoratedGroupChat) value;
        // Uses the chat's current scale factor and runs before the text is set.
        MessageViewHelper.setTextSizeScaled(this.bodyView, chat.scaleFactor.get().floatValue());
        this.contentHelper.bindSummary(chat, this.linkHandler);
        MessageViewHelper.setMessageText(chat.groupChat, this.bodyView, chat.colors);
    }

    @Override
    public final void recycle() {
        this.contentHelper.clear();
        this.bodyView.setText(null);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.rootView);
    }
}
