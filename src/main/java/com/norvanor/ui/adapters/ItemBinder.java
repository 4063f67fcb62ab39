/*
 * Creates and fills the views of one RecyclerView row: createView runs first, then bind for each
 * item, and recycle when the row is recycled.
 */
package com.norvanor.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;

public interface ItemBinder<T> {
    void bind(T t, int position) throws ObservableException;

    View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    void recycle();
}
