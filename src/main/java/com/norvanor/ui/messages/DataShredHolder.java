/*
 * Renders system-style rows such as retraction, rejection and expiry notices and context notices,
 * inside a ProtectedSystemMessageView. bind sets the status icon from the message type and read
 * state. It then picks the notice text from the message type and, for TextWithContext, from the
 * rich-content type, the sender's share state and the conversation's state. There is no bubble:
 * createView inflates the system layout, whose root is itself the view. recycle does nothing,
 * because bind sets both the date and the text on every call.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.ProtectedSystemMessageView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

public final class DataShredHolder implements ItemBinder {
    /**
     * Shared placeholder, so that message is never null before the first bind.
     */
    private static Message emptyMessage = new Message();
    private TextView bodyText;
    private Message message = emptyMessage;
    private ImageView statusIcon;
    private ProtectedSystemMessageView systemMessageView;
    private final Context context;

    @Override
    public final void bind(Object data, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) data;
        this.message = decorated.message;
        float scale = decorated.scaleFactor.get().floatValue();
        MessageViewHelper.setTextSizeScaled(this.bodyText, scale);
        MessageViewHelper.setImageHeightScaled(this.statusIcon, scale);
        if (this.statusIcon != null) {
            int icon;
            if (this.message.type == Message.MessageType.Shred) {
                icon = MessageViewHelper.MessageIcon.MESSAGE_ICON_RETRACTED.iconRes;
            } else {
                // Outgoing and Expired messages always show the read icon. Other incoming messages
                // show read or unread according to their status.
                icon = (!this.message.incoming || this.message.type == Message.MessageType.Expired) ? MessageViewHelper.MessageIcon.MESSAGE_ICON_READ.iconRes : this.message.status == Message.MessageStatus.Read ? MessageViewHelper.MessageIcon.MESSAGE_ICON_READ.iconRes : MessageViewHelper.MessageIcon.MESSAGE_ICON_UNREAD.iconRes;
            }
            this.statusIcon.setImageResource(icon);
        }
        Message msg = decorated.message;
        // Messages that are not shared still show their date, with an empty notice.
        if (msg.sharing != TriState.YES) {
            this.systemMessageView.setDateText(msg.timestamp);
            this.systemMessageView.setProtectedSystemMessage("");
            return;
        }
        String protectedSystemMessage;
        this.systemMessageView.setDateText(msg.timestamp);
        switch (msg.type) {
            case Shred:
                protectedSystemMessage = Alaskaki.getCtx().getString(R.string.conversation_retract_chat_system_msg);
                break;
            case ProtectedMessageRejected:
                protectedSystemMessage = Passphrases.getRejectedMessageBody(this.context);
                break;
            case Expired:
                protectedSystemMessage = Passphrases.getExpiredMessageText(this.context);
                break;
            case TextWithContext:
                RichContent context = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
                ChatConversation conversation = Alaskaki.getDataModel().getConversation(ConversationText.conversationUri(msg.conversationId));
                UserProfile sender = Alaskaki.getDataModel().getUser(msg.senderUri);
                // For a screenshot outside an existing private chat with payload, the sender is
                // named (HTML-escaped) only when its share state is YES, and otherwise the text is
                // empty. Inside such a chat a generic private-chat notice is used.
                if (context.type == RichContent.ContentType.Screencap) {
                    if (conversation.exists != TriState.YES || !PrivateChatManager.hasPayload(conversation)) {
                        if (sender.shareState != TriState.YES) {
                            protectedSystemMessage = "";
                            break;
                        }
                        protectedSystemMessage = this.context.getString(R.string.screenshot_detected, new Object[]{TextUtils.htmlEncode(ConversationText.rawName(sender))});
                        break;
                    }
                    protectedSystemMessage = this.context.getString(R.string.private_chat_screenshot_detected);
                    break;
                } else if (context.type != RichContent.ContentType.SharedService) {
                    protectedSystemMessage = "";
                    break;
                } else if (!msg.incoming) {
                    protectedSystemMessage = this.context.getString(R.string.bbm_services_disabled_outgoing_message);
                    break;
                } else if (sender.shareState == TriState.YES) {
                    protectedSystemMessage = this.context.getString(R.string.bbm_services_disabled_incoming_message, new Object[]{TextUtils.htmlEncode(ConversationText.rawName(sender))});
                    break;
                } else {
                    protectedSystemMessage = "";
                    break;
                }
            default:
                protectedSystemMessage = "";
                break;
        }
        this.systemMessageView.setProtectedSystemMessage(protectedSystemMessage);
    }

    public DataShredHolder(Context context) {
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.chat_bubble_system_message, parent, false);
        this.statusIcon = (ImageView) rootView.findViewById(R.id.message_status);
        this.bodyText = (TextView) rootView.findViewById(R.id.message_body);
        // The layout's root must be a ProtectedSystemMessageView, or this cast throws.
        this.systemMessageView = (ProtectedSystemMessageView) rootView;
        return rootView;
    }

    @Override
    public final void recycle() {
    }
}
