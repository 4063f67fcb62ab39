package com.norvanor.ui.flux;

/**
 * Told of each new state of a Store it subscribed to, on the Store's executor.
 */
public interface Listener<T extends State> {
    void onChanged(T state);
}
