/*
 * Base class for the tab's RecyclerView rows: each subclass fills its row's views from one UiEvent
 * in bind.
 */
package com.norvanor.ui.viewholders.metab;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvanor.ui.c.UiEvent;

public abstract class MeTabBaseViewHolder<T extends UiEvent> extends RecyclerView.ViewHolder {
    public abstract void bind(T t);

    public MeTabBaseViewHolder(View view) {
        super(view);
    }
}
