package com.norvanor.async;

/**
 * A pageable source that also reports whether it is loading and whether it is complete.
 */
public interface PageableCursor<V> extends Pageable<V>
{
    boolean isLoading() throws ObservableException;

    boolean isComplete() throws ObservableException;
}
