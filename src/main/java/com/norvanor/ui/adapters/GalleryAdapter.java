/*
 * Shows a list of MediaItem in a RecyclerView with two kinds of row: single media and albums.
 * getItemViewType returns a layout resource id. onCreateViewHolder inflates that same id and
 * chooses AlbumViewHolder or MediaViewHolder from it, and onBindViewHolder passes the item to the
 * holder's bind. Every holder receives the click listener, and setItems swaps in a new list and
 * redraws all rows.
 */
package com.norvanor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.gallery.model.MediaItem;
import com.norvanor.gallery.ui.viewholder.AlbumViewHolder;
import com.norvanor.gallery.ui.viewholder.BaseMediaViewHolder;
import com.norvanor.gallery.ui.viewholder.MediaViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class GalleryAdapter extends RecyclerView.Adapter {
    private List<? extends MediaItem> items;
    private ItemClickListener listener;

    public interface ItemClickListener<T extends MediaItem> {
        void onItemClick(T t);
    }

    @Override
    public final long getItemId(int position) {
        // Taken from the item's hashCode, so two items with equal hash codes get the same id.
        return (long) this.items.get(position).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // Any item that is not a SingleMedia uses the album layout.
        return this.items.get(position) instanceof MediaItem.SingleMedia ? R.layout.gallery_media_item : R.layout.gallery_album_item;
    }

    @Override
    public final int getItemCount() {
        // A null list, which setItems accepts, counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    public GalleryAdapter(ItemClickListener listener) {
        this.items = new ArrayList();
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseMediaViewHolder) viewHolder).bind((MediaItem) this.items.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource id
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.gallery_album_item) {
            return new AlbumViewHolder(view, this.listener);
        }
        return new MediaViewHolder(view, this.listener);
    }

    public final synchronized void setItems(List<? extends MediaItem> items) {
        // The caller's list is kept by reference, and notifyDataSetChanged rebinds every visible
        // row.
        this.items = items;
        notifyDataSetChanged();
    }
}
