/*
 * Base adapter that wraps each row's ItemBinder in an AdapterViewHolder and tracks one selected
 * position. Subclasses supply the items, view types and binders. This class creates the holders,
 * starts each holder's update task on bind and stops it on recycle, and redraws the old and new
 * rows when the selection moves. Stable ids are turned on, so each subclass's getItemId values
 * have to identify rows.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class SelectableRecyclerAdapter<T> extends RecyclerView.Adapter {
    public final Context context;
    protected final LayoutInflater inflater;
    protected final RecyclerView recyclerView;
    public boolean autoScroll = false;
    /**
     * -1 means nothing is selected; setSelectedPosition redraws no row for any value outside the
     * item range.
     */
    public int selectedPosition = -1;

    public abstract ItemBinder<T> createItemHolder(ViewGroup viewGroup, int viewType);

    public abstract T getItem(int position);

    @Override
    public abstract int getItemCount();

    @Override
    public abstract int getItemViewType(int position);

    public SelectableRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // The context is used here, so it cannot be null.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        setHasStableIds(true);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;
        super.onViewRecycled(adapterViewHolder);
        // The task is stopped first so it cannot bind the old item into a view that is about to be
        // reused.
        adapterViewHolder.updateTask.stop();
        adapterViewHolder.binder.recycle();
        adapterViewHolder.setSelected(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AdapterViewHolder) holder, position);
    }

    public void bindItem(AdapterViewHolder<T> ivh, int position) {
        T item = getItem(position);
        // The item is stored before the task starts so that the task's evaluation binds this item.
        ivh.item = item;
        ivh.updateTask.start();
        ivh.setSelected(this.selectedPosition == position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdapterViewHolder(this.context, this.recyclerView, this, createItemHolder(parent, viewType), this.inflater);
    }

    public final void setSelectedPosition(int position) {
        // Redraws both the old and the new row. Example: moving from 2 to 5 redraws rows 2 and 5,
        // and setting -1 redraws only the old row.
        if (this.selectedPosition != position) {
            if (isValidPosition(this.selectedPosition)) {
                notifyItemChanged(this.selectedPosition);
            }
            this.selectedPosition = position;
            if (isValidPosition(this.selectedPosition)) {
                notifyItemChanged(this.selectedPosition);
            }
        }
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }
}
