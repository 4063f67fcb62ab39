/*
 * Binds one group picture into a square ImageView in the profile's horizontal picture strip.
 * createView builds the view, sized by the activity's pictureSize and center-cropped, and must run
 * before bind and recycle, because both use that view. bind loads the picture's local file through
 * Glide at 200 by 200 pixels with no disk cache, then attaches a PictureClickListener carrying
 * this holder and the entity.
 */
package com.norvanor.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.image.ImageUtil;

import java.io.File;

final class GroupPictureViewHolder implements ItemBinder<GroupPictureEntity> {
    public ImageView imageView;
    final ViewGroupProfileActivity.GroupPicturesAdapter adapter;

    GroupPictureViewHolder(ViewGroupProfileActivity.GroupPicturesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void bind(GroupPictureEntity groupPictureEntity, int position) throws ObservableException {
        // bind does nothing until createView has set the view, and also does nothing when
        // ImageUtil reports the view destroyed.
        if (this.imageView != null) {
            if (!ImageUtil.isViewDestroyed(this.imageView)) {
                String path;
                // Animated GIFs are shown from the full file, other pictures from their thumbnail.
                if (ImageUtil.isAnimatedGifFile(groupPictureEntity.picturePath)) {
                    path = groupPictureEntity.picturePath;
                } else {
                    path = groupPictureEntity.thumbnailPath;
                }
                // Holders are reused across positions, so the earlier Glide request and click
                // listener are dropped first; otherwise a late load could land in this view or a
                // tap could open the previous picture.
                Glide.clear(this.imageView);
                this.imageView.setOnClickListener(null);
                // A null or empty path leaves the view cleared and without a click listener.
                if (!(path == null || path.isEmpty())) {
                    Glide.with(this.imageView.getContext()).load(new File(path)).override(200, 200).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.imageView);
                    this.imageView.setOnClickListener(new PictureClickListener(this, groupPictureEntity));
                }
            }
        }
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.imageView = new ImageView(viewGroup.getContext());
        this.imageView.setLayoutParams(new LinearLayout.LayoutParams(this.adapter.getProfileActivity().pictureSize, this.adapter.getProfileActivity().pictureSize));
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return this.imageView;
    }

    @Override
    public final void recycle() {
        this.imageView.setImageDrawable(null);
    }
}
