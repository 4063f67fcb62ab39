/*
 * Keeps one ElementList per list key and feeds it the service messages arriving on the connection.
 * Each message is routed by the key MessageKeyer derives from it, and messages for unknown lists
 * are ignored. A batch runs as follows: the list sends requestListElements, the service answers
 * listElements carrying the batch cookie, then listChunk messages, the final one flagged last; ids
 * of that batch still not loaded then become MISSING. When the connection closes, each live item
 * is requeued so it is fetched again.
 */
package com.norvanor.d.a.list;

import android.text.TextUtils;

import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.ElementKeys;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.TaskExecutor;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListRegistry implements ConsumerListener {
    private final MessageKeyer clientRegistry;
    private final ServiceLayerConnection connection;
    /**
     * A plain map: lists stay registered as long as the registry, unlike the weakly held items
     * inside each list.
     */
    private final Map<EntityKey, ElementList> listsByKey = new HashMap<>();
    private final TaskExecutor scheduler;
    private final StorageConfig eventSink;

    public ListRegistry(ServiceLayerConnection connection, MessageKeyer clientRegistry, TaskExecutor scheduler, StorageConfig eventSink) {
        this.clientRegistry = clientRegistry;
        this.connection = connection;
        this.scheduler = scheduler;
        this.connection.addConsumer(this);
        this.eventSink = eventSink;
    }

    public final <T extends Entity> Optional<ElementList<T>> getOrCreateList(EntityKey key, Class<T> instantiator) {
        ElementList<T> list = this.listsByKey.get(key);
        if (list == null) {
            ElementFactory client = this.clientRegistry.getFactory(key.type);
            // With no factory for the key's type no list is made, and a later call tries the
            // lookup again.
            if (client == null) {
                return Optional.absent();
            }
            list = new ElementList<>(client, key, this.connection, this.scheduler, this.eventSink, instantiator);
            this.listsByKey.put(key, list);
        }
        return Optional.of(list);
    }

    @Override
    public final void onMessage(ServiceLayerMessage msg) {
        ElementList list = this.listsByKey.get(this.clientRegistry.getListKey(msg));
        if (list != null) {
            String type = msg.type;
            JSONObject payload = msg.payload;
            if (type.equals("listAdd")) {
                list.updateItems(payload.optJSONArray("elements"));
                return;
            }
            // Only loaded items take changes: the element's JSON is applied to a copy of the
            // current value; items still waiting for data ignore it.
            if (type.equals("listChange")) {
                JSONArray elements = payload.optJSONArray("elements");
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject element = elements.optJSONObject(i);
                    String id = ElementKeys.idOf(element, list.itemClass);
                    ListItem item = (ListItem) list.items.get(id);
                    if (item != null && item.isLoaded()) {
                        Entity newValue = (Entity) ((Entity) item.getValue()).copy();
                        newValue.fromJson(element);
                        item.setValue(newValue);
                    }
                }
                return;
            }
            if (type.equals("listChunk")) {
                list.updateItems(payload.optJSONArray("elements"));
                // Only the last chunk of the reply this list is waiting for finishes a batch;
                // other chunks just apply their elements.
                if (payload.optBoolean("last", false) && list.awaitingChunk && !TextUtils.isEmpty(list.pendingCookie)) {
                    list.awaitingChunk = false;
                    String cookie = list.pendingCookie;
                    // The batch may already be gone, e.g. after onClosed cleared every batch.
                    Set<String> recentBatch = (Set) list.batches.get(cookie);
                    if (recentBatch == null) {
                        Logger.info("The batch of requests associated with the cookie %s was already removed", cookie);
                        return;
                    }
                    // Whatever is still pending after the last chunk was not delivered.
                    for (String id : recentBatch) {
                        ListItem item = (ListItem) list.items.get(id);
                        if (item != null) {
                            // QUEUED or MISSING items in a sent batch are unexpected and logged;
                            // LOADED items are left as they are.
                            if (item.state == ListItem.ItemState.QUEUED || item.state == ListItem.ItemState.MISSING) {
                                Logger.error("Something bad happened here", new Object[0]);
                                item.setState(ListItem.ItemState.MISSING);
                            } else if (item.state == ListItem.ItemState.REQUESTED) {
                                Logger.error("Requested item does not exist, id: " + id, new Object[0]);
                                item.setState(ListItem.ItemState.MISSING);
                            }
                        }
                    }
                    // Emptying the set before dropping it means findBatchContaining no longer
                    // finds these ids, and the flush lets ids that waited while batches were
                    // outstanding go out.
                    recentBatch.clear();
                    list.scheduleFlush();
                    list.batches.remove(cookie);
                    return;
                }
                return;
            }
            if (type.equals("listElements")) {
                String cookie = payload.optString("cookie");
                // Cookies start with the session id of the list that sent the request; replies for
                // another session are ignored. Only the most recent cookie is kept.
                if (cookie.startsWith(list.sessionId)) {
                    list.awaitingChunk = true;
                    list.pendingCookie = cookie;
                    return;
                }
                return;
            }
            if (type.equals("listRemove")) {
                list.markRemoved(payload);
            }
        }
    }

    @Override
    public final void onClosed() {
        // Requests in flight are lost with the connection, so their items go back to QUEUED and
        // are queued again.
        for (EntityKey key : this.listsByKey.keySet()) {
            ElementList list = this.listsByKey.get(key);
            list.awaitingChunk = false;
            for (Iterator iterator = list.batches.values().iterator(); iterator.hasNext(); ) {
                Set<String> batch = (Set<String>) iterator.next();
                for (String id : batch) {
                    ListItem item = (ListItem) list.items.get(id);
                    if (item != null) {
                        item.setState(ListItem.ItemState.QUEUED);
                        list.queueId(id);
                    }
                }
                batch.clear();
            }
            list.batches.clear();
            // Then every live item, loaded or not, is requeued, so loaded values turn into copies
            // flagged MAYBE and an id from a batch is queued twice; the batch set and the QUEUED
            // check keep it from being sent twice.
            for (Iterator iterator = list.items.keySet().iterator(); iterator.hasNext(); ) {
                String id = (String) iterator.next();
                ListItem item = (ListItem) list.items.get(id);
                if (item != null) {
                    item.setState(ListItem.ItemState.QUEUED);
                    list.queueId(id);
                }
            }
            // Posts a flush even for a list with nothing queued; otherwise queueId has already
            // done so.
            list.scheduleFlush();
        }
    }
}
