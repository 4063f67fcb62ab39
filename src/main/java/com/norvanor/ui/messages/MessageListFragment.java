/*
 * Binds one message-list row to a bubble that shows a large text message. createView must run
 * first: it builds the incoming or outgoing bubble, finds the body and status views, and attaches
 * the tap and long-press listeners once. Each bind stores the message and a fresh LargeMessage
 * that the tap listener reads at click time, and recycle nulls them again. A tap waits through
 * ConditionalMonitor until the conversation's existence is settled before it starts the viewer.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.models.LargeMessage;
import com.norvanor.models.LargeMessage.LargeMessageStatus;
import com.norvanor.ui.activities.ConversationLargeMessageViewerActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

/**
 * A large text message in the old bubble style: the start of the text with a status line under
 * it. A tap opens the whole text in the viewer once it has been downloaded.
 */
public final class MessageListFragment implements ItemBinder, BubbleViews {
    /**
     * Starts the viewer activity; the long press works only when this is an Activity.
     */
    private final Context context;
    /**
     * Picks the bubble side in createView.
     */
    private final boolean incoming;
    private ChatBubbleHolder bubble;
    private TextView bodyText;
    private TextView statusText;
    /**
     * The message and large text of the last bind, read when the bubble is tapped.
     */
    Message message;
    LargeMessage largeMessage;

    public MessageListFragment(Context context, boolean incoming) {
        this.context = context;
        this.incoming = incoming;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // bubble and the two text views are set only here, so bind and recycle need createView to
        // have run first.
        this.bubble = this.incoming ? new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent) : new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.chat_bubble_text, true);
        this.bodyText = (TextView) content.findViewById(R.id.message_body);
        this.statusText = (TextView) content.findViewById(R.id.picture_transfer_status);
        this.bubble.styleText(this.bodyText);
        // Set once per created view, so the listener reads the fields at click time and sees
        // whatever the latest bind stored.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Read Large Message Clicked", MessageListFragment.class);
                final Message msg = MessageListFragment.this.message;
                final LargeMessage large = MessageListFragment.this.largeMessage;
                // Covers an unbound or recycled row (fields null), a text still pending or failed,
                // and a missing file path; in each case the tap does nothing.
                if (msg == null || large == null || large.status != LargeMessageStatus.Available || TextUtils.isEmpty(large.path)) {
                    return;
                }
                // Waits until the conversation is known, then opens the text read only for a
                // private chat.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        ChatConversation conversation = Alaskaki.getDataModel().getConversation(ConversationText.conversationUri(msg.conversationId));
                        // MAYBE returns false, leaving the condition unmet while the conversation
                        // is unsettled.
                        if (conversation.exists == TriState.MAYBE) {
                            return false;
                        }
                        // A conversation that does not exist still returns true, so watching ends
                        // without opening anything.
                        if (conversation.exists == TriState.YES) {
                            Intent intent = new Intent(MessageListFragment.this.context, ConversationLargeMessageViewerActivity.class);
                            // Conversations that PrivateChatManager.hasPayload accepts open the
                            // viewer with the read-only extra set.
                            if (PrivateChatManager.hasPayload(conversation)) {
                                intent.putExtra("ConversationLargeMessageViewerActivity.extra.readonly", true);
                            }
                            intent.putExtra("ConversationLargeMessageViewerActivity.extra.largeMessageUri", large.path);
                            MessageListFragment.this.context.startActivity(intent);
                        }
                        return true;
                    }
                });
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // With a non-Activity context the long press is returned unconsumed.
                if (!(MessageListFragment.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) MessageListFragment.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        // The item must be a DecoratedMessage, or the cast throws.
        DecoratedMessage decorated = (DecoratedMessage) item;
        this.message = decorated.message;
        this.bubble.bindMessage(decorated);
        MessageViewHelper.setTextSizeScaled(this.bodyText, decorated.scaleFactor.get().floatValue());
        RichContent richContent = Alaskaki.getDataModel().getTextMessageContext(this.message.textMessageContextId);
        // A new LargeMessage is made on each bind and filled by updateFrom, so the row never holds
        // the object from an earlier bind.
        this.largeMessage = new LargeMessage();
        this.largeMessage.updateFrom(richContent.largeMessage);
        // Bodies over 150 characters show their first 149 and an ellipsis.
        String body = this.message.message;
        // A 200-character body shows 149 characters plus the ellipsis, 150 in all; a body of
        // exactly 150 characters is shown whole.
        this.bodyText.setText(body.length() > 150 ? body.substring(0, 149).concat("\u2026") : body);
        int status;
        // Available shows read more and Pending shows downloading; any other status shows the
        // failure text.
        if (this.largeMessage.status == LargeMessageStatus.Available) {
            status = R.string.read_more;
        } else if (this.largeMessage.status == LargeMessageStatus.Pending) {
            status = R.string.downloading_message;
        } else {
            status = R.string.message_download_failed;
        }
        this.statusText.setText(status);
    }

    @Override
    public final void recycle() {
        this.bubble.clear();
        // Nulling these makes a tap on a recycled row stop at the guard in the click listener.
        this.message = null;
        this.largeMessage = null;
        this.bodyText.setText(null);
        this.statusText.setText(null);
    }

    @Override
    public final List<View> getViews() {
        // Only the body text is handed out as the bubble's view.
        return Collections.singletonList((View) this.bodyText);
    }
}
