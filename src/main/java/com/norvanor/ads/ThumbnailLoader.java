/*
 * Tracks one thumbnail load through weak references to its observable, its task and its view, and
 * sizes image views to fit the screen. reset cancels the running task and forgets the view, so a
 * later delivery from ThumbnailLoadTask no longer touches that view. The static helpers work out a
 * width limit from the display and card margins, cache it, and scale layout params to it by aspect
 * ratio. One default DrawableHolder built from the data model's large channel icon is created on
 * first use and shared by all callers.
 */
package com.norvanor.ads;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.feed.UpdateItemHelper;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.ObservableValue;

import java.lang.ref.WeakReference;

public class ThumbnailLoader {
    public static final String tag = (ThumbnailLoader.class.getName() + ": ");
    /**
     * Built lazily on the first getSharedInstance call and reused for every call after that.
     */
    private static DrawableHolder sharedInstance = null;
    private static int cachedMaxWidth = 0;
    /**
     * Weak references keep this loader from holding the observable, task or view in memory after
     * the rest of the app has released them.
     */
    public WeakReference<ObservableValue<DrawableHolder>> callbackRef ;
    public WeakReference<BitmapLoadTask> taskRef ;
    public WeakReference<ObservingImageView> viewRef ;

    public static DrawableHolder getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DrawableHolder(Alaskaki.getDataModel().getDefaultLargeChannelIcon());
        }
        return sharedInstance;
    }

    public final void reset() {
        if (this.taskRef != null && this.taskRef.get() != null) {
            // The task is cancelled with true passed to cancel. taskRef itself stays set, so
            // ThumbnailLoadTask can still read its OOM flag afterwards.
            this.taskRef.get().cancel(true);
        }
        if (this.viewRef != null) {
            this.viewRef = null;
        }
    }

    public static void resizeView(int containerWidth, int height, ImageView imageView, Resources resources) {
        if (imageView != null) {
            // The given width and height are treated as the source image size, and the view's own
            // layout params are changed in place.
            applyLayoutSize(containerWidth, height, imageView.getLayoutParams(), resources);
        }
    }

    public static void applyLayoutSize(int originalWidth, int originalHeight, ViewGroup.LayoutParams layoutParams, Resources resources) {
        if (layoutParams == null) {
            Logger.error("LayoutParams should not be null", new Object[0]);
        } else if (originalHeight == 0 || originalWidth == 0) {
            Logger.error("Invalid parameters, width/height: " + originalWidth + "/" + originalHeight, new Object[0]);
        } else {
            float maxImageWidth = (float) getMaxImageWidth(resources);
            Logger.debug("Original layout size w/h: " + layoutParams.width + "/" + layoutParams.height);
            // A frame at least 0.75 as tall as it is wide gets a fixed height of 75 percent of the
            // limit. Example with a limit of 1000: a 400 by 400 source gives 750 by 750, and an
            // 800 by 600 source gives height 750 and width ceil(750 * 800 / 600) = 1000.
            if (((float) originalHeight) / ((float) originalWidth) >= 0.75f) {
                float floatValue = Float.valueOf(maxImageWidth - ((maxImageWidth * 25.0f) / 100.0f)).floatValue();
                layoutParams.height = (int) Math.ceil((double) floatValue);
                layoutParams.width = (int) Math.ceil((double) (floatValue * ((float) originalWidth) / ((float) originalHeight)));
                return;
            }
            // Wider frames take the full width limit and a proportional height. Example with a
            // limit of 1000: an 800 by 400 source gives width 1000 and height ceil(400 * 1000 /
            // 800) = 500.
            layoutParams.height = (int) Math.ceil((double) (((float) originalHeight) * maxImageWidth / ((float) originalWidth)));
            layoutParams.width = (int) maxImageWidth;
        }
    }

    public static int getMaxImageWidth(Resources resources) {
        // The first non-zero result is reused for all later calls, whatever Resources is passed
        // in; a result of 0 is recomputed on each call.
        if (cachedMaxWidth != 0) {
            return cachedMaxWidth;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int computeCardMargin = resources.getDimensionPixelSize(R.dimen.updates_fragment_photo_margin_right) + UpdateItemHelper.computeCardMargin(resources);
        // Uses the shorter screen side, so portrait and landscape give the same limit. Example:
        // 1080 minus twice a combined margin of 48 gives 984.
        cachedMaxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - (computeCardMargin * 2);
        return cachedMaxWidth;
    }
}
