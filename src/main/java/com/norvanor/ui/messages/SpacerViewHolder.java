/*
 * Supplies an empty spacer row whose size is fixed at construction: a DpSpacerView with 1 when
 * isSmall is true and 50 otherwise. bind and recycle do nothing because the spacer carries no
 * data.
 */
package com.norvanor.ui.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;
import com.norvanor.ui.adapters.ItemBinder;

public final class SpacerViewHolder<T> implements ItemBinder<T> {
    private boolean isSmall;

    public SpacerViewHolder(boolean isSmall) {
        this.isSmall = isSmall;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.isSmall) {
            return new DpSpacerView(inflater.getContext(), 1);
        }
        return new DpSpacerView(inflater.getContext(), 50);
    }

    @Override
    public final void bind(T t, int i) throws ObservableException {
    }

    @Override
    public final void recycle() {
    }
}
