/*
 * RecyclerView adapter that shows each StickerCategory as a row with its name, its count and an
 * icon loaded by Glide. Binding a row stores the category in the holder so that a click can report
 * it. Binding the last row calls the LoadMoreListener, and this is what drives paging. The list
 * fragment replaces the categories list from outside and then announces the insertions itself.
 */
package com.norvanor.stickers.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class StickerCategoryAdapter
    extends RecyclerView.Adapter<StickerCategoryViewHolder> {
  List<StickerCategory> categories = new ArrayList<>();
  private StickerCategoryViewHolder.ItemClickListener itemClickListener;
  private StickerCategoryAdapter.LoadMoreListener loadMoreListener;

  public StickerCategoryAdapter(StickerCategoryAdapter.LoadMoreListener loadMoreListener, StickerCategoryViewHolder.ItemClickListener itemClickListener) {
    this.loadMoreListener = loadMoreListener;
    this.itemClickListener = itemClickListener;
  }

  @Override
  public final int getItemCount() {
    return categories.size();
  }

  @Override
  public final void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
    StickerCategory category = categories.get(position);
    holder.category = category;
    Preconditions.checkNotNull(category);
    // A category named "Animals" with count 12 shows as "Animals (12)".
    holder.nameView.setText(String.format("%s (%s)", new Object[]{category.name, Integer.valueOf(category.count)}));
    // An IllegalArgumentException from the Glide load is logged rather than thrown, so binding
    // still reaches the paging check below.
    try {
      if (!ImageUtil.isViewDestroyed(holder.icon)) {
        Glide.with(holder.icon.getContext()).load(category.iconUrl).centerCrop()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(holder.iconTarget);
      }
    } catch (IllegalArgumentException e) {
      Logger.error(e, "StickerCategoryViewHolder: ignore fail load when activity is finishing");
    }
    // Binding the last item asks for the next page
    if (position == getItemCount() - 1) {
      loadMoreListener.onLoadMore();
    }
  }

  @Override
  public final StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new StickerCategoryViewHolder(View.inflate(parent.getContext(), R.layout.view_sticker_category_store_item, null), itemClickListener);
  }

  @Override
  public final void onViewRecycled(StickerCategoryViewHolder holder) {
    super.onViewRecycled(holder);
    // Clears any pending or finished Glide load on this row's target, so that a late result does
    // not land in a reused row.
    Glide.clear(holder.iconTarget);
  }

  public static abstract interface LoadMoreListener {
    public abstract void onLoadMore();
  }
}
