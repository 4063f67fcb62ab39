/*
 * Shows the public packs list in a RecyclerView. Each row is a StickerPackViewHolder wrapping a
 * new StickerPackItemView that uses the layout resource given at construction. The click listener
 * passed in goes to every holder.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.StickerPackItemView;
import com.norvanor.ui.viewholders.StickerPackViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StickerPackAdapter extends SelectableRecyclerAdapter {
    private StickerPackViewHolder.OnStickerClickListener holderListener;
    private int layoutRes;
    /**
     * Callers fill this list directly. Nothing here notifies the view of changes.
     */
    public List<WebStickerPack> packs = new ArrayList();

    @Override
    public Object getItem(int position) {
        return getPack(position);
    }

    public StickerPackAdapter(Context context, RecyclerView recyclerView, StickerPackViewHolder.OnStickerClickListener listener, int layoutRes) {
        super(context, recyclerView);
        this.holderListener = listener;
        this.layoutRes = layoutRes;
    }

    public WebStickerPack getPack(int position) {
        return this.packs.get(position);
    }

    @Override
    public long getItemId(int index) {
        // The id is the pack's hashCode, so packs with equal hashes share an id.
        return getPack(index).hashCode();
    }

    @Override
    public int getItemCount() {
        return this.packs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final ItemBinder<WebStickerPack> createItemHolder(ViewGroup parent, int viewType) {
        // Every holder gets its own new item view built with the base adapter's context.
        StickerPackItemView itemView = new StickerPackItemView(this.context);
        itemView.setLayoutRes(this.layoutRes);
        return new StickerPackViewHolder(itemView, this.holderListener);
    }
}
