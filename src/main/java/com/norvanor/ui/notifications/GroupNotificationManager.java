/*
 * Listens to service-layer messages and turns group invitations and unread group conversations
 * into notification items. Each item is stored under its URI in pendingNotifications and then
 * started. The item later calls activate, which moves it into activeNotifications for getItems, or
 * discard, which drops it from both maps. A listChange of type global sets invitesEnabled, which
 * gates invitations that arrive afterwards. The value from onRead is kept as currentUserUri and
 * compared by isCurrentUser, both when pending items are added and when items check their ignore
 * keys.
 */
package com.norvanor.ui.notifications;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.gcm.GcmTokens;
import com.norvanor.group.Chat;
import com.norvanor.group.Conversation;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationSource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupNotificationManager implements ConsumerListener, NotificationSource {
    /**
     * Items ready to show, keyed by conversation or group URI; getItems returns a view of this
     * map's values.
     */
    private final Map<String, NotificationItem> activeNotifications;
    private String currentUserUri;
    private boolean invitesEnabled = false;
    /**
     * Items that have been started but are still waiting on their data. It is package-private and
     * keyed the same way as activeNotifications.
     */
    final Map<String, NotificationItem> pendingNotifications;

    public GroupNotificationManager(ServiceLayerConnection connection) {
        // Registers this object as a consumer so that onMessage receives the service layer's list
        // messages.
        connection.addConsumer(this);
        this.activeNotifications = new HashMap<>();
        this.pendingNotifications = new HashMap<>();
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        JSONObject payload;
        int i;
        if (message.type.equals("listAdd")) {
            payload = message.payload;
            // An invitation is queued and started only when it is still open (not yet accepted)
            // and the last "global" change enabled invites.
            switch (payload.optString("type")) {
                case "groupInvitation":
                    JSONArray elements = payload.optJSONArray("elements");
                    // Each element is parsed into a Conversation, and the invitation is keyed by
                    // that conversation's group URI.
                    for (i = 0; i < elements.length(); i++) {
                        JSONObject element = elements.optJSONObject(i);
                        Conversation model = new Conversation();
                        model.fromJson(element);
                        String id = model.groupUri;
                        GroupInviteNotification item = new GroupInviteNotification(this, model);
                        if (model.state == Conversation.ConversationState.Unspecified && this.invitesEnabled) {
                            addPending(id, item);
                            // start and recordMessageReceived run whether or not addPending
                            // actually stored the item.
                            item.start();
                            GcmTokens.recordMessageReceived();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (message.type.equals("listChange")) {
            payload = message.payload;
            String type = payload.optString("type");
            if (type.equals("global")) {
                JSONArray elements = payload.optJSONArray("elements");
                // Every element overwrites invitesEnabled, so the last element decides; optBoolean
                // yields false when "invites" is missing.
                for (i = 0; i < elements.length(); i++) {
                    this.invitesEnabled = elements.optJSONObject(i).optJSONObject("value").optBoolean("invites");
                }
            } else if (type.equals("groupConversation")) {
                JSONArray elements = payload.optJSONArray("elements");
                for (i = 0; i < elements.length(); i++) {
                    JSONObject element = elements.optJSONObject(i);
                    Chat groupConversation = new Chat();
                    groupConversation.fromJson(element);
                    // Only unread conversations with a nonzero timestamp get a notification. A
                    // newer change for the same URI replaces the pending item.
                    if (groupConversation.unread && groupConversation.timestamp != 0L) {
                        // addPending runs before start so that an activate call from the started
                        // item finds the item in pendingNotifications.
                        GroupNotification notification = new GroupNotification(this, groupConversation);
                        addPending(groupConversation.uri, notification);
                        notification.start();
                        GcmTokens.recordMessageReceived();
                    }
                }
            }
        }
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public final Collection<NotificationItem> getItems() {
        return this.activeNotifications.values();
    }

    @Override
    public final void onPaused() {
    }

    @Override
    public final void onDismissed() {
        // Dismissal forgets all shown items but keeps pending ones, which can still be activated
        // later.
        this.activeNotifications.clear();
    }

    @Override
    public final void onRead(String value) {
        // Stored as given. A null value makes isCurrentUser return false for every key.
        this.currentUserUri = value;
    }

    final void activate(String uri) {
        // A pending item moves to the active map and the unread summary is posted. An item that is
        // already active triggers a repost of notifications instead. A URI that is in neither map
        // posts nothing.
        if (this.pendingNotifications.containsKey(uri)) {
            this.activeNotifications.put(uri, this.pendingNotifications.remove(uri));
            Alaskaki.getNotificationManager().postUnreadSummary();
        } else if (this.activeNotifications.containsKey(uri)) {
            Alaskaki.getNotificationManager().postNotifications(true);
        }
    }

    public final void discard(String uri) {
        this.pendingNotifications.remove(uri);
        this.activeNotifications.remove(uri);
    }

    public final boolean isCurrentUser(String userId) {
        // True only for a non-empty key that equals the value last passed to onRead; false while
        // nothing has been read.
        return this.currentUserUri != null && !TextUtils.isEmpty(userId) && userId.equals(this.currentUserUri);
    }

    private void addPending(String conversationUri, NotificationItem item) {
        // Nothing is queued before data setup has succeeded, or when the key equals the onRead
        // value. A second item under the same key replaces the first.
        if (!Alaskaki.getDataModel().isSetupSuccess() || isCurrentUser(conversationUri)) {
            return;
        }
        this.pendingNotifications.put(conversationUri, item);
    }
}
