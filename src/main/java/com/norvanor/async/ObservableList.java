package com.norvanor.async;

import java.util.List;

/**
 * A list value that can also be asked whether it is loaded.
 */
public interface ObservableList<V> extends IndexedListValue<V>, Value<List<V>>
{
    boolean isLoaded() throws ObservableException;

    /**
     * The same answer under the name most callers use: isLoaded() is true while the list still
     * waits for its data (SyncedList keeps its flag set until a full list has been applied).
     */
    default boolean isPending() throws ObservableException {
        return this.isLoaded();
    }

    default List<V> getItems() throws ObservableException {
        return this.get();
    }
}
