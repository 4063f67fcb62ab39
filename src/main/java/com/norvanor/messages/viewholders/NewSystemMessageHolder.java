/*
 * Shows system messages in a chat as one line of text. bind stores the message and, for existing
 * messages, chooses text from the message type. Shred, rejected-protected and expired messages get
 * fixed texts. For messages with context, the text comes from the rich content type together with
 * the conversation and the sender's share state. Any case that sets nothing falls through to an
 * empty body.
 */
package com.norvanor.messages.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

public class NewSystemMessageHolder implements ItemBinder {
  /**
   * A shared default, so message is never null before the first bind.
   */
  private static Message placeholderMessage = new Message();
  private Message message = placeholderMessage;

  @BindView(R.id.message_body) TextView messageBody;

  private final Context context;

  public NewSystemMessageHolder(Context context) {
    this.context = context;
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(R.layout.new_chat_bubble_system_message, parent, false);
    // Fills messageBody from the inflated layout. createView must run before bind.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void bind(Object item, int position) throws ObservableException {
    final DecoratedMessage msg = (DecoratedMessage) item;

    this.message = msg.message;

    final Message messageObject = msg.message;
    // For messages whose existence is not YES, the body is left as it was.
    if (messageObject.getExists() == TriState.YES) {
      switch (messageObject.type) {
        case Shred:
          messageBody.setText(Alaskaki.getInstance().getString(R.string.conversation_retract_chat_system_msg));
          return;
        case ProtectedMessageRejected:
          messageBody.setText(Passphrases.getRejectedMessageBody(context));
          return;
        case Expired:
          messageBody.setText(Passphrases.getExpiredMessageBody(context));
          return;
        case TextWithContext:
          final RichContent richContent = Alaskaki.getDataModel().getTextMessageContext(msg.message.textMessageContextId);
          final ChatConversation conversation = Alaskaki.getDataModel().getConversation(ConversationText.conversationUri(message.conversationId));
          final UserProfile user = Alaskaki.getDataModel().getUser(message.senderUri);
          // A private conversation with a payload gets a generic screenshot notice. Otherwise the
          // sender is named only when their share state is YES.
          if (richContent.type == RichContent.ContentType.Screencap) {
            if (conversation.exists == TriState.YES && PrivateChatManager.hasPayload(conversation)) {
              messageBody.setText(context.getString(R.string.private_chat_screenshot_detected));
              return;
            }
            if (user.shareState == TriState.YES) {
              // The sender's name is HTML-escaped before it goes into the string.
              messageBody.setText(context.getString(R.string.screenshot_detected, TextUtils.htmlEncode(ConversationText.rawName(user))));
              return;
            }
          } else if (richContent.type == RichContent.ContentType.SharedService) {
            // Incoming notices need the sender's share state to be YES. Outgoing ones always get
            // their text.
            if (message.incoming) {
              if (user.shareState == TriState.YES) {
                messageBody.setText(context.getString(R.string.bbm_services_disabled_incoming_message, TextUtils.htmlEncode(ConversationText.rawName(user))));
                return;
              }
            } else {
              messageBody.setText(context.getString(R.string.bbm_services_disabled_outgoing_message));
              return;
            }
          }
      }
      // Reached by any type not handled above, and by any context message whose conditions did not
      // set text. This clears text left from earlier binds.
      messageBody.setText("");
    }
  }

  @Override
  public void recycle() {

  }
}
