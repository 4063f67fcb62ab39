/*
 * Adds multi-item selection to SelectableRecyclerAdapter. The items field holds only the selected
 * items, not the adapter's data. A row is marked activated when its item is in that list,
 * toggleSelection adds or removes one item, and getItems returns a copy of the selection.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBackedAdapter<T> extends SelectableRecyclerAdapter<T> {
    private List<T> items = new ArrayList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AdapterViewHolder) holder, position);
    }

    public ListBackedAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public final void bindItem(AdapterViewHolder ivh, int position) {
        super.bindItem(ivh, position);
        // Membership is checked with equals, so an equal item at another position also shows as
        // activated.
        ivh.itemView.setActivated(this.items.contains(getItem(position)));
    }

    /** Adds or removes the item at the given position from the selection; returns true if it is now selected. */
    public boolean toggleSelection(int position) {
        T item = getItem(position);
        // A null item is never added, so the result is false and the row is only redrawn.
        boolean selected = false;
        if (item != null) {
            if (this.items.contains(item)) {
                this.items.remove(item);
            } else {
                this.items.add(item);
                selected = true;
            }
        }
        notifyItemChanged(position);
        return selected;
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public final int getSize() {
        return this.items.size();
    }

    public final List<T> getItems() {
        // Returns a copy, so callers can change it without changing the selection.
        List<T> ret = new ArrayList(this.items.size());
        ret.addAll(this.items);
        return ret;
    }
}
