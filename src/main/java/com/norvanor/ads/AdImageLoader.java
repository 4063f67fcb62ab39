/*
 * Loads ad images in the background and reports each outcome to a NetworkErrorListener, using the
 * cache, requested size, size limit and pause state inherited from ImageFetcher. loadImage checks
 * the size and the cache, then starts a LoadTask on the background executor. The task waits while
 * loading is paused, tries the cache, and otherwise calls processImage, whose LoadResult carries
 * the drawable, a saved file path, a status and an HTTP code. Remote images are fetched, written
 * to a temporary file under a clientads cache folder and decoded from it, while animated GIFs are
 * kept as animated drawables. processImage writes reqWidth and reqHeight, so running tasks share
 * that state.
 */
package com.norvanor.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.net.error.NetworkErrorListener;
import com.norvanor.net.error.NetworkErrorListener.ErrorType;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.ThreadPools;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class AdImageLoader extends ImageFetcher {
    final String logPrefix;

    public AdImageLoader(Activity activity, int width, int height) {
        super(activity, width, height);
        this.logPrefix = "Pre-load Ad image :";
    }

    /**
     * Empty paths return with no callback. A width or height of zero or less is reported as
     * CANCELED with code -1. A cache hit calls onError with the path, which is the same call a
     * LoadTask makes for a successful load. Otherwise a task starts only while the activity and
     * its resources still exist; if they are gone, the listener is never called.
     */
    public final void loadImage(String imagePath, NetworkErrorListener networkErrorListener) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // checkCondition returns true when the condition does not hold
        if (UiUtils.checkCondition(this.reqWidth > 0 && this.reqHeight > 0, String.format("%sUnsafe to decode images with a height or width less than or equal to zero %dW x %dH", new Object[]{this.logPrefix, Integer.valueOf(this.reqWidth), Integer.valueOf(this.reqHeight)}))) {
            networkErrorListener.onErrorDetail(imagePath, ErrorType.CANCELED, -1);
        } else {
            DrawableHolder cachedImage = null;
            if (this.cache != null) {
                cachedImage = this.cache.get(imagePath);
            }
            if (cachedImage != null) {
                Logger.debug("%sFound in cache the image with imagePath=%s", new Object[]{this.logPrefix, imagePath});
                networkErrorListener.onError(imagePath);
            } else if (this.activityRef.get() != null && this.activityRef.get().getResources() != null) {
                // The task captures the size at call time, and processImage writes it back into
                // reqWidth and reqHeight before decoding.
                new LoadTask(networkErrorListener, this.reqWidth, this.reqHeight, imagePath).executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Runs on the background thread. Paths with an http or https scheme are fetched as bytes, and
     * any other path is read as a local file. Failures set status and leave bitmap null.
     * Out-of-memory errors during fetch, save and remote decode are caught here, while the local
     * decode catches only IOException, so other errors reach loadInBackground.
     */
    private LoadResult processImage(String imagePath, int width, int height, ImageView.ScaleType scaleType) {
        Logger.debug("%sprocessImageAndGetResponseCode %s", new Object[]{this.logPrefix, imagePath});
        this.reqWidth = width;
        this.reqHeight = height;
        int length = 0;
        LoadResult loadResult = new LoadResult();
        Uri uri = Uri.parse(imagePath);
        // Scheme matching ignores case, so HTTPS counts as remote. A plain path has a null scheme,
        // matches neither string and is handled as local.
        boolean isRemote = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        byte[] bytes = null;
        if (isRemote) {
            // checkCondition returns true when dataFetcher is null, so this branch uses the
            // fetcher and the else branch falls back to URLConnection.
            if (!UiUtils.checkCondition(this.dataFetcher != null, this.logPrefix + "No HttpLoader set for this ImageFetcher")) {
                try {
                    Object[] response = this.dataFetcher.fetchWithStatus(new URL(imagePath));
                    // A null response from the fetcher ends the load as CANCELED, with no bytes
                    // read.
                    if (response == null) {
                        loadResult.status = ErrorType.CANCELED;
                        return loadResult;
                    }
                    // the optional second element carries the HTTP response code
                    if (response.length > 1 && (response[1] instanceof Integer)) {
                        loadResult.responseCode = (Integer) response[1];
                        // Codes -1 and 200 pass. For example, 404 returns status SERVER with
                        // responseCode 404 and no bitmap.
                        if (loadResult.responseCode != -1 && loadResult.responseCode != 200) {
                            loadResult.status = ErrorType.SERVER;
                            return loadResult;
                        }
                    }
                    bytes = (byte[]) response[0];
                    length = bytes.length;
                } catch (MalformedURLException e) {
                    Logger.error(e, this.logPrefix + "Image loading has Malformed URL ", new Object[0]);
                    loadResult.status = ErrorType.NO_CONNECTION;
                } catch (IOException e) {
                    Logger.error(e, this.logPrefix + "Image loading hit io exception", new Object[0]);
                    loadResult.status = ErrorType.NO_CONNECTION;
                } catch (IllegalStateException e) {
                    loadResult.status = ErrorType.CLIENT;
                    Logger.error(e, this.logPrefix + "HTTP headers issue hit, potential bad headers found ", new Object[0]);
                } catch (OutOfMemoryError e) {
                    handleOutOfMemory(e);
                    loadResult.status = ErrorType.OUT_OFF_MEMORY;
                }
            } else {
                // This fallback reads the whole body, passing the connection's content length to
                // readBytes as the size.
                BufferedInputStream bufferedInputStream = null;
                try {
                    Logger.warn("%sno http loader set, use URLConnection for loading %s ;", new Object[]{this.logPrefix, imagePath});
                    URLConnection openConnection = new URL(imagePath).openConnection();
                    length = openConnection.getContentLength();
                    bufferedInputStream = new BufferedInputStream(openConnection.getInputStream());
                    bytes = StreamUtils.readBytes(bufferedInputStream, length);
                } catch (MalformedURLException e) {
                    Logger.error(e, this.logPrefix + "Image loading has Malformed URL", new Object[0]);
                    loadResult.status = ErrorType.NO_CONNECTION;
                } catch (IOException e) {
                    Logger.error(e, this.logPrefix + "Image loading hit io exception", new Object[0]);
                    loadResult.status = ErrorType.NO_CONNECTION;
                } catch (IllegalStateException e) {
                    loadResult.status = ErrorType.CLIENT;
                    Logger.error(e, this.logPrefix + "HTTP headers issue hit, potential bad headers found ", new Object[0]);
                } catch (OutOfMemoryError e) {
                    handleOutOfMemory(e);
                    loadResult.status = ErrorType.OUT_OFF_MEMORY;
                } finally {
                    StreamUtils.closeQuietly(bufferedInputStream);
                }
            }
            // Animated GIFs no larger than maxImageBytes are kept whole as an animated drawable
            // and returned here, which skips the scaled decode. The bitmap is set before the save,
            // so a failed save leaves status WRITE or OUT_OFF_MEMORY with bitmap set and filePath
            // null, and the task still reports that as loaded. A larger GIF falls through to the
            // decode below.
            if (bytes != null && bytes.length <= this.maxImageBytes && ImageUtil.isAnimatedGif(bytes)) {
                loadResult.bitmap = new DrawableHolder(AnimatedStickerDrawable.fromBytes(bytes));
                try {
                    loadResult.filePath = saveToTempFile(bytes, uri);
                } catch (IOException e) {
                    loadResult.status = ErrorType.WRITE;
                    Logger.error(e, this.logPrefix + "Failed to save the clientAd image data in a temporary file", new Object[0]);
                } catch (OutOfMemoryError e) {
                    handleOutOfMemory(e);
                    loadResult.status = ErrorType.OUT_OFF_MEMORY;
                }
                return loadResult;
            }
        } else {
            // The Integer.MAX_VALUE check stops the int cast from wrapping. A 3 GB file is
            // 3221225472 bytes and would cast to -1073741824, which would pass the maxImageBytes
            // check. A missing file has length 0 and passes.
            File file = new File(imagePath);
            if (file.length() < Integer.MAX_VALUE && ((int) file.length()) <= this.maxImageBytes) {
                String path = uri.getPath();
                if (ImageUtil.isAnimatedGifFile(path)) {
                    loadResult.bitmap = new DrawableHolder(AnimatedStickerDrawable.fromString(path));
                    return loadResult;
                }
            }
        }
        DrawableHolder drawableHolder = null;
        if (isRemote) {
            // A failed fetch leaves bytes null, so the result has no bitmap and carries the fetch
            // status.
            if (bytes != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                File tempFile = null;
                FileOutputStream fileOutputStream = null;
                // inAdsFolder records whether the file went to the clientads folder, the only
                // place a file is kept after decoding. completed marks that the write and decode
                // finished without an exception, so the finally block deletes a partial file.
                boolean inAdsFolder = false;
                boolean completed = false;
                try {
                    File adCacheDir = getAdCacheDir();
                    if (adCacheDir == null) {
                        Logger.warn("%sNot able to create the ads subfolder. Using application cache dir.", new Object[]{this.logPrefix});
                        // With no clientads folder, the file goes to the application cache dir,
                        // and every outcome below deletes it.
                        tempFile = File.createTempFile("img" + uri.getLastPathSegment(), null, Alaskaki.getInstance().getCacheDir());
                    } else {
                        tempFile = File.createTempFile("img" + uri.getLastPathSegment(), null, adCacheDir);
                        inAdsFolder = true;
                    }
                    fileOutputStream = new FileOutputStream(tempFile);
                    StreamUtils.copy(byteArrayInputStream, fileOutputStream);
                    Bitmap bitmap = ImageUtil.loadScaledBitmap(tempFile.getAbsolutePath(), new Point(this.reqWidth, this.reqHeight), getImageCache());
                    if (bitmap != null && this.activityRef.get() != null && this.activityRef.get().getResources() != null) {
                        drawableHolder = new DrawableHolder(this.activityRef.get().getResources(), bitmap);
                    }
                    completed = true;
                } catch (IOException e) {
                    loadResult.status = ErrorType.IO;
                    Logger.error(e, this.logPrefix + "Not able to copy or to read from a temporary file in order to create images", new Object[0]);
                } catch (OutOfMemoryError e) {
                    loadResult.status = ErrorType.OUT_OFF_MEMORY;
                    handleOutOfMemory(e);
                } finally {
                    StreamUtils.closeQuietly(byteArrayInputStream);
                    StreamUtils.closeQuietly(fileOutputStream);
                    if (!completed && tempFile != null) {
                        tempFile.delete();
                    }
                }
                // On success the file is kept only in the clientads folder, and only with more
                // than 10485760 bytes free. For example, a decoded image with 8 MB free gets
                // status WRITE and no filePath but keeps its drawable, so it still counts as
                // loaded.
                if (completed) {
                    if (drawableHolder != null) {
                        // keep the file only with at least 10 MB of free space left
                        if (tempFile.getFreeSpace() > 10485760L) {
                            if (inAdsFolder) {
                                loadResult.filePath = tempFile.getAbsolutePath();
                            } else {
                                tempFile.delete();
                            }
                        } else {
                            Logger.warn("%sNot enough space to save the image data in a file.", new Object[]{this.logPrefix});
                            loadResult.status = ErrorType.WRITE;
                            tempFile.delete();
                        }
                    } else {
                        tempFile.delete();
                    }
                }
            }
        } else {
            // Local files are decoded with the given scale type and allowLowMemory. An
            // out-of-memory error here is not caught and goes to the retry in loadInBackground.
            try {
                Bitmap bitmap = ImageUtil.loadOrientedBitmap(uri.getPath(), new Point(this.reqWidth, this.reqHeight), getImageCache(), this.allowLowMemory, scaleType);
                if (bitmap != null && this.activityRef.get() != null && this.activityRef.get().getResources() != null) {
                    drawableHolder = new DrawableHolder(this.activityRef.get().getResources(), bitmap);
                }
            } catch (IOException e) {
                loadResult.status = ErrorType.IO;
                Logger.error(e, this.logPrefix + "Not able to read from file in order to create images", new Object[0]);
            }
        }
        loadResult.bitmap = drawableHolder;
        return loadResult;
    }

    /**
     * Returns the absolute path of the written copy, or null when bytes is null. If getAdCacheDir
     * returns null, File.createTempFile uses the default temporary directory.
     */
    private String saveToTempFile(byte[] bytes, Uri uri) throws IOException, OutOfMemoryError {
        FileOutputStream fileOutputStream = null;
        String path = null;
        if (bytes != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            try {
                File tempFile = File.createTempFile("img" + uri.getLastPathSegment(), null, getAdCacheDir());
                // Free space minus the data size must reach 10 MB. For example, 12 MB free and 1 MB
                // of data pass, while 10 MB free and 1 MB fail.
                if (tempFile.getFreeSpace() - ((long) bytes.length) < 10485760L) {
                    // The empty temp file is removed before the IOException, which processImage
                    // turns into status WRITE.
                    tempFile.delete();
                    throw new IOException("Not enough space to save the image data");
                }
                Logger.debug("%sSave in temp file %s", new Object[]{this.logPrefix, tempFile.getPath()});
                FileOutputStream tempFileStream = new FileOutputStream(tempFile);
                // The stream is handed to fileOutputStream in finally, so the outer finally closes
                // it even when the copy throws.
                try {
                    StreamUtils.copy(byteArrayInputStream, tempFileStream);
                    path = tempFile.getAbsolutePath();
                    fileOutputStream = tempFileStream;
                } finally {
                    fileOutputStream = tempFileStream;
                }
            } finally {
                StreamUtils.closeQuietly(byteArrayInputStream);
                StreamUtils.closeQuietly(fileOutputStream);
            }
        }
        return path;
    }

    /**
     * Tries the clientads folder under the external cache first, creating it if needed, then the
     * same folder under the internal cache. Returns null when neither exists as a directory or can
     * be created. For example, if the external path exists as a plain file, usable stays false and
     * the internal folder is tried.
     */
    private static File getAdCacheDir() {
        File cacheDir;
        File externalCacheDir = Alaskaki.getInstance().getExternalCacheDir();
        String adsSubfolderName = getAdsSubfolderName();
        boolean usable = false;
        if (externalCacheDir != null) {
            // Adding the separator-led name to the directory's string gives a path ending in
            // /clientads.
            cacheDir = new File(Alaskaki.getInstance().getExternalCacheDir() + adsSubfolderName);
            if (!cacheDir.exists()) {
                usable = cacheDir.mkdir();
            } else if (cacheDir.isDirectory()) {
                usable = true;
            }
        } else {
            Logger.debug("Not able to create an external cache dir for  %s", new Object[]{adsSubfolderName});
            cacheDir = null;
        }
        if (!usable) {
            cacheDir = new File(Alaskaki.getInstance().getCacheDir() + adsSubfolderName);
            if (!cacheDir.exists()) {
                usable = cacheDir.mkdir();
            } else if (cacheDir.isDirectory()) {
                usable = true;
            }
        }
        if (usable) {
            return cacheDir;
        }
        return null;
    }

    /**
     * Returns the separator followed by clientads, for example /clientads on Android, ready to add
     * to a directory path.
     */
    static String getAdsSubfolderName() {
        return String.format("%s%s", new Object[]{File.separator, "clientads"});
    }

    /**
     * Deletes everything inside file, depth first, but not file itself, and returns false if any
     * entry could not be deleted. If file is not a directory or cannot be listed, listFiles gives
     * null and true is returned with nothing deleted. Each subdirectory is emptied before its own
     * delete is tried.
     */
    static boolean deleteRecursively(File file) {
        boolean allDeleted = true;
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    allDeleted &= deleteRecursively(child);
                }
                if (child.delete()) {
                    Logger.debug("Deleted file  " + child);
                } else {
                    Logger.warn("Failed to delete " + child);
                    allDeleted = false;
                }
            }
        }
        return allDeleted;
    }

    /**
     * Counts the error with the event tracker and logs it; the caller sets status OUT_OFF_MEMORY.
     */
    private void handleOutOfMemory(OutOfMemoryError outOfMemoryError) {
        Alaskaki.getEventTracker().incrementOutOfMemory();
        Logger.error(outOfMemoryError, this.logPrefix + "Image loading hit oom exception", new Object[0]);
    }

    /**
     * Background task for one loadImage call. It holds the listener through a WeakReference, so a
     * pending load does not keep the listener reachable. Once the listener is gone, the task skips
     * work and only logs. onPostExecute and onCancelled report on the UI thread.
     */
    private final class LoadTask extends AsyncTask {
        private final WeakReference<NetworkErrorListener> listenerRef;
        private final int width;
        private final int height;
        private final String imagePath;

        public LoadTask(NetworkErrorListener networkErrorListener, int width, int height, String imagePath) {
            this.listenerRef = new WeakReference<>(networkErrorListener);
            this.width = width;
            this.height = height;
            this.imagePath = imagePath;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadInBackground();
        }

        /**
         * Wakes every thread waiting on pauseLock, then reports CANCELED with code 0 if the
         * listener is still reachable, and clears the result's bitmap.
         */
        @Override
        protected final void onCancelled(Object result) {
            LoadResult loadResult = (LoadResult) result;
            super.onCancelled(loadResult);
            Logger.debug("%sCancel loading %s", new Object[]{AdImageLoader.this.logPrefix, this.imagePath});
            synchronized (AdImageLoader.this.pauseLock) {
                AdImageLoader.this.pauseLock.notifyAll();
            }
            NetworkErrorListener networkErrorListener = this.listenerRef.get();
            if (networkErrorListener == null) {
                Logger.debug("%sUser left context or adImageLoaderListener is not set.", new Object[]{AdImageLoader.this.logPrefix});
            } else {
                networkErrorListener.onErrorDetail(this.imagePath, ErrorType.CANCELED, 0);
            }
            loadResult.bitmap = null;
        }

        /**
         * Checks run in order. A missing listener only logs. Cancellation, exitTasksEarly or a
         * null result report CANCELED with code 0. A result without a bitmap reports its status
         * and responseCode, such as SERVER with 404, or UNKNOWN with -1 when nothing set them. A
         * loaded result calls onError with filePath, which is null when no file was kept.
         */
        @Override
        protected final void onPostExecute(Object resultObject) {
            LoadResult result = (LoadResult) resultObject;
            NetworkErrorListener networkErrorListener = this.listenerRef.get();
            if (networkErrorListener == null) {
                Logger.debug("%sUser left context or adImageLoaderListener is not set. ", new Object[]{AdImageLoader.this.logPrefix});
            } else if (isCancelled() || AdImageLoader.this.exitTasksEarly) {
                networkErrorListener.onErrorDetail(this.imagePath, ErrorType.CANCELED, 0);
                Logger.debug("%sonPostExecute cancel", new Object[]{AdImageLoader.this.logPrefix});
            } else if (result == null) {
                networkErrorListener.onErrorDetail(this.imagePath, ErrorType.CANCELED, 0);
            } else if (result.bitmap == null) {
                networkErrorListener.onErrorDetail(this.imagePath, result.status, result.responseCode);
            } else {
                networkErrorListener.onError(result.filePath);
            }
        }

        /**
         * Blocks while the loader is paused, then looks in the cache, then calls processImage if
         * nothing was found and the task is still wanted. An out-of-memory error from processImage
         * clears the cache and retries once. Without a cache there is no retry, and the result
         * keeps status UNKNOWN with no bitmap.
         */
        private LoadResult loadInBackground() {
            Logger.debug("%sdoInBackground - starting work", new Object[]{AdImageLoader.this.logPrefix});
            LoadResult loadResult = new LoadResult();
            synchronized (AdImageLoader.this.pauseLock) {
                // The loop checks paused again after each wake-up or interrupt, and the interrupt
                // is swallowed. Cancellation ends the wait only once a notifyAll wakes the thread.
                while (AdImageLoader.this.paused && !isCancelled()) {
                    try {
                        AdImageLoader.this.pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The cache is read only while the task is still wanted. filePath is set to imagePath
            // even when the cache has no entry, in which case bitmap stays null and processImage
            // runs below.
            if (!(AdImageLoader.this.cache == null || isCancelled() || this.listenerRef.get() == null || AdImageLoader.this.exitTasksEarly)) {
                Logger.debug("%sdoInBackground - image found in cache", new Object[]{AdImageLoader.this.logPrefix});
                loadResult.bitmap = AdImageLoader.this.cache.get(this.imagePath);
                loadResult.filePath = this.imagePath;
            }
            NetworkErrorListener networkErrorListener = this.listenerRef.get();
            if (loadResult.bitmap == null && !isCancelled() && networkErrorListener != null && !AdImageLoader.this.exitTasksEarly) {
                try {
                    Logger.debug("%sdoInBackground - process image %s", new Object[]{AdImageLoader.this.logPrefix, this.imagePath});
                    loadResult = AdImageLoader.this.processImage(this.imagePath, this.width, this.height, ImageView.ScaleType.FIT_CENTER);
                } catch (OutOfMemoryError e2) {
                    Logger.error(e2, AdImageLoader.this.logPrefix + "Out of memory processing image", new Object[0]);
                    // free the cache and try once more
                    if (AdImageLoader.this.cache != null) {
                        AdImageLoader.this.cache.clear();
                        try {
                            loadResult = AdImageLoader.this.processImage(this.imagePath, this.width, this.height, ImageView.ScaleType.FIT_CENTER);
                        } catch (OutOfMemoryError e3) {
                            Alaskaki.getEventTracker().incrementOutOfMemoryAds();
                            loadResult.status = ErrorType.OUT_OFF_MEMORY;
                        }
                    }
                }
                // A loaded drawable is cached under the saved file path when there is one,
                // otherwise under imagePath. A GIF saved to the clientads folder is therefore
                // cached under its temp file path.
                if (!(loadResult.bitmap == null || AdImageLoader.this.cache == null)) {
                    Logger.debug("%sdoInBackground - add image to cache %s", new Object[]{AdImageLoader.this.logPrefix, this.imagePath});
                    String cacheKey = this.imagePath;
                    if (loadResult.filePath != null) {
                        cacheKey = loadResult.filePath;
                    }
                    AdImageLoader.this.cache.put(cacheKey, loadResult.bitmap);
                }
            }
            Logger.debug("%sdoInBackground - finished work ", new Object[]{AdImageLoader.this.logPrefix});
            return loadResult;
        }
    }

    /**
     * Outcome of one load. The defaults mean nothing was set: no drawable, no file, responseCode
     * -1 and status UNKNOWN. status can be non-default while bitmap is set, as after a failed
     * save, and the listener then sees a successful load.
     */
    final class LoadResult {
        public DrawableHolder bitmap;
        public String filePath;
        public int responseCode = -1;
        public ErrorType status = ErrorType.UNKNOWN;

        public LoadResult() {
        }
    }
}
