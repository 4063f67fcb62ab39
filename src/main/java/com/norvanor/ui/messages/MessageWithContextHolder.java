/*
 * Renders a chat bubble that shows a message body together with an italic line quoting another
 * message. createView must run before bind or recycle, because it builds the incoming or outgoing
 * bubble and finds the two text views that the later calls write to. bind scales both texts, lets
 * the bubble draw its summary, sets the body and formats the quote's source and text into the
 * label. recycle clears the bubble and both texts so the views can be reused for another item.
 */
package com.norvanor.ui.messages;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupMessage;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class MessageWithContextHolder implements ItemBinder, BubbleViews {
    /**
     * Italic quote label; it is filled in bind and emptied in recycle.
     */
    private LinkifyTextView contextLabel;
    private final ImageFetcher imageLoader;
    private final boolean incoming;
    private LinkifyTextView messageBody;

    private View rootView;
    private ChatBubbleHolder bubble;

    /**
     * incoming picks the incoming or outgoing bubble in createView and is fixed for the life of
     * the holder.
     */
    public MessageWithContextHolder(boolean incoming, ImageFetcher imageLoader) {
        this.incoming = incoming;
        this.imageLoader = imageLoader;
    }

    @Override
    public final void bind(Object item, int pos) throws ObservableException {
        // The item must be a DecoratedGroupChat; any other type fails this cast.
        DecoratedGroupChat groupChat = (DecoratedGroupChat) item;
        // The scale is read through an observable getter, which is why bind declares
        // ObservableException; the same value sizes both text views.
        float scale = groupChat.scaleFactor.get().floatValue();
        MessageViewHelper.setTextSizeScaled(this.messageBody, scale);
        MessageViewHelper.setTextSizeScaled(this.contextLabel, scale);
        this.bubble.bindSummary(groupChat, this.imageLoader);
        GroupMessage entity = groupChat.groupChat;
        MessageViewHelper.setMessageText(entity, this.messageBody, groupChat.colors);
        // The quote's source and text fill the format string's two arguments in that order, and
        // the text first passes through stripUpgradeMarker with the view's resources.
        String text = this.rootView.getContext().getString(R.string.message_with_context_quote, new Object[]{entity.quote.optString("source"), GroupUtils.stripUpgradeMarker(this.rootView.getResources(), entity.quote.optString("text"))});
        // The typeface is set again on every bind, so the label stays italic whatever a previous
        // use of the view set.
        this.contextLabel.setTypeface(null, Typeface.ITALIC);
        this.contextLabel.setText(text);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        // rootView is the inflated content inside the bubble, while the method returns the
        // bubble's own root.
        this.rootView = this.bubble.inflateContent(inflater, R.layout.chat_bubble_message_with_context);
        this.messageBody = (LinkifyTextView) this.rootView.findViewById(R.id.message_body);
        this.messageBody.setPenetrateContextMenuTouchEvent(true);
        this.contextLabel = (LinkifyTextView) this.rootView.findViewById(R.id.message_context_label);
        this.contextLabel.setPenetrateContextMenuTouchEvent(true);
        // This holder never shows the context photo.
        this.rootView.findViewById(R.id.message_context_photo).setVisibility(View.GONE);
        ((ImageView) this.rootView.findViewById(R.id.message_status)).setImageResource(R.drawable.ic_item_message_read);
        // Both texts take the bubble's text style, and the bubble is made full width before its
        // root is returned.
        this.bubble.styleText(this.messageBody);
        this.bubble.styleText(this.contextLabel);
        this.bubble.setFullWidth();
        return this.bubble.getRootView();
    }

    @Override
    public final void recycle() {
        // The typeface and text sizes are left as they are, because the next bind sets them again.
        this.bubble.clear();
        this.messageBody.setText(null);
        this.contextLabel.setText(null);
    }

    @Override
    public final List<View> getViews() {
        // Exposes only the inner content view, not the bubble root; it is null until createView
        // has run.
        return Collections.singletonList(this.rootView);
    }
}
