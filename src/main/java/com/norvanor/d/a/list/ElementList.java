/*
 * Batches requests for the elements of one list and holds the per-id ListItem objects that callers
 * observe. getOrCreateItem hands out a placeholder and queues unknown ids; queueId posts at most
 * one flush task through the scheduler, and that flush sends one requestListElements message for a
 * batch of queued ids, filed under a cookie built from the list's session id. ListRegistry applies
 * the replies through updateItems and markRemoved and reads and writes the package-visible batch
 * and cookie fields directly. All state is kept in plain, unsynchronized fields shared with the
 * flush task.
 */
package com.norvanor.d.a.list;

import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.ElementKeys;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ElementInstantiator;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;
import com.google.common.base.Preconditions;
import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ElementList<T extends Entity> {
    /**
     * Largest number of queueId calls seen between two flushes since the last batch was built; it
     * sizes the next batch.
     */
    int peakPendingAdds;
    private final ElementFactory client;
    final Class<T> itemClass;
    final EntityKey listKey;
    private final ServiceLayerConnection requester;
    private final TaskExecutor scheduler;
    final String sessionId;
    private final StorageConfig listener;
    /**
     * Weak values: an entry disappears once nothing else holds its ListItem, so every lookup here
     * can return null even for an id handed out earlier.
     */
    public final Map<String, ListItem<T>> items = new MapMaker().weakValues().concurrencyLevel(1).makeMap();
    /**
     * Ids waiting for a batch, newest at the end; requestBatch takes from the end, so the most
     * recently queued ids go out first. The same id may appear more than once.
     */
    private final LinkedList<String> pendingIds = new LinkedList<>();
    int pendingAdds = 0;
    /**
     * Keeps at most one flush task posted at a time.
     */
    boolean runScheduled = false;
    boolean requestInFlight = false;
    /**
     * Outstanding batches keyed by request cookie; an id in any of these sets counts as already
     * requested.
     */
    final HashMap<String, Set<String>> batches = new HashMap<>();
    /**
     * Set by ListRegistry when a listElements reply with this session's cookie arrives; it is used
     * to finish that batch on the last chunk.
     */
    boolean awaitingChunk = false;
    String pendingCookie = null;
    private Runnable flushTask = new Runnable() {
        @Override
        public final void run() {
            ElementList.this.runScheduled = false;
            // Records the burst of queueId calls since the last flush, so a burst of 50 lets the
            // next batch hold up to 50 ids instead of 20.
            if (ElementList.this.pendingAdds > ElementList.this.peakPendingAdds) {
                ElementList.this.peakPendingAdds = ElementList.this.pendingAdds;
            }
            ElementList.this.pendingAdds = 0;
            // While a batch is being built or sent, or with 20 batches outstanding, nothing is
            // sent; the ids stay in pendingIds for a later flush, such as the one scheduled when a
            // batch completes.
            if (!ElementList.this.requestInFlight) {
                if (ElementList.this.batches.size() >= 20) {
                    Logger.warn("Already processing %d batches items requests. The request is not sent this time for list id %s.", Integer.valueOf(20), ElementList.this.listKey);
                } else {
                    ElementList.this.requestBatch();
                }
            }
        }
    };

    public ElementList(ElementFactory client, EntityKey listKey, ServiceLayerConnection requester, TaskExecutor scheduler, StorageConfig listener, Class<T> t) {
        Preconditions.checkNotNull(client);
        Preconditions.checkNotNull(requester);
        Preconditions.checkNotNull(scheduler);
        Preconditions.checkNotNull(listKey);
        this.itemClass = t;
        this.client = client;
        this.listKey = listKey;
        this.requester = requester;
        this.sessionId = UUID.randomUUID().toString();
        this.scheduler = scheduler;
        this.listener = listener;
    }

    final void scheduleFlush() {
        if (!this.runScheduled) {
            this.runScheduled = true;
            this.scheduler.post(this.flushTask);
        }
    }

    /**
     * Counting each call lets the flush size the next batch by how many ids arrived together.
     */
    public final void queueId(String id) {
        this.pendingAdds++;
        this.pendingIds.add(id);
        scheduleFlush();
    }

    public final void updateItem(JSONObject element) {
        // A fresh entity is built from the JSON and flagged as existing, so an existing item
        // receives a new value object rather than an edit of its old one.
        T t = (T) ElementInstantiator.newInstance(this.itemClass);
        t.fromJson(element);
        t.setExists(TriState.YES);
        String id = t.getId();
        ListItem<T> listItem = this.items.get(id);
        if (listItem == null) {
            listItem = new ListItem<>(ListItem.ItemState.LOADED, this.itemClass, t);
            this.items.put(id, listItem);
        } else {
            // The state is set directly; the new value replaces the old one below.
            int loaded = ListItem.ItemState.LOADED;
            if (loaded != listItem.state) {
                listItem.state = loaded;
            }
            // setValue notifies the item's observers only when the value differs; the listener
            // below is called in every case.
            listItem.setValue(t);
        }
        this.listener.onItemUpdated(listItem);
    }

    final void updateItems(JSONArray elements) {
        for (int i = 0; i < elements.length(); i++) {
            updateItem(elements.optJSONObject(i));
        }
    }

    /**
     * Linear scan over every outstanding batch; null when the id is in none.
     */
    private Set<String> findBatchContaining(String id) {
        for (Set<String> set : this.batches.values()) {
            if (set.contains(id)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Ids with no live item are skipped; the others turn MISSING, which replaces their value with
     * an empty one flagged as not existing.
     */
    public final void markRemoved(JSONObject msgBody) {
        JSONArray elements = msgBody.optJSONArray("elements");
        for (int i = 0; i < elements.length(); i++) {
            String id = ElementKeys.idOf(elements.optJSONObject(i), this.itemClass);
            ListItem<T> listItem = this.items.get(id);
            if (listItem != null) {
                listItem.setState(ListItem.ItemState.MISSING);
            }
        }
    }

    public final ListItem<T> getOrCreateItem(String id) {
        ListItem<T> listItem = this.items.get(id);
        if (listItem == null) {
            // An id can still sit in an outstanding batch after its old item was dropped from the
            // weak map; the new item then waits for that reply instead of being queued again.
            if (findBatchContaining(id) != null) {
                listItem = new ListItem<>(ListItem.ItemState.REQUESTED, this.itemClass);
            } else {
                listItem = new ListItem<>(ListItem.ItemState.QUEUED, this.itemClass);
                queueId(id);
            }
            this.items.put(id, listItem);
            // The listener hears only of newly created items; an existing item is returned
            // unchanged.
            this.listener.onItemUpdated(listItem);
        }
        return listItem;
    }

    public final void requestBatch() {
        // Throws if another batch is being built or sent.
        Preconditions.checkState(!this.requestInFlight);
        this.requestInFlight = true;
        // Batch size is the larger of 20 and the recent peak: a peak of 8 gives 20, a peak of 35
        // gives 35. The peak is reset so one burst sizes only one batch.
        int intentSize = Math.max(20, this.peakPendingAdds);
        this.peakPendingAdds = 0;
        HashSet<String> batch = new HashSet<>();
        // Only ids that are actually added to the batch count towards the batch size.
        int added = 0;
        // Ids are consumed even when skipped: dropped items, items no longer QUEUED and ids
        // already in a batch leave pendingIds without being sent.
        while (added < intentSize && !this.pendingIds.isEmpty()) {
            String id = this.pendingIds.pollLast();
            ListItem<T> item = this.items.get(id);
            if (item != null && item.state == ListItem.ItemState.QUEUED && findBatchContaining(id) == null) {
                batch.add(id);
                added++;
            }
        }
        // Nothing to request; clearing the flag lets the next flush try again.
        if (batch.isEmpty()) {
            this.requestInFlight = false;
            return;
        }
        // The session-id prefix lets the registry match listElements replies to this list.
        String cookie = String.format("%s-%s", this.sessionId, UUID.randomUUID().toString());
        this.batches.put(cookie, batch);
        ServiceLayerMessage msg = new ServiceLayerMessage("requestListElements", new JSONObject());
        JSONArray elements = new JSONArray();
        for (String id : batch) {
            ListItem<T> item = this.items.get(id);
            // An item can vanish from the weak map between building the batch and here; its id
            // stays in the batch but is not sent.
            if (item != null) {
                elements.put(this.client.toElementKey(id));
                item.setState(ListItem.ItemState.REQUESTED);
            }
        }
        try {
            msg.payload.put("elements", elements);
            msg.payload.put("cookie", cookie);
            msg.payload.put("type", this.listKey.type);
            msg.payload.putOpt("id", this.listKey.id);
            this.requester.sendMessage(msg);
            // The flag covers only building and sending; requests awaiting replies are tracked by
            // the batches map.
            this.requestInFlight = false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
