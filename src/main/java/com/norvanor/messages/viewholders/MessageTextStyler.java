/*
 * Rewrites and recolors a message's text view according to its recall status, and leaves messages
 * whose recall status is Unspecified untouched. A Recalled message also sends a delete request for
 * that message in its conversation to the data model.
 */
package com.norvanor.messages.viewholders;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;

final class MessageTextStyler {

    static void applyStyle(TextView textView, Message message) {
        if (Message.RecallStatus.Unspecified != message.recallStatus) {
            if (Message.RecallStatus.Recalled == message.recallStatus) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.deleteMessage(
                        ConversationText.conversationUri(message.conversationId),
                        message.id));
            }
            // Only a Pending recall uses the retracting color. Every other status here, Recalled
            // included, is set back to black, so a reused text view does not keep the retracting
            // color.
            if (Message.RecallStatus.Pending == message.recallStatus) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.new_retracting_text_color));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.black));
            }
            textView.setText(ConversationText.getMessageText(textView.getContext(), Alaskaki.getDataModel(), message));
        }
    }
}
