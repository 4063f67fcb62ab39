/*
 * Lets a binder draw a selected or unselected state when AdapterViewHolder.setSelected calls it.
 */
package com.norvanor.ui.adapters;

public interface SelectableItemBinder<T> extends ItemBinder<T> {
    void setSelected(boolean selected);
}
