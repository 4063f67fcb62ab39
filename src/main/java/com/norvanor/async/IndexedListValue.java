/*
 * A deprecated read-only list value that exposes its size and its elements by index.
 */
package com.norvanor.async;

import java.util.List;

@Deprecated
public interface IndexedListValue<V> extends Dependency, Value<List<V>>
{
    @Deprecated
    int size() throws ObservableException;

    @Deprecated
    V get(final int index) throws ObservableException;
}
