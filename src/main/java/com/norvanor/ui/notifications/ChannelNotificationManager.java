/*
 * Keeps the channel notifications that come in as service-layer list messages, in two maps keyed
 * by notification id. onMessage turns listAdd, listRemove and listChange into create, drop or
 * restart of ChannelPostNotification monitors. Each monitor loads its data and then calls promote,
 * which moves the item from pendingItems to activeItems. Promote skips the item if it is read or
 * belongs to the conversation last passed to onRead. Most changes to the active set end with
 * postUnreadSummary on the app notification manager.
 */
package com.norvanor.ui.notifications;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient.Requests.ChannelMarkNotificationAsReadById;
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

public final class ChannelNotificationManager implements NotificationSource, ConsumerListener {
    private final BbmdsModel repository = Alaskaki.getDataModel();
    private String currentId;
    /**
     * Items ready to show; getItems returns the map's live values view, so later puts and removes
     * show through it.
     */
    final Map<String, NotificationItem> activeItems;
    /**
     * Items whose monitor is still loading; filled only by addChannelNotification and emptied by
     * promote, listRemove, listChange or dismissal.
     */
    final Map<String, NotificationItem> pendingItems;

    public ChannelNotificationManager(ServiceLayerConnection connection) {
        connection.addConsumer(this);
        this.activeItems = new HashMap<String, NotificationItem>();
        this.pendingItems = new HashMap<String, NotificationItem>();
    }

    @Override
    public final Collection<NotificationItem> getItems() {
        return this.activeItems.values();
    }

    @Override
    public final void onDismissed() {
        this.pendingItems.clear();
        this.activeItems.clear();
        Alaskaki.getNotificationManager().postUnreadSummary();
    }

    @Override
    public final void onPaused() {
        for (NotificationItem item : this.activeItems.values()) {
            // The cast holds because activeItems is only filled by promote, which moves items that
            // addChannelNotification created as ChannelPostNotification.
            this.repository.sendRequest(new ChannelMarkNotificationAsReadById(((ChannelPostNotification) item).notificationData.id));
        }
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        JSONObject payload = message.payload;
        // Any other payload type, or any message while channels are not allowed, is ignored
        // entirely.
        if (payload.optString("type").equals("channelNotification") && this.repository.isChannelAllowed()) {
            int operation;
            JSONArray data = payload.optJSONArray("elements");
            String messageType = message.type;
            if (messageType.equals("listAdd")) {
                operation = 1;
            } else if (messageType.equals("listRemove")) {
                operation = 2;
            } else if (messageType.equals("listChange")) {
                operation = 3;
            } else {
                // Any other message type maps to 4, which the switch's default case ignores.
                operation = 4;
            }
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonNotification = data.optJSONObject(i);
                    String sourceKey = jsonNotification.optString("id");
                    ChannelPostNotification existingItem;
                    switch (operation) {
                        case 1:
                            addChannelNotification(sourceKey);
                            break;
                        case 2:
                            this.pendingItems.remove(sourceKey);
                            this.activeItems.remove(sourceKey);
                            Alaskaki.getNotificationManager().postUnreadSummary();
                            break;
                        case 3:
                            // A listChange stops the old monitor in either map before deciding
                            // whether to rebuild it.
                            existingItem = (ChannelPostNotification) this.pendingItems.remove(sourceKey);
                            if (existingItem != null) {
                                existingItem.stop();
                            }
                            existingItem = (ChannelPostNotification) this.activeItems.remove(sourceKey);
                            if (existingItem != null) {
                                existingItem.stop();
                                // Only an item that was already active and is now marked read
                                // stays gone; a pending-only item is always rebuilt, and promote
                                // drops it if its loaded data says read.
                                if (jsonNotification.optBoolean("read", false)) {
                                    break;
                                }
                            }
                            addChannelNotification(sourceKey);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void onRead(String conversationUri) {
        this.currentId = conversationUri;
    }

    @Override
    public final void onClosed() {
    }

    private void addChannelNotification(String notificationId) {
        ChannelPostNotification notification = new ChannelPostNotification(this, notificationId);
        if (Alaskaki.getDataModel().isSetupSuccess()) {
            // Before setup succeeds the monitor still runs, but promote finds no pending entry, so
            // nothing is ever shown.
            this.pendingItems.put(notificationId, notification);
        }
        // Started after the put so that a promote arriving from the monitor finds the pending
        // entry.
        notification.start();
    }

    final void promote(String sourceKey, String conversation) {
        if (this.pendingItems.containsKey(sourceKey)) {
            // The item leaves pending here even when the checks below keep it out of activeItems,
            // so a skipped item is gone for good.
            NotificationItem item = this.pendingItems.remove(sourceKey);
            if (!((ChannelPostNotification) item).notificationData.read) {
                // For example, with currentId "c1" and conversation "c1" the item is dropped; a
                // null conversation or null currentId always lets it through.
                if (this.currentId == null || conversation == null || !conversation.equals(this.currentId)) {
                    this.activeItems.put(sourceKey, item);
                    Alaskaki.getNotificationManager().postUnreadSummary();
                }
            }
        }
    }
}
