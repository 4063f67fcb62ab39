package com.norvanor.store.http;

/**
 * Callback interface
 */
public interface ResultCallback<T> {
    /**
     * Fired upon success (potentially with a result)
     */
    public void onResult(T result);

    /**
     * Fired on error
     */
    public void onError(int statusCode);
}
