/*
 * Shows one media cell: a thumbnail, a checkbox and overlay that follow the item's selected flag,
 * and a video icon. Taps on the cell go to the click listener.
 */
package com.norvanor.gallery.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.norvanor.R;

import com.norvanor.gallery.model.MediaItem;
import com.norvanor.ui.SquaredImageView;
import com.norvanor.ui.adapters.GalleryAdapter;

public class MediaViewHolder extends BaseMediaViewHolder {
    @BindView(R.id.thumbnail)
    SquaredImageView thumbnail;
    @BindView(R.id.image_checkbox)
    CheckBox checkBox;
    @BindView(R.id.image_entry_overlay)
    View overlay;
    @BindView(R.id.image_video_type)
    ImageView iconVideoType;

    public MediaViewHolder(View item, GalleryAdapter.ItemClickListener listener) {
        super(item, listener);
        ButterKnife.bind(this, item);
    }

    @Override
    public final void bindItem(final MediaItem item) {
        // The cast requires SingleMedia items; any other MediaItem throws ClassCastException.
        final MediaItem.SingleMedia mediaItem = (MediaItem.SingleMedia) item;

        // Both branches set the checkbox and the overlay, so a recycled cell never keeps the
        // previous item's selection.
        if (!mediaItem.selected) {
            this.checkBox.setChecked(false);
            this.overlay.setVisibility(View.GONE);
        } else {
            this.checkBox.setChecked(true);
            this.overlay.setVisibility(View.VISIBLE);
        }

        this.iconVideoType.setVisibility(mediaItem.isVideo() ? View.VISIBLE : View.GONE);
        super.loadThumbnail(mediaItem, thumbnail);
    }

    @OnClick(R.id.gallery_root_item)
    public void onMediaClick(View view) {
        // Only reports the latest bound item; the checkbox changes only when bindItem runs again.
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
}
