/*
 * Feeds a RecyclerView strip of media thumbnails from a list of MediaItem. Each MediaItem probes
 * its path once, when built, to decide between video and image and, for a video, to make a
 * duration caption. onBindViewHolder loads a Glide thumbnail with a shared center-crop and
 * rounded-corner pair, sets the caption and gives the holder the adapter's listener. Clicks report
 * only the bound position, and the item at selectedPosition is drawn as selected.
 */
package com.norvanor.media.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.norvanor.R;
import com.norvanor.assetssharing.VideoUploadSettings;
import com.norvanor.media.MediaUtils;
import com.norvanor.media.VideoUtil;
import com.norvanor.util.timeformat.DurationFormat;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.RoundedCornerTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<MediaItem> items;
    MediaItemClickListener<MediaItem> listener;
    private Transformation[] transformations;
    /**
     * The position drawn as selected on each bind; it starts at the first item.
     */
    int selectedPosition = 0;

    public static final class MediaEditInfo {
        /**
         * Two entries that the pager reads as the trim start and end values.
         */
        public int[] frameRange = new int[2];
        String path;
        public VideoUploadSettings asset;
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Decodes video thumbnails into ARGB_8888 bitmaps taken from Glide's shared bitmap pool.
         * It is built once per holder and reused on every bind.
         */
        final FileDescriptorBitmapDecoder bitmapTransform;
        @BindView(R.id.img_media)
        ImageView imgMedia;
        @BindView(R.id.tv_media)
        TextView tvMedia;
        MediaItem item;
        int position;
        MediaItemClickListener<MediaItem> clickListener;

        MediaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            BitmapPool bitmapPool = Glide.get(itemView.getContext()).getBitmapPool();
            this.bitmapTransform = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), bitmapPool, DecodeFormat.PREFER_ARGB_8888);
        }

        @OnClick(R.id.img_media)
        public void onClick() {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(this.position);
            }
        }
    }

    public static final class MediaItem {
        boolean isVideo = false;
        String caption = "";
        final String path;
        MediaEditInfo editInfo;

        public MediaItem(String path) {
            this.path = path;
            // Probes the file synchronously, so building an item opens the media.
            this.isVideo = MediaUtils.hasVideoTrack(this.path);
            if (this.isVideo) {
                // Integer division cuts the microseconds down to whole seconds before formatting;
                // 75,600,000 becomes 75, for example.
                this.caption = DurationFormat.formatDuration((int) Math.floor((double) (VideoUtil.getDurationUs(path) / 1000000)));
            }
        }
    }

    public interface MediaItemClickListener<T> {
        void onItemClick(int position);
    }

    MediaListAdapter(List<MediaItem> items) {
        // A null list becomes an empty one, so getItemCount never fails. A given list is kept as
        // it is, not copied.
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_preview, parent, false);
        return new MediaViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            MediaItem item = this.items.get(position);
            MediaItemClickListener<MediaItem> mediaItemClickListener = this.listener;
            Context context = holder.itemView.getContext();
            // Built lazily on the first bind from that holder's context, then reused for every
            // later bind.
            if (this.transformations == null) {
                this.transformations = new Transformation[]{new CenterCrop(context), new RoundedCornerTransform(context, context.getResources().getDimensionPixelSize(R.dimen.media_preview_item_corner_radius))};
            }
            Transformation[] transformations = this.transformations;
            mediaHolder.item = item;
            mediaHolder.position = position;
            // Cancels any load still pending on the recycled image view, so an earlier item's
            // thumbnail can't land on this one.
            Glide.clear(mediaHolder.imgMedia);
            Context itemViewContext = mediaHolder.imgMedia.getContext();
            if (item.isVideo) {
                // When the activity is destroyed, the caption and listener keep their old values;
                // only item, position and the selected state change.
                if (!ImageUtil.isActivityDestroyed(itemViewContext)) {
                    Glide.with(itemViewContext).load(item.path).asBitmap().videoDecoder(mediaHolder.bitmapTransform).transform(transformations).into(mediaHolder.imgMedia);
                    mediaHolder.tvMedia.setText(item.caption);
                    mediaHolder.clickListener = mediaItemClickListener;
                }
            } else if (!ImageUtil.isActivityDestroyed(itemViewContext)) {
                Glide.with(itemViewContext).load(new File(item.path)).bitmapTransform(transformations).into(mediaHolder.imgMedia);
                mediaHolder.tvMedia.setText(item.caption);
                mediaHolder.clickListener = mediaItemClickListener;
            }
        }
        // Runs for every holder type, so selection follows position even when no load took place.
        holder.itemView.setSelected(position == this.selectedPosition);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MediaViewHolder) {
            // Clears the Glide request so a recycled view stops any load still pending.
            Glide.clear(((MediaViewHolder) holder).imgMedia);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
