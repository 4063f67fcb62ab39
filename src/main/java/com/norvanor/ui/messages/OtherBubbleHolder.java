/*
 * Binds a received chat message to a plain bubble row that holds a date and a body text view.
 * createView must run first, since it inflates the row and caches both text views that bind and
 * recycle later write to. bind fills them from the DecoratedMessage item, and recycle blanks them
 * so a reused row starts empty.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TimeFormatter;

public final class OtherBubbleHolder implements ItemBinder {
    private final ChatBubbleStyleProvider activityHost;
    private TextView bodyView;
    private final Context context;
    private TextView dateView;
    private final BbmdsModel messageFormatter;

    public OtherBubbleHolder(Context context, BbmdsModel messageFormatter, ChatBubbleStyleProvider activityHost) {
        this.context = context;
        this.messageFormatter = messageFormatter;
        this.activityHost = activityHost;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false so that the adapter, not the inflater, adds the row to
        // parent.
        View view = inflater.inflate(R.layout.chat_bubble_other, parent, false);
        this.dateView = (TextView) view.findViewById(R.id.message_date);
        this.bodyView = (TextView) view.findViewById(R.id.message_body);
        return view;
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        Message message = ((DecoratedMessage) item).message;
        // A timestamp of zero or less leaves the date view untouched, so after recycle has set it
        // to null a reused row shows no date rather than the previous message's date.
        if (message.timestamp > 0) {
            this.dateView.setText(TimeFormatter.formatMessageTime(this.context, message.timestamp));
        }
        // The spanned text is set as it is, so span styling is kept,
        // and any markup in the text is shown as plain text.
        this.bodyView.setText(ConversationText.getMessageSpannedForScreen(this.context, this.messageFormatter, message, this.activityHost));
    }

    @Override
    public final void recycle() {
        this.bodyView.setText(null);
        this.dateView.setText(null);
    }
}
