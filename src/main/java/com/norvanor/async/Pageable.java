/*
 * A paged collection with a count, a flag for more pages, a token, a version, lookup by key, range
 * reads, and a switch that enables loading.
 */
package com.norvanor.async;

import java.util.List;

public interface Pageable<V> extends Dependency
{
    int count() throws ObservableException;

    boolean hasMore() throws ObservableException;

    String getToken() throws ObservableException;

    int getVersion() throws ObservableException;

    V getByKey(final String key) throws ObservableException;

    List<V> getRange(final int start, final int end) throws ObservableException;

    void setLoadEnabled(final boolean enabled) throws ObservableException;
}
