/*
 * Loads images into ImageViews off the main thread, using an optional cache. A load request checks
 * the cache: a hit is displayed at once, while a miss installs an AsyncDrawable placeholder that
 * weakly links the view to a new BitmapWorkerTask. That task waits while paused, decodes through
 * the subclass's processBitmap, caches the result and displays it only if the view is still linked
 * to it. pauseLock, paused and exitTasksEarly are shared between callers and worker threads, and
 * the activity is held only weakly.
 */
package com.norvanor.util.image;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.ThreadPools;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;

import java.lang.ref.WeakReference;

public abstract class ImageWorker
{
    protected ImageCache cache;
    protected UrlFetcher dataFetcher;
    /**
     * reqWidth and reqHeight are read here only by loadPlaceholderResource to choose a scaled
     * decode.
     */
    protected int reqWidth;
    protected int reqHeight;
    /**
     * When set, this takes over display of both cached and freshly decoded images.
     */
    protected DisplayHandler displayHandler;
    public boolean fadeIn = true;
    /**
     * Once true, tasks skip the cache lookup and decode and display nothing; nothing in this class
     * sets it back to false.
     */
    protected boolean exitTasksEarly = false;
    /**
     * While true, worker tasks block on pauseLock in decodeImage until unpaused or cancelled.
     */
    protected boolean paused = false;
    protected final Object pauseLock = new Object();
    public boolean memoryCacheEnabled = true;
    /**
     * Shown by the AsyncDrawable while a decode runs; may be null, giving an empty placeholder.
     */
    public Bitmap loadingBitmap;
    protected final WeakReference<Activity> activityRef;

    protected ImageWorker(Activity activity)
    {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void loadImage(String data, ImageView imageView)
    {
        loadImageForView(data, imageView, false);
    }

    public final void loadImageNoPlaceholder(String data, ImageView imageView)
    {
        loadImageForView(data, imageView, true);
    }

    /**
     * Uses the view's layout params; non-positive values such as MATCH_PARENT (-1) or WRAP_CONTENT
     * (-2) are replaced by the display size. For example, width -1 on a screen 1080 pixels wide
     * gives 1080. Returns without loading once the activity has been collected.
     */
    private void loadImageForView(String data, ImageView imageView, boolean noPlaceholder)
    {
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        if ((this.activityRef.get() == null) || (this.activityRef.get().getResources() == null)) {
            return;
        }
        DisplayMetrics displayMetrics = this.activityRef.get().getResources().getDisplayMetrics();
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        decodeAndLoad(data, imageView, width, height, noPlaceholder);
    }

    public final void loadImageSized(String data, ImageView imageView, int width, int height)
    {
        decodeAndLoad(data, imageView, width, height, false);
    }

    private void decodeAndLoad(String data, ImageView imageView, int width, int height, boolean noPlaceholder)
    {
        // A null or empty key loads nothing and leaves the view unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (UiUtils.checkCondition((width > 0) && (height > 0), String.format("Unsafe to decode images with a height or width less than or equal to zero %dW x %dH", new Object[] { Integer.valueOf(width), Integer.valueOf(height) }))) {
            return;
        }
        DrawableHolder drawableHolder = null;
        if (this.cache != null) {
            drawableHolder = this.cache.get(data);
        }
        // On a hit, any task for a different URL on this view is cancelled so it cannot later
        // overwrite the cached image.
        if (drawableHolder != null)
        {
            cancelPotentialWork(data, imageView);
            displayCachedImage(imageView, drawableHolder);
        }
        else if (cancelPotentialWork(data, imageView))
        {
            if ((this.activityRef.get() == null) || (this.activityRef.get().getResources() == null)) {
                return;
            }
            // The drawable carrying the task is set on the view before the task executes, so
            // getAttachedImageView in the task finds the link.
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, width, height, data);
            Bitmap placeholder = this.loadingBitmap;
            boolean isGlideImageView = imageView instanceof ObservingImageView;
            if (noPlaceholder) {
                // Even with no placeholder, the AsyncDrawable still carries the task reference
                // that links the view to its task.
                placeholder = null;
            }
            AsyncDrawable drawable = new AsyncDrawable(this.activityRef.get().getResources(), placeholder, task);
            if (isGlideImageView)
            {
                ObservingImageView oldImageView = (ObservingImageView)imageView;
                oldImageView.clear();
            }
            imageView.setImageDrawable(drawable);
            // The executor is picked from the data string.
            task.executeOnExecutor(ThreadPools.getExecutor(data, false), new Void[0]);
        }
    }

    /**
     * Order of precedence: displayHandler first, then ObservingImageView, then a plain bitmap. In
     * the last case the bitmap stays null unless result.isPresent() holds, and null is still set on the
     * view.
     */
    protected void displayCachedImage(ImageView imageView, DrawableHolder holder)
    {
        if (this.displayHandler != null)
        {
            this.displayHandler.onDisplay(imageView, holder);
        }
        else if ((imageView instanceof ObservingImageView))
        {
            ((ObservingImageView)imageView).setObservableImage(new ObservableValue(holder));
        }
        else
        {
            Bitmap bitmap = null;
            com.google.common.base.Optional<Bitmap> result = ImageUtil.loadPrimaryBitmapResult(holder);
            if (result.isPresent()) {
                bitmap = result.get();
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes a scaled copy when both requested sizes are positive, otherwise the full resource.
     * On OutOfMemoryError, loadingBitmap keeps its previous value, and the error is logged and
     * counted.
     */
    public final void loadPlaceholderResource(int resId)
    {
        if ((this.activityRef.get() == null) || (this.activityRef.get().getResources() == null)) {
            return;
        }
        try
        {
            if ((this.reqHeight > 0) && (this.reqWidth > 0)) {
                this.loadingBitmap = ImageUtil.decodeSampledResource(this.activityRef.get().getResources(), resId, this.reqWidth, this.reqHeight);
            } else {
                this.loadingBitmap = BitmapFactory.decodeResource(this.activityRef.get().getResources(), resId);
            }
        }
        catch (OutOfMemoryError e)
        {
            if ((this.reqHeight > 0) && (this.reqWidth > 0)) {
                Logger.warn("Cannot load resource image with best scale", new Object[0]);
            } else {
                Logger.warn("Cannot load resource image without scale, maybe we should scale?", new Object[0]);
            }
            Alaskaki.getEventTracker().incrementOutOfMemory();
        }
    }

    /**
     * Does nothing when the activity is gone, so any existing cache stays in place.
     */
    public final void setCacheParams(ImageCache.Config cacheParams)
    {
        if (this.activityRef.get() != null) {
            this.cache = ImageCache.create(cacheParams, this.activityRef.get());
        }
    }

    public final void setImageCache(ImageCache cache)
    {
        this.cache = cache;
    }

    public final void setDataFetcher(UrlFetcher fetcher)
    {
        this.dataFetcher = fetcher;
    }

    /**
     * Unpausing wakes any blocked tasks so they can see exitTasksEarly and return without
     * decoding.
     */
    public final void setExitTasksEarly()
    {
        this.exitTasksEarly = true;

        unpauseWork();
    }

    public final ImageCache getImageCache()
    {
        return this.cache;
    }

    /**
     * Cancels whatever task the view's AsyncDrawable points to, interrupting it if it is running.
     */
    public static void cancelWork(ImageView imageView)
    {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns false only when the view already has a task for the same data; a task for other data
     * is cancelled and true is returned. TextUtils.equals treats two nulls as equal.
     */
    private static boolean cancelPotentialWork(String data, ImageView imageView)
    {
        boolean result = true;
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (TextUtils.equals(data, bitmapWorkerTask.url)) {
                result = false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return result;
    }

    /**
     * Returns null when the view is null, its drawable is not an AsyncDrawable, or the weakly held
     * task has been collected.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if ((drawable instanceof AsyncDrawable))
            {
                AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
                return (BitmapWorkerTask)asyncDrawable.bitmapWorkerTaskReference.get();
            }
        }
        return null;
    }

    /**
     * Same precedence as displayCachedImage, except that an ObservingImageView receives the holder
     * itself. A non-null bitmap drawable fades in from transparent over 200 ms when fadeIn is set.
     */
    protected void displayImage(ImageView imageView, DrawableHolder result)
    {
        if (this.displayHandler != null)
        {
            this.displayHandler.onDisplay(imageView, result);
        }
        else if ((imageView instanceof ObservingImageView))
        {
            ((ObservingImageView)imageView).setObservableImage(result);
        }
        else if ((this.fadeIn) && (result.getBitmapDrawable() != null))
        {
            Drawable[] layers = new Drawable[2];
            layers[0] = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            layers[1] = result.getBitmapDrawable();
            TransitionDrawable transitiondrawable = new TransitionDrawable(layers);
            imageView.setImageDrawable(transitiondrawable);
            transitiondrawable.startTransition(200);
        }
        else
        {
            Bitmap bitmap = null;
            com.google.common.base.Optional<Bitmap> resultBitmap = ImageUtil.loadPrimaryBitmapResult(result);
            if (resultBitmap.isPresent()) {
                bitmap = resultBitmap.get();
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs on a worker thread and may return null. An OutOfMemoryError thrown here leads to one
     * retry after the cache is cleared.
     */
    protected abstract DrawableHolder processBitmap(String data, int width, int height, ImageView.ScaleType scaleType);

    public final void unpauseWork()
    {
        synchronized (this.pauseLock)
        {
            // notifyAll wakes every task waiting in decodeImage's pause loop.
            this.paused = false;
            if (!this.paused) {
                this.pauseLock.notifyAll();
            }
        }
    }

    /**
     * Acts only when the given activity is the one held. It drops the weak reference and clears
     * the cache, after which load calls return early because no activity is available.
     */
    public final void clearActivity(Activity activity)
    {
        if (activity != null)
        {
            if (this.activityRef.get() == null) {
                return;
            }
            if (this.activityRef.get().equals(activity))
            {
                Logger.debug("Image Worker - removing reference");
                this.activityRef.clear();
            }
            else
            {
                return;
            }
            if (this.cache != null)
            {
                this.cache.clear();
                ImageCache imageCache = this.cache;
                // The cache keeps its own static reference to the activity; drop it as well
                if ((activity != null) && (ImageCache.activityRef.get() != null) && (ImageCache.activityRef.get().equals(activity)))
                {
                    ImageCache.activityRef.clear();
                    imageCache.clear();
                }
            }
        }
    }

    public final void flushCache()
    {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    public static abstract interface DisplayHandler
    {
        public abstract void onDisplay(ImageView imageView, DrawableHolder holder);
    }

    /**
     * Holds the task weakly, so the drawable does not keep a finished task alive.
     */
    private static final class AsyncDrawable
            extends BitmapDrawable
    {
        final WeakReference<ImageWorker.BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageWorker.BitmapWorkerTask bitmapWorkerTask)
        {
            super(res, bitmap);
            this.bitmapWorkerTaskReference = new WeakReference(bitmapWorkerTask);
        }
    }

    private final class BitmapWorkerTask
            extends AsyncTask<Void, Void, DrawableHolder>
    {
        private final WeakReference<ImageView> imageViewReference;
        private final int width;
        private final int height;
        private final String url;

        public BitmapWorkerTask(ImageView imageView, int width, int height, String url)
        {
            this.imageViewReference = new WeakReference(imageView);
            this.width = width;
            this.height = height;
            this.url = url;
        }

        protected final DrawableHolder doInBackground(Void... params)
        {
            return decodeImage();
        }

        /**
         * Waits while paused, then looks in the cache, which another task may have filled in the
         * meantime. It decodes on a miss, retrying once after clearing the cache if memory runs
         * out, and stores any result. Each step is skipped once the task is cancelled, the view is
         * reused or exitTasksEarly is set.
         */
        private DrawableHolder decodeImage()
        {
            Logger.debug("doInBackground - starting work ");
            synchronized (ImageWorker.this.pauseLock)
            {
                // The loop re-checks its condition after every wake-up. cancel(true) interrupts
                // the thread, which ends the wait with an InterruptedException, and isCancelled
                // then exits the loop.
                while ((ImageWorker.this.paused) && (!isCancelled())) {
                    try
                    {
                        ImageWorker.this.pauseLock.wait();
                    }
                    catch (InterruptedException ignored) {}
                }
            }
            DrawableHolder drawableHolder = null;
            if ((ImageWorker.this.cache != null) && (!isCancelled()) && (getAttachedImageView() != null) && (!ImageWorker.this.exitTasksEarly)) {
                drawableHolder = ImageWorker.this.cache.get(this.url);
            }
            // The view is captured once so the scale type passed to processBitmap comes from the
            // same view that was checked.
            ImageView view = getAttachedImageView();
            if ((drawableHolder == null) && (!isCancelled()) && (view != null) && (!ImageWorker.this.exitTasksEarly))
            {
                try
                {
                    drawableHolder = ImageWorker.this.processBitmap(this.url, this.width, this.height, view.getScaleType());
                }
                catch (OutOfMemoryError oom)
                {
                    Logger.error(oom, "Out of memory processing image", new Object[0]);
                    // Without a cache there is nothing to free, so no retry is made and the result
                    // stays null.
                    if (ImageWorker.this.cache != null)
                    {
                        ImageWorker.this.cache.clear();
                        try
                        {
                            drawableHolder = ImageWorker.this.processBitmap(this.url, this.width, this.height, view.getScaleType());
                        }
                        catch (OutOfMemoryError e)
                        {
                            Alaskaki.getEventTracker().incrementOutOfMemory();
                        }
                    }
                }
                if ((drawableHolder != null) && (ImageWorker.this.cache != null)) {
                    ImageWorker.this.cache.put(this.url, drawableHolder);
                }
            }
            Logger.debug("doInBackground - finished work ");
            return drawableHolder;
        }

        protected final void onPostExecute(DrawableHolder result)
        {
            // Nothing is shown for a null result, a cancelled task or an early exit, or when the
            // view has since been linked to another task.
            if ((result == null) || (isCancelled()) || (ImageWorker.this.exitTasksEarly)) {
                Logger.debug("onPostExecute cancel");
            }
            else
            {
                ImageView imageView = getAttachedImageView();
                if (imageView != null)
                {
                    Logger.debug("onPostExecute - setting bitmap ");
                    ImageWorker.this.displayImage(imageView, result);
                }
            }
        }

        protected final void onCancelled(DrawableHolder drawableHolder)
        {
            super.onCancelled(drawableHolder);
            synchronized (ImageWorker.this.pauseLock)
            {
                // Wakes every thread waiting on pauseLock, so cancelled tasks recheck isCancelled
                // and leave the wait loop.
                ImageWorker.this.pauseLock.notifyAll();
            }
        }

        private ImageView getAttachedImageView()
        {
            // Returns the view only while its drawable still points to this task, and null after
            // the view has been reused for another load or collected.
            ImageView imageView = this.imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);
            return this == bitmapWorkerTask ? imageView : null;
        }
    }
}
