/*
 * View holder for one category row, holding the icon, the name view and the category bound most
 * recently. Row clicks report that stored category to the ItemClickListener. Icon loads go through
 * a Glide target that stops an animated drawable before setting it, so animated icons are shown
 * without playing.
 */
package com.norvanor.stickers.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

public final class StickerCategoryViewHolder
    extends RecyclerView.ViewHolder {
  /**
   * The adapter sets this on each bind, and the click listener reads it at click time, so a click
   * reports the category bound most recently.
   */
  StickerCategory category;
  ImageView icon;
  com.bumptech.glide.request.target.GlideDrawableImageViewTarget iconTarget;
  TextView nameView;

  public StickerCategoryViewHolder(View rowView, final StickerCategoryViewHolder.ItemClickListener itemClickListener) {
    super(rowView);
    icon = ((ImageView) rowView.findViewById(R.id.sticker_category_item_icon));
    nameView = ((TextView) rowView.findViewById(R.id.featured_sticker_item_name));
    rowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        itemClickListener.onCategoryClick(category);
      }
    });
    iconTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(icon, 1) {
      @Override
      public final void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable,
          com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
        glideDrawable.stop();
        super.setResource(glideDrawable);
      }
    };
  }

  public static abstract interface ItemClickListener {
    public abstract void onCategoryClick(StickerCategory stickerCategory);
  }
}
