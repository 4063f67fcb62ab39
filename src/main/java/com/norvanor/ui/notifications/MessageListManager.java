/*
 * Turns service-layer list messages into notification items for chat messages, missed calls,
 * system messages, pending contacts and private chat requests. As in the channel manager, items
 * wait in pendingItems while they load and move to activeItems when they call activate. Both maps
 * are keyed by a source id such as a conversation, system message or invite id. enqueue leaves out
 * items for the conversation last passed to onRead and skips everything before setup succeeds.
 * listRemove messages and remove() stop and drop items, then repost notifications.
 */
package com.norvanor.ui.notifications;

import android.os.Handler;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.chat.CallInfo;
import com.norvanor.chat.CallInfo.CallState;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Invite;
import com.norvanor.chat.Invite.InviteMethod;
import com.norvanor.chat.Invite.InviteStatus;
import com.norvanor.chat.Message;
import com.norvanor.chat.Message.MessageStatus;
import com.norvanor.chat.Message.MessageType;
import com.norvanor.chat.Message.Priority;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.SystemMessage;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.gcm.GcmTokens;
import com.norvanor.log.Logger;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationSource;
import com.norvanor.util.TriState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageListManager implements NotificationSource, ConsumerListener {
    /**
     * Set by MessageListManagerInjector after construction, not by the constructor.
     */
    BbmNotificationManager helper;
    private String currentId;
    final Map<String, NotificationItem> activeItems;
    /**
     * Each source key holds one item; a newer item for the same key replaces the older one without
     * stopping it.
     */
    final Map<String, NotificationItem> pendingItems;

    public MessageListManager(ServiceLayerConnection connection) {
        connection.addConsumer(this);
        this.activeItems = new HashMap<String, NotificationItem>();
        this.pendingItems = new HashMap<String, NotificationItem>();
    }

    @Override
    public Collection<NotificationItem> getItems() {
        return this.activeItems.values();
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onMessage(com.norvanor.nativeservice.ServiceLayerMessage message) {
        if (message.type.equals("listAdd")) {
            JSONObject payload = message.payload;
            String listType = payload.optString("type");
            if (listType.equals("message")) {
                final JSONArray elements = payload.optJSONArray("elements");
                final String source = payload.optString("id");
                // Messages without a source id are dropped before any element is read.
                if (source.isEmpty()) {
                    return;
                }
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject jsonMessage = elements.optJSONObject(i);
                    final Message chatMessage = new Message();
                    chatMessage.fromJson(jsonMessage);
                    switch (chatMessage.type) {
                        case CallEvent:
                            final CallInfo callInfo = Alaskaki.getDataModel().getCallEvent(chatMessage.callEventId);
                            Logger.info("Received call event=" + callInfo.state + ", senderUri=" + chatMessage.senderUri);
                            // Only missed calls notify. The item is built, enqueued and started
                            // 1000 ms later, on the looper of the thread that created the Handler.
                            if (callInfo.state == CallState.Missed) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CallNotification callNotification = new CallNotification(MessageListManager.this, chatMessage);
                                        MessageListManager.this.enqueue(source, callNotification);
                                        callNotification.start();
                                    }
                                }, 1000);
                            }
                            break;
                        default:
                            // Outgoing messages and ones already read produce nothing.
                            if (chatMessage.incoming && chatMessage.status != MessageStatus.Read) {
                                ChatConversation conversation = Alaskaki.getDataModel().getConversation(ConversationText.conversationUri(chatMessage.conversationId));
                                MessageNotification notification = new MessageNotification(this, chatMessage);
                                // Pings and high-priority messages skip enqueue. They are gated by
                                // the priority notification setting rather than setup completion,
                                // and they are always started.
                                if (chatMessage.type == MessageType.Ping || chatMessage.priority == Priority.High) {
                                    if (Alaskaki.getSetupConfig().isPriorityNotificationsEnabled() && (this.currentId == null || !source.equals(this.currentId))) {
                                        this.pendingItems.put(source, notification);
                                    }
                                    notification.start();
                                } else if (!ConversationText.isNotExpired(conversation)) {
                                    enqueue(source, notification);
                                    notification.start();
                                }
                                GcmTokens.recordMessageReceived();
                            }
                            break;
                    }
                }
                return;
            }
            if (listType.equals("pendingContact")) {
                // Action 1 adds invite notifications; 2, used for listRemove, removes them.
                handlePendingContacts(payload.optJSONArray("elements"), 1);
                return;
            } else if (listType.equals("systemMessage")) {
                addSystemMessages(payload.optJSONArray("elements"));
                return;
            } else if (listType.equals("conversation")) {
                addConversations(payload.optJSONArray("elements"));
                return;
            } else {
                return;
            }
        } else if (message.type.equals("listRemove")) {
            JSONObject payload = message.payload;
            String listType = payload.optString("type");
            if (listType.equals("pendingContact")) {
                handlePendingContacts(payload.optJSONArray("elements"), 2);
                return;
            } else if (listType.equals("conversation")) {
                removeConversations(payload.optJSONArray("elements"));
                return;
            } else if (listType.equals("systemMessage")) {
                removeSystemMessages(payload.optJSONArray("elements"));
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onRead(String conversationUri) {
        this.currentId = conversationUri;
    }

    @Override
    public void onDismissed() {
        // Only active items are cleared; pending ones remain and can still become active through
        // activate.
        this.activeItems.clear();
    }

    /**
     * Called by items once loaded. A pending key moves to active and posts the unread summary. An
     * already active key reposts notifications. An unknown key, such as one enqueue skipped, is
     * ignored.
     */
    void activate(String sourceKey) {
        if (this.pendingItems.containsKey(sourceKey)) {
            this.activeItems.put(sourceKey, this.pendingItems.remove(sourceKey));
            Alaskaki.getNotificationManager().postUnreadSummary();
        } else if (this.activeItems.containsKey(sourceKey)) {
            Alaskaki.getNotificationManager().postNotifications(true);
        }
    }

    void enqueue(String sourceKey, NotificationItem item) {
        // When this skips the put, the caller still starts the item, but its later activate finds
        // nothing, so it never shows.
        if (Alaskaki.getDataModel().isSetupSuccess()) {
            if (this.currentId == null || !sourceKey.equals(this.currentId)) {
                this.pendingItems.put(sourceKey, item);
            }
        }
    }

    public void remove(String sourceKey, boolean postNotification) {
        // Only MessageNotification and SystemMessageNotification items are stopped; other item
        // types are just dropped from the maps.
        NotificationItem pending = this.pendingItems.remove(sourceKey);
        if (pending != null && (pending instanceof MessageNotification)) {
            ((MessageNotification) pending).stop();
        }
        if (pending != null && (pending instanceof SystemMessageNotification)) {
            ((SystemMessageNotification) pending).stop();
        }
        NotificationItem active = this.activeItems.remove(sourceKey);
        if (active != null && (active instanceof MessageNotification)) {
            ((MessageNotification) active).stop();
        }
        if (active != null && (active instanceof SystemMessageNotification)) {
            ((SystemMessageNotification) active).stop();
        }
        // Every caller in this class passes true, so each removal reposts notifications.
        if (postNotification) {
            Alaskaki.getNotificationManager().postNotifications(true);
        }
    }

    private void addSystemMessages(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            SystemMessage systemMessage = new SystemMessage();
            systemMessage.fromJson(message);
            SystemMessageNotification item = new SystemMessageNotification(this, systemMessage);
            enqueue(systemMessage.id, item);
            item.start();
            GcmTokens.recordMessageReceived();
        }
    }

    private void addConversations(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject data = list.optJSONObject(i);
            final ChatConversation conversation = new ChatConversation();
            conversation.fromJson(data);
            // Only conversations that carry a private chat payload and were started by someone
            // else lead to a request.
            if (PrivateChatManager.hasPayload(conversation) && !TextUtils.equals(conversation.initiatorUri, Alaskaki.getDataModel().getLocalUri())) {
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        UserProfile user = Alaskaki.getDataModel().getUser(conversation.initiatorUri);
                        // Shows the request only when the initiator's profile is shared.
                        if (user.shareState == TriState.YES) {
                            Alaskaki.getNotificationManager().showPrivateChatRequest(conversation.conversationUri, ConversationText.rawName(user));
                        }
                        // Any settled share state, YES or not, ends the watch; only MAYBE keeps it
                        // going.
                        if (user.shareState != TriState.MAYBE) {
                            return true;
                        }
                        return false;
                    }
                });
                GcmTokens.recordMessageReceived();
            }
        }
    }

    private void handlePendingContacts(JSONArray data, int action) {
        for (int i = 0; i < data.length(); i++) {
            Invite invite = new Invite();
            invite.fromJson(data.optJSONObject(i));
            // Invites that are both email invites and still New are skipped; all other invites are
            // handled.
            if (invite.inviteMethod != InviteMethod.Email || invite.status != InviteStatus.New) {
                String source = invite.inviteId;
                switch (action) {
                    case 1:
                        if (invite.incoming) {
                            InviteNotification item = new InviteNotification(this, invite);
                            enqueue(source, item);
                            item.start();
                            GcmTokens.recordMessageReceived();
                        } else {
                            // An added pending contact that is not incoming clears its notification
                            remove(source, true);
                        }
                        break;
                    case 2:
                        remove(source, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void removeConversations(JSONArray list) {
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Removals are keyed by conversationUri, so only items enqueued under that exact
                // string are found.
                remove(list.optJSONObject(i).optString("conversationUri"), true);
            }
        }
    }

    private void removeSystemMessages(JSONArray list) {
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                remove(list.optJSONObject(i).optString("id"), true);
            }
        }
    }
}
