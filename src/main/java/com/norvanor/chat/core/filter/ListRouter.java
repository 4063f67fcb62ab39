/*
 * Routes list messages arriving on a service-layer connection to the SyncedList objects that
 * mirror them. The keyer maps each incoming message to an EntityKey. The SyncedList stored under
 * that key in listsByKey, and every SyncedList watcher registered for that key, then has the
 * message applied through applyMessage, which dispatches on the message type. When the connection
 * closes, onClosed resets all those lists so they ask for their contents again. The router adds
 * itself as a consumer of the connection when it is built.
 */
package com.norvanor.chat.core.filter;

import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.ListRef;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.d.text.FilteredList;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ObjectUtil;
import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ListRouter implements ConsumerListener {
    /**
     * Values are held weakly, so an entry disappears once nothing else keeps its list alive;
     * concurrencyLevel(1) sizes the map for a single updating thread.
     */
    public final Map<EntityKey, SyncedList> listsByKey = (new MapMaker()).weakValues().concurrencyLevel(1).makeMap();
    /**
     * The outer map is an ordinary HashMap keyed by list key. Each inner map is built in register,
     * keyed by filter, and holds its lists weakly.
     */
    public final Map<EntityKey, Map<RecordFilter, ObservableList>> watchersByKey = new HashMap<>();
    public final ServiceLayerConnection transport;
    public final MessageKeyer keyer;

    /**
     * Stores the list under its filter for the ref's list key, creating the weak-valued inner map
     * on first use. Registering again with an equal filter for the same key replaces the earlier
     * list.
     */
    public final void register(ListRef listRef, ObservableList<? extends Entity> list) {
        Map watchers = this.watchersByKey.get(listRef.listKey);
        if (watchers != null) {
            watchers.put(listRef.filter, list);
        } else {
            Map newWatchers = (new MapMaker()).weakValues().concurrencyLevel(1).makeMap();
            newWatchers.put(listRef.filter, list);
            this.watchersByKey.put(listRef.listKey, newWatchers);
        }

    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        if (message == null) {
            Logger.warn("message is null in onMessage");
        } else {
            EntityKey key = this.keyer.getListKey(message);
            SyncedList list = this.listsByKey.get(key);
            if (list != null) {
                ListRouter.applyMessage(message, list);
            }

            Map watchers = this.watchersByKey.get(key);
            if (watchers != null) {
                Iterator iterator = watchers.entrySet().iterator();

                while(iterator.hasNext()) {
                    ObservableList value = (ObservableList)((Map.Entry)iterator.next()).getValue();
                    // Only watchers that are SyncedList instances get the message; other
                    // ObservableList values in the map are passed over.
                    if (value instanceof SyncedList) {
                        SyncedList watcher = (SyncedList)value;
                        if (watcher != null) {
                            ListRouter.applyMessage(message, watcher);
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies one message to one list according to its type, and a type not listed here has no
     * effect. listAdd, listChange, listChunk and listRemove are handed to the list's own handlers.
     * listAll and listElements only set the sync mode for the chunks that follow and empty the
     * pending buffer.
     */
    private static void applyMessage(ServiceLayerMessage message, SyncedList list) {
        if (message == null || list == null) {
            throw new IllegalArgumentException("message and list need to be non-null");
        }

        String name = message.type;
        JSONObject payload = message.payload;
        if (name.equals("listAdd")) {
            list.onAdd(payload);
        } else if (name.equals("listAll")) {
            // The held elements are left alone here; the chunk marked last will replace them in
            // REPLACE mode. Clearing requestedAll undoes the flag that sendRequest set when it
            // asked for the whole list.
            list.state = SyncedList.SyncMode.REPLACE;
            list.pending.clear();
            list.requestedAll = false;
        } else if (name.equals("listChange")) {
            list.onChange(payload);
        } else if (name.equals("listChunk")) {
            list.onChunk(payload);
        } else if (name.equals("listElements")) {
            // The stored cookie is what the list later passes to its filter when it evaluates
            // chunks, adds and changes.
            list.cookie = payload.optString("cookie");
            // A reply to the filter's own cookie replaces the list, any other is merged.
            if (list.query.isPresent() && ObjectUtil.equal(list.cookie, ((RecordFilter)list.query.get()).getKey())) {
                list.state = SyncedList.SyncMode.REPLACE;
            } else {
                list.state = SyncedList.SyncMode.MERGE;
            }

            list.pending.clear();
        } else if (name.equals("listRemove")) {
            list.onRemove(payload);
        }

    }

    @Override
    public final void onClosed() {
        // Resets every list the router can still reach, both keyed lists and SyncedList watchers.
        // Each one drops its mode and pending data and, unless its query is finished, requests its
        // contents again.
        Iterator iterator = this.listsByKey.keySet().iterator();

        while(iterator.hasNext()) {
            EntityKey key = (EntityKey)iterator.next();
            SyncedList list = this.listsByKey.get(key);
            if (list != null) {
                list.reset();
            }
        }

        iterator = this.watchersByKey.entrySet().iterator();

        while(iterator.hasNext()) {
            Map watchers = (Map)((Map.Entry)iterator.next()).getValue();
            Iterator watcherIterator = watchers.entrySet().iterator();

            while(watcherIterator.hasNext()) {
                ObservableList value = (ObservableList)((Map.Entry)watcherIterator.next()).getValue();
                if (value instanceof SyncedList) {
                    ((SyncedList)value).reset();
                }
            }
        }

    }
    public ListRouter(ServiceLayerConnection transport, MessageKeyer keyer) {
        // Adding this router as a consumer is what lets the connection call onMessage and
        // onClosed.
        transport.addConsumer(this);
        this.transport = transport;
        this.keyer = keyer;
    }

    /**
     * As a non-static inner class, each view needs an enclosing ListRouter, which subclasses
     * supply with router.super(...). The loaded state comes from the wrapped SyncedList, not from
     * the filtered view.
     */
    abstract class FilteredListView<T extends Entity> extends FilteredList<T> implements ObservableList<T> {
        private final SyncedList<T> source;

        FilteredListView(SyncedList<T> source) {
            super(source);
            this.source = source;
        }

        @Override
        public final boolean isLoaded() {
            return this.source.isLoaded();
        }
    }
}
