package com.norvanor.async;

/**
 * A derived list of items that can tell whether part of its input is still pending.
 */
public interface ObservableItems<T> extends ObservableList<T> {
    /**
     * Like ObservableList.isLoaded(), true while some input the items depend on is still
     * pending; a list computed from data at hand never is.
     */
    @Override
    default boolean isLoaded() throws ObservableException {
        return false;
    }
}
