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

/**
 * Lists categories and asks for the next page whenever the last item is bound.
 */
public final class StickerCategoryAdapter
    extends RecyclerView.Adapter<StickerCategoryViewHolder> {
  List<StickerCategory> categories = new ArrayList<>();
  private StickerCategoryViewHolder.ItemClickListener itemClickListener;
  private StickerCategoryAdapter.LoadMoreListener loadMoreListener;

  public StickerCategoryAdapter(StickerCategoryAdapter.LoadMoreListener paramLoadMoreListener, StickerCategoryViewHolder.ItemClickListener paramItemClickListener) {
    loadMoreListener = paramLoadMoreListener;
    itemClickListener = paramItemClickListener;
  }

  @Override
  public final int getItemCount() {
    return categories.size();
  }

  @Override
  public final void onBindViewHolder(StickerCategoryViewHolder paramStickerCategoryViewHolder, int paramInt) {
    StickerCategory localStickerCategory = categories.get(paramInt);
    paramStickerCategoryViewHolder.category = localStickerCategory;
    Preconditions.checkNotNull(localStickerCategory);
    // Shows name and count, e.g. a category named Animals with count 12 shows as "Animals (12)".
    paramStickerCategoryViewHolder.nameView.setText(String.format("%s (%s)", new Object[]{localStickerCategory.name, Integer.valueOf(localStickerCategory.count)}));
    try {
      if (!ImageUtil.isViewDestroyed(paramStickerCategoryViewHolder.icon)) {
        Glide.with(paramStickerCategoryViewHolder.icon.getContext()).load(localStickerCategory.iconUrl).centerCrop()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(paramStickerCategoryViewHolder.iconTarget);
      }
    } catch (IllegalArgumentException localIllegalArgumentException) {
      Logger.error(localIllegalArgumentException, "StickerCategoryViewHolder: ignore fail load when activity is finishing");
    }
    // Binding the last item asks for the next page
    if (paramInt == getItemCount() - 1) {
      loadMoreListener.onLoadMore();
    }
  }

  @Override
  public final StickerCategoryViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
    // Inflated without a parent, so the item root's layout params from XML are not applied.
    return new StickerCategoryViewHolder(View.inflate(paramViewGroup.getContext(), R.layout.view_sticker_category_store_item, null), itemClickListener);
  }

  @Override
  public final void onViewRecycled(StickerCategoryViewHolder paramStickerCategoryViewHolder) {
    super.onViewRecycled(paramStickerCategoryViewHolder);
    Glide.clear(paramStickerCategoryViewHolder.iconTarget);
  }

  public static abstract interface LoadMoreListener {
    public abstract void onLoadMore();
  }
}
