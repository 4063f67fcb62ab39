/*
 * Displays loaded images, resizing views tagged as ads to the image's own dimensions when their
 * layout is larger than the avatar size in either direction. The cached and fresh display paths
 * run the same size check before showing the image. Cached images go to an ObservingImageView as
 * an observable value, or as a plain bitmap to any other ImageView.
 */
package com.norvanor.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.ads.ThumbnailLoader;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.ObservableValue;

public class AdImageLoader extends ImageFetcher {

    /**
     * Marker values stored as an ImageView tag; only AD turns on the resizing in the display
     * methods.
     */
    public enum AdType {
        AD,
        UNSPECIFIED
    }

    public AdImageLoader(Activity activity) {
        super(activity, -1);
    }

    public AdImageLoader(Activity activity, int reqWidth, int reqHeight) {
        super(activity, reqWidth, reqHeight);
    }

    /**
     * Shows images served from cache without calling the superclass display; the resize runs only
     * for ObservingImageView, and other views get the primary bitmap, or null when none could be
     * extracted, which clears the view.
     */
    @Override
    protected final void displayCachedImage(ImageView imageView, DrawableHolder result) {
        Logger.debug("AdClient setImageDrawableFromCache");
        if (imageView instanceof ObservingImageView) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int spauAvatarDimension = this.activityRef.get().getResources().getDimensionPixelSize(R.dimen.spau_avatar_size);
            if (isAdView(imageView) && (params.height > spauAvatarDimension || params.width > spauAvatarDimension)) {
                ThumbnailLoader.resizeView(result.getWidth(), result.getHeight(), imageView, this.activityRef.get().getResources());
            }
            ((ObservingImageView) imageView).setObservableImage(new ObservableValue(result));
            return;
        }
        com.google.common.base.Optional<Bitmap> bm = ImageUtil.loadPrimaryBitmapResult(result);
        imageView.setImageBitmap(bm.isPresent() ? bm.get() : null);
    }

    @Override
    protected final void displayImage(ImageView imageView, DrawableHolder result) {
        if (result != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int spauAvatarDimension = this.activityRef.get().getResources().getDimensionPixelSize(R.dimen.spau_avatar_size);
            if (isAdView(imageView) && (params.height > spauAvatarDimension || params.width > spauAvatarDimension)) {
                ThumbnailLoader.resizeView(result.getWidth(), result.getHeight(), imageView, this.activityRef.get().getResources());
            }
        }
        super.displayImage(imageView, result);
    }

    /**
     * A null view, or any tag other than AdType.AD, yields false.
     */
    private static boolean isAdView(ImageView imageView) {
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && tag.equals(AdType.AD)) {
                return true;
            }
        }
        return false;
    }
}
