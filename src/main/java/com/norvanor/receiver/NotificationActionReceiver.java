/*
 * Handles a reply typed into a notification. It reads the text from the remote-input results,
 * sends it to a group or to a single conversation, counts it in the event tracker and reposts
 * notifications. For a single conversation it also starts a QuickReplyAction that marks the last
 * message read once the conversation is known.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.GroupService;
import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.google.common.collect.Lists;

public class NotificationActionReceiver extends BroadcastReceiver
{
    /**
     * Once the conversation is loaded, marks its last message read if it is unread, then stops.
     * It reruns on every change to what it reads.
     */
    private final class QuickReplyAction extends ConditionalMonitor
    {
        String conversationUri;

        public QuickReplyAction(final String conversationUri) {
            super();
            this.conversationUri = conversationUri;
        }

        @Override
        public final boolean isSatisfied() throws ObservableException {
            final ChatConversation conversation = Alaskaki.getDataModel().getConversation(this.conversationUri);
            // MAYBE means the conversation is not known yet; returning false keeps the monitor
            // watching for the next change.
            if (conversation.exists == TriState.MAYBE) {
                return false;
            }
            // At most one read status is sent, for lastMessageId. Returning true afterwards stops
            // the monitor whether or not a request was sent.
            if (conversation.numUnreadMessages > 0) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.messageStatus(this.conversationUri, conversation.lastMessageId, ApiClient.Requests.MessageStatus.Status.Read));
            }
            return true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Results are null when the intent did not come from a remote-input action, and then
        // nothing happens; empty text is ignored in the same way.
        final Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results != null) {
            final CharSequence charSequence = results.getCharSequence("remoteInput");
            final String stringExtra = intent.getStringExtra("conversation_uri");
            if (!TextUtils.isEmpty(charSequence)) {
                final String message = StringUtils.normalize(charSequence.toString());
                // Group chats go through the group service with the conversation URI; other chats
                // send a text message whose recipient list holds only that URI.
                if (intent.getBooleanExtra("is_group_chat", false)) {
                    Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupMessageSend(stringExtra, message));
                    final EventTracker eventTracker = Alaskaki.getEventTracker();
                    ++eventTracker.quickRepliesInGroup;
                    Logger.debug("Mixpanel QuickReplyInGroupNumber update :" + eventTracker.quickRepliesInGroup);
                }
                else {
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.textMessage(message, Lists.newArrayList(new String[] { stringExtra })));
                    final EventTracker eventTracker = Alaskaki.getEventTracker();
                    ++eventTracker.quickReplies;
                    Logger.debug("Mixpanel QuickReplyNumber update:" + eventTracker.quickReplies);
                    // start() evaluates at once, so a conversation that is already known is marked
                    // read before this returns.
                    new QuickReplyAction(stringExtra).start();
                }
                Alaskaki.getNotificationManager().postNotifications(true);
            }
        }
    }
}
