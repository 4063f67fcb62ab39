package com.norvanor.chat.core;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.filter.ListRouter;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.a.list.ListRegistry;
import com.norvanor.d.a.sparse.SparseListRegistry;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ElementInstantiator;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;
import com.google.common.base.Optional;

/**
 * The app's side of one connection to the core: single elements looked up by id (ElementList),
 * whole or filtered lists kept in step (SyncedList through ListRouter), and paged lists
 * (SparseListRegistry). Requests go out on connection.
 */
public final class ObjectManager {
    public final ServiceLayerConnection connection;
    public final SparseListRegistry sparseRegistry;
    private final ListRegistry listRegistry;
    private final ListRouter router;
    private final MessageKeyer keyer;

    public ObjectManager(ServiceLayerConnection connection, MessageKeyer keyer, StorageConfig storageConfig) {
        TaskExecutor scheduler = HandlerExecutor.createMainThreadExecutor();
        this.connection = connection;
        this.keyer = keyer;
        this.listRegistry = new ListRegistry(connection, keyer, scheduler, storageConfig);
        this.sparseRegistry = new SparseListRegistry(connection, keyer, scheduler);
        this.router = new ListRouter(connection, keyer);
    }

    /** Absent when the key's type is not registered. */
    public final <T extends Entity> Optional<ElementList<T>> createList(EntityKey key, Class<T> elementClass) {
        return this.listRegistry.getOrCreateList(key, elementClass);
    }

    /**
     * The element with this id, asked of the core on first use; until it answers the element is
     * marked MAYBE.
     */
    public final <T extends Entity> T get(EntityKey key, String id, Class<T> elementClass) throws ObservableException {
        Optional<ElementList<T>> list = createList(key, elementClass);
        if (!list.isPresent()) {
            T missing = (T) ElementInstantiator.newInstance(elementClass);
            missing.setExists(TriState.NO);
            return missing;
        }
        return list.get().getOrCreateItem(id).getValue();
    }

    /** The whole list, kept in step with the core; one list per key. */
    public final <T extends Entity> ObservableList<T> observe(EntityKey key, Class<T> elementClass) {
        SyncedList list = this.router.listsByKey.get(key);
        if (list == null) {
            list = new SyncedList<>(this.keyer.getFactory(key.type), key, this.connection, elementClass);
            this.router.listsByKey.put(key, list);
        }
        return list;
    }

    /** Forgets the whole list kept for this key, so the next observe asks the core again. */
    public final void forget(EntityKey key) {
        this.router.listsByKey.remove(key);
    }

    /** The elements the filter picks, kept in step with the core; one list per key and filter. */
    public final <T extends Entity> ObservableList<T> observeFiltered(EntityKey key, Class<T> elementClass, RecordFilter<T> filter) {
        java.util.Map<RecordFilter, ObservableList> watchers = this.router.watchersByKey.get(key);
        ObservableList list = watchers == null ? null : watchers.get(filter);
        if (list == null) {
            list = new SyncedList<>(this.keyer.getFactory(key.type), key, this.connection, elementClass, Optional.of(filter));
            this.router.register(new ListRef(key, filter), list);
        }
        return list;
    }
}
