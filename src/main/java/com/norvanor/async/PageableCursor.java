package com.norvanor.async;

/**
 * A pageable source that also reports whether it is loading and whether it is complete.
 */
public interface PageableCursor<V> extends Pageable<V>
{
    boolean isLoading() throws ObservableException;

    boolean isComplete() throws ObservableException;

    boolean hasError() throws ObservableException;

    /** The failure the core reported for the last load, e.g. "ChannelNotFound". */
    String getErrorMessage() throws ObservableException;
}
