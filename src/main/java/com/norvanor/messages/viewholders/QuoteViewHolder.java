/*
 * Renders a quote message. The bubble shows the sender's own text in black, and the quote view
 * shows the quoted text in italics with the quote's source as the user name. Both the text and the
 * source come from the RichContent fetched by the message's text-context id. Only messages whose
 * sharing is YES get filled in; any other value just logs and leaves the views untouched. No
 * listeners are attached, so recycle has nothing to undo, and the bubble is laid out at a fixed
 * width.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMQuoteView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.chat.BbmdsModel;

import java.util.Collections;
import java.util.List;

/*
Holder for quotes.
The component view holds the displayed message along with the message label providing context.
 */
public final class QuoteViewHolder extends MessageViewHolder {

    private BBMQuoteView quoteView;
    private BbmdsModel messageStore;

    public QuoteViewHolder(Activity activity, BbmdsModel messageStore, boolean outgoing) {
        super(activity, outgoing);
        this.messageStore = messageStore;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        quoteView = new BBMQuoteView(getActivity());
        return quoteView;
    }

    @Override
    public void bindContent(DecoratedMessage item) throws ObservableException {
        Message message = item.message;

        // Both NO and MAYBE take this branch, so a reused holder keeps whatever a previous bind
        // put into its views.
        if (message.sharing != TriState.YES) {
            // Shouldn't ever get here. Nonexistent messages have their own item type.
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
        } else {
            RichContent richContent = messageStore.getTextMessageContext(message.textMessageContextId);
            // The color is set on every bind because holders are reused across messages.
            bubble.messageBody.setTextColor(ContextCompat.getColor(bubble.getContext(), R.color.black));
            bubble.setText(message.message);
            quoteView.getMessageContextLabel().setTypeface(null, Typeface.ITALIC);

            String quoteText = richContent.quote.optString("text");
            String quoteAuthor = richContent.quote.optString("source");
            quoteView.getUserName().setText(quoteAuthor);
            // The quoted text is passed through StringUtils.sanitize before display, while the
            // author name is set as read.
            quoteView.getMessageContextLabel().setText(StringUtils.sanitize(quoteText));

            // The margin follows the holder's showAvatar flag, which is not set in this method.
            quoteView.setMargin(showAvatar);
        }
    }

    @Override
    public boolean usesFixedBubbleWidth() {
        return true;
    }

    @Override
    public void recycle() {
    }

    @Override
    public List<View> getViews() {
        return Collections.singletonList(bubble.container);
    }
}
