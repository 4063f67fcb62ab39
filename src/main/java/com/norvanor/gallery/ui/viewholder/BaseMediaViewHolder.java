/*
 * Base for gallery cells that hold one MediaItem and load its thumbnail. bind stores the item and
 * calls the subclass's bindItem. loadThumbnail has Glide load the item's file through
 * ThumbnailDecoder, which reads the MediaStore thumbnail by media id instead of decoding the file,
 * then resizes, rotates and disk-caches the result.
 */
package com.norvanor.gallery.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvanor.gallery.model.MediaItem;
import com.norvanor.ui.adapters.GalleryAdapter;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ResizeAndRotateTransform;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BaseMediaViewHolder<T extends MediaItem> extends RecyclerView.ViewHolder {
    protected T item;
    /**
     * Path of the item bound before the current one, or null on the first bind.
     */
    protected String currentPath;
    protected GalleryAdapter.ItemClickListener<T> listener;

    public BaseMediaViewHolder(View itemView, GalleryAdapter.ItemClickListener<T> listener) {
        super(itemView);
        this.listener = listener;
    }

    public final void bind(final T item) {
        // Read before item is replaced, so currentPath holds the previous item's path.
        this.currentPath = (this.item != null) ? this.item.path : null;
        this.item = item;
        bindItem(this.item);
    }

    protected abstract void bindItem(T item);

    protected static void loadThumbnail(final MediaItem item,
                                        final ImageView view) {
        // No load starts for a null item or a view that ImageUtil reports destroyed.
        if (item == null || ImageUtil.isViewDestroyed(view)) {
            return;
        }
        // Cancels a load still running for the item this recycled view showed earlier, so that
        // image cannot land after the new one.
        Glide.clear(view);
        final Context context = view.getContext();

        Glide.with(context)
                .load(new File(item.path))
                .asBitmap()
                .decoder(new ThumbnailDecoder(context, item))
                .transform(new BitmapTransformation[]{new ResizeAndRotateTransform(context, item.path)})
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(view);
    }

    public final static class ThumbnailDecoder implements ResourceDecoder {
        /**
         * Weak, so a pending decode does not keep the context alive; decoding yields null once it
         * is gone.
         */
        WeakReference<Context> contextRef;
        BitmapPool bitmapPool;
        MediaItem item;

        public ThumbnailDecoder(final Context context, final MediaItem item) {
            this.contextRef = new WeakReference<>(context);
            bitmapPool = Glide.get(context).getBitmapPool();
            this.item = item;
        }

        @Override
        public final com.bumptech.glide.load.engine.Resource decode(Object source, int width, int height)
                throws IOException {
            // The source stream is ignored; the bitmap comes from MediaStore at the requested
            // size.
            return decodeThumbnail(width, height);
        }

        @Override
        public final String getId() {
            // Glide puts this id into the key of cached results, so changing it leaves earlier
            // cached thumbnails unused.
            return "com.norvanor.gallery.ui.viewholder.GalleryViewHolder$GalleryDecoder";
        }

        private com.bumptech.glide.load.engine.Resource<Bitmap> decodeThumbnail(final int width,
                                                                    final int height) throws IOException {
            final Context context = UiUtils.dereference(this.contextRef);
            if (context == null) {
                return null;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, a quarter of the pixels, and RGB_565 takes 2
            // bytes per pixel instead of 4.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (ImageUtil.isLowQualityEnabled()) {
                options.inDither = true;
            }
            // Reusing a pooled bitmap through inBitmap requires a mutable bitmap.
            options.inMutable = true;

            // Reuse a pooled bitmap for decoding when one is available
            final Bitmap inBitmap = this.bitmapPool.getDirty(width, height, options.inPreferredConfig);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }

            Bitmap resultBitmap = null;
            try {
                // A type of 1 uses the image thumbnail query and any other value the video query,
                // both at MINI_KIND.
                resultBitmap = (this.item.type == 1) ?
                        MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), this.item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND, options) :
                        MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), this.item.mediaId, MediaStore.Video.Thumbnails.MINI_KIND, options);
            } catch (Exception | OutOfMemoryError e) {
                // Failures, out-of-memory included, return null instead of propagating.
                return null;
            }
            return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(resultBitmap, this.bitmapPool);
        }
    }
}
