package com.norvanor.chat.core.filter;

/**
 * Told which positions of a list changed: items inserted, removed or changed in a range, or the
 * whole list replaced.
 */
public interface ItemListener {
    void onItemsInserted(int positionStart, int itemCount);

    void onItemsRemoved(int positionStart, int itemCount);

    void onItemsChanged(int positionStart, int itemCount);

    void onReset();
}
