package com.norvanor.store.http;

/**
 * Callback interface, to be used on completion
 */
public interface CompletionCallback<T> {

    /**
     * Fired upon success (potentially with a result)
     */
    public void onResult(T result);

    /**
     * Fired upon completion
     */
    public void onComplete();

}
