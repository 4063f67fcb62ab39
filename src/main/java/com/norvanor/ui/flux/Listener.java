package com.norvanor.ui.flux;

/**
 * Told of each new state of a Store it subscribed to, on the Store's executor. Its callers
 * implement it as onChanged or as onStateChanged; each form hands the state to the other, so a
 * listener implements the one it is written with.
 */
public interface Listener<T extends State> {
    default void onChanged(T state) {
        onStateChanged(state);
    }

    default void onStateChanged(T state) {
        onChanged(state);
    }
}
