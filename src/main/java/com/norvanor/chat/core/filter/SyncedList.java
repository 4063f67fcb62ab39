/*
 * Holds a local, observable copy of a service-side list of entities and keeps it in step with list
 * messages. Construction and reset send a request, either for every element or for those matching
 * an optional RecordFilter. The router then sets state, pending and cookie and feeds replies
 * through onChunk, onAdd, onChange and onRemove. Chunks collect in pending and are folded into
 * elements by id when the last one arrives, either by replacing the list or by merging into it.
 * Every change is announced to the weakly held ItemListeners and to observers, and the read
 * methods record a dependency so observers are told of later changes.
 */
package com.norvanor.chat.core.filter;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.ElementKeys;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ElementInstantiator;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.TriState;
import com.norvanor.util.WeakHashSet;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncedList<T extends Entity> extends BaseObservable implements ObservableList {
    private final ElementFactory factory;
    private final EntityKey listKey;
    private final Class<T> elementClass;
    private final ServiceLayerConnection transport;
    /**
     * Held weakly, so a listener that nothing else references stops being told of changes.
     */
    public final WeakHashSet<ItemListener> listeners = new WeakHashSet<>();
    /**
     * When present, every add, change and final chunk is run through this filter, and only
     * elements that give MATCH are kept.
     */
    Optional<RecordFilter<T>> query;
    /**
     * Set when a requestListAll is sent; the router clears it when a listAll message arrives.
     */
    boolean requestedAll;
    /**
     * Starts true and is set true again by reset; it turns false once a REPLACE finishes.
     * lookupByKey marks a missing element MAYBE while this is true and NO once it is false.
     */
    private boolean loaded;
    /**
     * Holds one of the SyncMode constants, and chunks are ignored while it is UNSET.
     */
    int state;
    private ElementIndex elements;
    /**
     * Elements from listChunk messages wait here until the chunk marked last arrives.
     */
    ElementIndex pending;
    /**
     * Cookie from the latest listElements message, passed to the filter each time an element is
     * evaluated.
     */
    String cookie;

    public SyncedList(ElementFactory factory, EntityKey listKey, ServiceLayerConnection transport, Class<T> elementClass) {
        this(factory, listKey, transport, elementClass, Optional.absent());
    }

    /**
     * Starts as an empty list in UNSET mode and sends the first request at once, so replies can
     * arrive as soon as the object exists.
     */
    public SyncedList(ElementFactory factory, EntityKey listKey, ServiceLayerConnection transport, Class<T> elementClass, Optional<RecordFilter<T>> query) {
        this.state = SyncedList.SyncMode.UNSET;
        this.elements = new ElementIndex();
        this.pending = new ElementIndex();
        this.loaded = true;
        this.query = Optional.absent();
        this.factory = factory;
        this.listKey = listKey;
        this.elementClass = elementClass;
        this.query = query;
        this.cookie = "";
        this.transport = transport;
        this.requestedAll = false;
        this.sendRequest();
    }

    /**
     * Returns to UNSET and drops pending chunks, but the held elements stay until the next
     * REPLACE. If loaded was false it becomes true and listeners get onReset. A finished query
     * stops here without sending a request; an unfinished query is restarted and requested again,
     * and a list without a query is requested again too.
     */
    public final void reset() {
        this.state = SyncedList.SyncMode.UNSET;
        this.pending = new ElementIndex();
        if (!this.loaded) {
            this.loaded = true;
            this.notifyReset();
        }

        if (this.query.isPresent()) {
            if (this.query.get().isFinished()) {
                return;
            }

            this.query.get().restart();
        }

        this.sendRequest();
    }

    @Override
    public final boolean isLoaded() throws ObservableException {
        // Registers this read with DependencyTracker before returning; size, elementAt, getByKey
        // and toList do the same.
        DependencyTracker.recordDependency(this);
        return this.loaded;
    }

    /**
     * With a query, sends requestListMatching with the list key's type, the filter key as cookie,
     * and the filter's map copied into a criteria object. Without a query, sends requestListAll
     * with the factory type, adding the id through putOpt only when it is non-null. A
     * JSONException is logged, and the request is still sent with whatever fields were already
     * set.
     */
    private void sendRequest() {
        if (this.query.isPresent()) {
            ServiceLayerMessage request = new ServiceLayerMessage("requestListMatching", new JSONObject());

            if (this.query.isPresent()) {
                try {
                    request.payload.put("type", this.listKey.type);
                    RecordFilter filter = (RecordFilter) this.query.get();
                    request.payload.put("cookie", filter.getKey());
                    Map criteriaMap = filter.toMap();
                    JSONObject criteria = new JSONObject();
                    Iterator iterator = criteriaMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object value = entry.getValue();
                        criteria.put((String) entry.getKey(), value);
                    }

                    request.payload.put("criteria", criteria);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }

            this.transport.sendMessage(request);
            return;
        }

        this.requestedAll = true;
        ServiceLayerMessage request = new ServiceLayerMessage("requestListAll", new JSONObject());

        try {
            request.payload.put("type", this.factory.type);
            request.payload.putOpt("id", this.listKey.id);
        } catch (JSONException e) {
            Logger.error(e);
        }

        this.transport.sendMessage(request);
    }

    /**
     * Swaps in the element only if the index is in range and the element differs from the one
     * held. It then tells listeners onItemsChanged(index, 1) and notifies observers. Otherwise it
     * returns false and sends no notification.
     */
    private boolean replaceElement(int index, T element) {
        boolean replaced;
        if (index >= 0 && index < this.elements.size() && !ObjectUtil.equal(element, this.elements.get(index))) {
            this.elements.set(index, element);
            // Listeners are copied first, so a listener that adds or drops listeners during its
            // callback does not change the set being walked.
            LinkedList snapshot = new LinkedList();
            Iterator iterator = this.listeners.iterator();

            ItemListener listener;
            while (iterator.hasNext()) {
                listener = (ItemListener) iterator.next();
                snapshot.add(listener);
            }

            iterator = snapshot.iterator();

            while (iterator.hasNext()) {
                listener = (ItemListener) iterator.next();
                listener.onItemsChanged(index, 1);
            }

            this.notifyObservers();
            replaced = true;
        } else {
            replaced = false;
        }

        return replaced;
    }

    public final void onChunk(JSONObject message) {
        if (this.state == SyncedList.SyncMode.UNSET) {
            Logger.warn("received listChunk without being triggered!");
        } else {
            boolean last = message.optBoolean("last", false);
            JSONArray array = message.optJSONArray("elements");

            int index;
            Entity element;
            // Chunks are collected in pending until the last one arrives.
            for (index = 0; index < array.length(); ++index) {
                element = (Entity) ElementInstantiator.newInstance(this.elementClass);
                element.fromJson(array.optJSONObject(index));
                element.setExists(TriState.YES);
                this.pending.add(element);
            }

            int match;
            // On the last chunk, pending is applied according to the current mode, and the mode
            // itself is left as it is.
            if (last) {
                if (this.query.isPresent()) {
                    RecordFilter filter = (RecordFilter) this.query.get();
                    // In REPLACE with a query, the held elements are discarded and only pending
                    // elements that give MATCH under the current cookie are kept, followed by a
                    // single onReset.
                    if (this.state == SyncedList.SyncMode.REPLACE) {
                        if (this.elements.size() > 0) {
                            this.elements = new ElementIndex();
                        }

                        Iterator iterator = this.pending.iterator();

                        while (iterator.hasNext()) {
                            element = (Entity) iterator.next();
                            if (filter.evaluate(element, this.cookie) == RecordFilter.MatchResult.MATCH) {
                                this.elements.add(element);
                            }
                        }

                        // loaded turns false only after the new contents are in place.
                        this.loaded = false;
                        this.notifyReset();
                    } else if (this.state == SyncedList.SyncMode.MERGE) {
                        Iterator iterator = this.pending.iterator();

                        while (iterator.hasNext()) {
                            element = (Entity) iterator.next();
                            index = this.elements.indexOfKey(element.getId());
                            match = filter.evaluate(element, this.cookie);
                            if (match == RecordFilter.MatchResult.MATCH) {
                                if (index != -1) {
                                    this.replaceElement(index, (T) element);
                                } else {
                                    this.elements.add(element);
                                    this.notifyInserted(this.elements.size() - 1, 1);
                                }
                            } else if (match == RecordFilter.MatchResult.NO_MATCH && index != -1) {
                                this.elements.remove(index);
                                this.notifyRemoved(index);
                            }
                        }
                    }
                } else if (this.state == SyncedList.SyncMode.REPLACE) {
                    // Without a query, pending becomes the list as it stands and a fresh buffer
                    // takes its place, so the two never share one index.
                    this.elements = this.pending;
                    this.pending = new ElementIndex();
                    this.loaded = false;
                    this.notifyReset();
                } else if (this.state == SyncedList.SyncMode.MERGE) {
                    // Without a query, merging is an upsert by id: known ids are replaced and new
                    // ones are appended and announced one at a time.
                    Iterator iterator = this.pending.iterator();

                    while (iterator.hasNext()) {
                        element = (Entity) iterator.next();
                        index = this.elements.indexOfKey(element.getId());
                        if (index != -1) {
                            this.replaceElement(index, (T) element);
                        } else {
                            this.elements.add(element);
                            this.notifyInserted(this.elements.size() - 1, 1);
                        }
                    }
                }
            }

        }
    }

    public final void onChange(JSONObject message) {
        JSONArray array = message.optJSONArray("elements");
        JSONObject json;
        int i;
        int index;
        // With a query, each changed element that is held locally is updated on a copy and
        // evaluated again; it is replaced on MATCH and removed on NO_MATCH. Elements that are not
        // held but whose JSON matches the filter's map are collected and fetched together in one
        // requestListElements message.
        if (this.query.isPresent()) {
            // Matching elements not held locally are requested from the service.
            JSONArray missing = new JSONArray();
            RecordFilter filter = (RecordFilter) this.query.get();

            for (i = 0; i < array.length(); ++i) {
                json = array.optJSONObject(i);
                String key = ElementKeys.idOf(json, this.elementClass);
                index = this.elements.indexOfKey(key);
                // indexOfKey gives -1 for an unknown key, and this range check treats that as not
                // held.
                if (index < 0 || index >= this.elements.size()) {
                    if (JsonUtils.matchesAll(json, filter.toMap())) {
                        missing.put(this.factory.requestKey(key));
                    }
                } else {
                    Entity existing = (Entity) this.elements.get(index);
                    // Updating a copy keeps the held element intact, so replaceElement can compare
                    // old and new and skip one that is unchanged.
                    Entity updated = existing.copy();
                    updated.fromJson(json);
                    int match = filter.evaluate(updated, this.cookie);
                    if (match == RecordFilter.MatchResult.MATCH) {
                        this.replaceElement(index, (T) updated);
                    } else if (match == RecordFilter.MatchResult.NO_MATCH) {
                        this.elements.remove(index);
                        this.notifyRemoved(index);
                    }
                }
            }

            if (missing.length() > 0) {
                ServiceLayerMessage request = new ServiceLayerMessage("requestListElements", new JSONObject());

                try {
                    request.payload.put("elements", missing);
                    request.payload.put("type", this.factory.type);
                } catch (JSONException e) {
                    // Unlike sendRequest, a JSON failure here is thrown instead of logged.
                    throw new IllegalStateException(e);
                }

                this.transport.sendMessage(request);
            }

            return;
        }

        // Without a query, only held elements are updated and marked as existing; changes for
        // unknown ids are dropped.
        for (i = 0; i < array.length(); ++i) {
            json = array.optJSONObject(i);
            String key = ElementKeys.idOf(json, this.elementClass);
            index = this.elements.indexOfKey(key);
            if (index >= 0 && index < this.elements.size()) {
                Entity updated = ((Entity) this.elements.get(index)).copy();
                updated.fromJson(json);
                updated.setExists(TriState.YES);
                this.replaceElement(index, (T) updated);
            }
        }

    }

    /**
     * New elements are appended and announced together in one notifyInserted that covers the tail;
     * for example, 3 held plus 2 new gives notifyInserted(3, 2). An id that is already held is
     * replaced instead, with a warning. With a query, new elements are kept only on MATCH, and a
     * held element that now gives NO_MATCH is removed.
     */
    public final void onAdd(JSONObject message) {
        JSONArray array = message.optJSONArray("elements");
        int added = 0;

        for (int i = 0; i < array.length(); ++i) {
            Entity element = (Entity) ElementInstantiator.newInstance(this.elementClass);
            element.fromJson(array.optJSONObject(i));
            element.setExists(TriState.YES);
            String key = element.getId();
            int index = this.elements.indexOfKey(key);
            int match;
            if (this.query.isPresent()) {
                RecordFilter filter = (RecordFilter) this.query.get();
                if (index == -1) {
                    match = filter.evaluate(element, this.cookie);
                    if (match == RecordFilter.MatchResult.MATCH) {
                        this.elements.add(element);
                        ++added;
                    }
                } else {
                    match = filter.evaluate(element, this.cookie);
                    if (match == RecordFilter.MatchResult.MATCH) {
                        Logger.warn("Add of existing element");
                        this.replaceElement(index, (T) element);
                    } else if (match == RecordFilter.MatchResult.NO_MATCH) {
                        this.elements.remove(index);
                        this.notifyRemoved(index);
                    }
                }
            } else if (index == -1) {
                this.elements.add(element);
                ++added;
            } else {
                Logger.warn("Add of existing element");
                this.replaceElement(index, (T) element);
            }
        }

        if (added > 0) {
            this.notifyInserted(this.elements.size() - added, added);
        }

    }

    /**
     * Ids that are not held are skipped. Each removal is announced at its index at that moment, so
     * later indexes already account for earlier removals.
     */
    public final void onRemove(JSONObject message) {
        JSONArray array = message.optJSONArray("elements");

        for (int i = 0; i < array.length(); ++i) {
            String key = ElementKeys.idOf(array.optJSONObject(i), this.elementClass);
            int index = this.elements.indexOfKey(key);
            if (index != -1) {
                this.elements.remove(index);
                this.notifyRemoved(index);
            }
        }

    }

    @Override
    public final int size() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.elements.size();
    }

    /**
     * An index out of range returns a fresh element marked NO instead of throwing.
     */
    public final T elementAt(int whichElement) throws ObservableException {
        DependencyTracker.recordDependency(this);
        Entity element;
        if (0 <= whichElement && whichElement < this.size()) {
            element = (Entity) this.elements.get(whichElement);
        } else {
            element = (Entity) ElementInstantiator.newInstance(this.elementClass);
            element.setExists(TriState.NO);
        }

        return (T) element;
    }

    public final T getByKey(String key) throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.lookupByKey(key);
    }

    /**
     * Records no dependency itself, except that isLoaded records one when the key is missing. A
     * missing key returns a fresh element, marked MAYBE while loaded is true and NO otherwise.
     */
    public final T lookupByKey(String key) {
        Entity found = (Entity) this.elements.getByKey(key);
        if (found == null) {
            found = (Entity) ElementInstantiator.newInstance(this.elementClass);
            if (this.isLoaded()) {
                found.setExists(TriState.MAYBE);
            } else {
                found.setExists(TriState.NO);
            }
        }

        return (T) found;
    }

    /**
     * Returns a copy, so later changes to the list do not show through it.
     */
    public final List<T> toList() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return new ArrayList(this.elements);
    }

    /**
     * Like replaceElement, each notify helper copies the listener set before calling any listener,
     * and then notifies observers.
     */
    private void notifyInserted(int position, int length) {
        LinkedList snapshot = new LinkedList();
        Iterator iterator = this.listeners.iterator();

        ItemListener itemListener;
        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            snapshot.add(itemListener);
        }

        iterator = snapshot.iterator();

        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            itemListener.onItemsInserted(position, length);
        }

        this.notifyObservers();
    }

    /**
     * Always reports exactly one removed item at the given position.
     */
    private void notifyRemoved(int position) {
        LinkedList snapshot = new LinkedList();
        Iterator iterator = this.listeners.iterator();

        ItemListener itemListener;
        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            snapshot.add(itemListener);
        }

        iterator = snapshot.iterator();

        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            itemListener.onItemsRemoved(position, 1);
        }

        this.notifyObservers();
    }

    private void notifyReset() {
        LinkedList snapshot = new LinkedList();
        Iterator iterator = this.listeners.iterator();

        ItemListener itemListener;
        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            snapshot.add(itemListener);
        }

        iterator = snapshot.iterator();

        while(iterator.hasNext()) {
            itemListener = (ItemListener)iterator.next();
            itemListener.onReset();
        }

        this.notifyObservers();
    }

    @Override
    public final Object get() throws ObservableException {
        return this.toList();
    }

    @Override
    public final Object get(int index) throws ObservableException {
        return this.elementAt(index);
    }

    /**
     * Supplies each element's id as its key in the index, which indexOfKey and getByKey use for
     * lookups.
     */
    final class ElementIndex extends KeyIndex {
        @Override
        public final Object keyOf(Object element) {
            return ((Entity)element).getId();
        }
    }

    /**
     * Integer constants stored in state. UNSET (1) is set at construction and by reset; REPLACE
     * (2) and MERGE (3) decide how the last chunk is applied.
     */
    public static final class SyncMode {
        public static final int REPLACE;
        public static final int MERGE;
        public static final int UNSET;
        private static final int[] $VALUES;

        static {
            UNSET = 1;
            REPLACE = 2;
            MERGE = 3;
            $VALUES = new int[]{UNSET, REPLACE, MERGE};
        }
    }
}
