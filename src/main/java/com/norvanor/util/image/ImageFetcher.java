/*
 * Turns an http/https URL or a local path into a DrawableHolder. processBitmap stores the
 * requested size in reqWidth/reqHeight and then calls decodeImage, which reads those fields.
 * Animated GIFs within maxImageBytes become AnimatedStickerDrawable objects. Other remote data is
 * written to a temporary cache file, decoded scaled from there, and the file is then deleted.
 * Other local files are decoded by ImageUtil.loadOrientedBitmap. The static decodeBitmapOptions
 * decodes a file in two passes: a bounds pass, then a sampled decode that prefers the EXIF
 * thumbnail and falls back to the full file.
 */
package com.norvanor.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.net.Uri;
import android.widget.ImageView.ScaleType;

import com.norvanor.Alaskaki;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageFetcher extends ImageWorker {
    /**
     * 512 KiB. It only gates the animated-GIF path; larger data, remote or local, falls through to
     * the still-bitmap decode.
     */
    protected int maxImageBytes = 524288;
    // Passed on as allowInBitmap when a local file is decoded; no caller sets it.
    protected boolean allowLowMemory;

    public ImageFetcher(Activity activity, int maxImageSize) {
        super(activity);
        setTargetSize(maxImageSize, maxImageSize);
    }

    public ImageFetcher(Activity activity, int width, int height) {
        super(activity);
        setTargetSize(width, height);
    }

    /**
     * The -1 size is a placeholder; processBitmap overwrites both fields before each decode.
     */
    public ImageFetcher(Activity activity, DisplayHandler displayHandler) {
        super(activity);
        setTargetSize(-1, -1);
        this.displayHandler = displayHandler;
    }

    public final void setListener(DisplayHandler listener) {
        this.displayHandler = listener;
    }

    public final boolean hasListener() {
        return this.displayHandler != null;
    }

    /**
     * Within this class, processBitmap overwrites both values before every decodeImage call.
     */
    public final void setTargetSize(int width, int height) {
        this.reqWidth = width;
        this.reqHeight = height;
    }

    /**
     * Returns null when fetching or decoding fails, when the activity or its resources are gone,
     * or when remote data could not be read. Every exception listed is logged and swallowed rather
     * than rethrown.
     */
    private DrawableHolder decodeImage(String imagePath, ScaleType scaleType) {
        DrawableHolder drawableHolder = null;
        boolean remote = false;
        int maxImageSize = 0;
        Uri parsedUri = Uri.parse(imagePath);
        byte[] imageData;
        // The scheme is matched case-insensitively. A plain path such as /sdcard/a.jpg has a null
        // scheme, fails both tests and is handled as a local file.
        if ("http".equalsIgnoreCase(parsedUri.getScheme()) || "https".equalsIgnoreCase(parsedUri.getScheme())) {
            remote = true;
        }
        if (remote) {
            // Without an HttpLoader the image is fetched over a plain URLConnection
            if (UiUtils.checkCondition(this.dataFetcher != null, "No HttpLoader set for this ImageFetcher")) {
                BufferedInputStream bufferedInputStream = null;
                try {
                    URLConnection urlConnection = new URL(imagePath).openConnection();
                    // getContentLength returns -1 when the server sends no length. That value is
                    // passed to readBytes; the size check further down uses the bytes actually read.
                    maxImageSize = urlConnection.getContentLength();
                    bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // The content length is passed as the expected size; bytes left null by a
                    // failed read skip the decode phase below.
                    imageData = StreamUtils.readBytes(bufferedInputStream, maxImageSize);
                } catch (MalformedURLException e) {
                    Logger.error(e, "Image loading has Malformed URL ", new Object[0]);
                    imageData = null;
                } catch (IOException e) {
                    Logger.error(e, "Image loading hit io exception", new Object[0]);
                    imageData = null;
                } catch (IllegalStateException e) {
                    Logger.error(e, "HTTP headers issue hit, potential bad headers found ", new Object[0]);
                    imageData = null;
                } catch (OutOfMemoryError e) {
                    Alaskaki.getEventTracker().incrementOutOfMemory();
                    Logger.error(e, "Image loading hit OOM exception", new Object[0]);
                    imageData = null;
                } finally {
                    StreamUtils.closeQuietly(bufferedInputStream);
                }
            } else {
                // Each catch leaves imageData null, so the remote decode phase below is skipped
                // and null is returned.
                imageData = null;
                try {
                    imageData = this.dataFetcher.fetchBytes(new URL(imagePath));
                    maxImageSize = imageData.length;
                } catch (MalformedURLException e) {
                    Logger.error(e, "Image loading has Malformed URL ", new Object[0]);
                } catch (IOException e) {
                    Logger.error(e, "Image loading hit io exception", new Object[0]);
                } catch (IllegalStateException e) {
                    Logger.error(e, "HTTP headers issue hit, potential bad headers found ", new Object[0]);
                } catch (OutOfMemoryError e) {
                    Logger.error(e, "HTTP loading hit OOM", new Object[0]);
                    Alaskaki.getEventTracker().incrementOutOfMemory();
                }
            }
            // For example, a 600,000-byte animated GIF exceeds 524,288 and is decoded as an
            // ordinary bitmap instead.
            if (imageData != null && imageData.length <= this.maxImageBytes && ImageUtil.isAnimatedGif(imageData)) {
                return new DrawableHolder(AnimatedStickerDrawable.fromBytes(imageData));
            }
        } else {
            File localFile = new File(imagePath);
            // The first test keeps the int cast from wrapping: a length above Integer.MAX_VALUE
            // would cast to a negative value and would otherwise pass the size limit.
            if (localFile.length() < Integer.MAX_VALUE && (int) localFile.length() <= this.maxImageBytes) {
                String localPath = parsedUri.getPath();
                if (ImageUtil.isAnimatedGifFile(localPath)) {
                    return new DrawableHolder(AnimatedStickerDrawable.fromString(localPath));
                }
            }
            imageData = null;
        }
        // Second phase: for a remote image, decode the bytes fetched above; for a local image,
        // decode straight from the URI path.
        if (remote) {
            if (imageData != null) {
                // Downloaded data is written to a temporary cache file and decoded scaled from there
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageData);
                File cacheFile = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The "img" prefix meets the three-character minimum of createTempFile. A null
                    // last segment concatenates as "imgnull". The null suffix gives ".tmp".
                    cacheFile = File.createTempFile("img" + parsedUri.getLastPathSegment(), null, Alaskaki.getInstance().getCacheDir());
                    fileOutputStream = new FileOutputStream(cacheFile);
                    StreamUtils.copy(byteArrayInputStream, fileOutputStream);
                    Bitmap bitmap = ImageUtil.loadScaledBitmap(cacheFile.getAbsolutePath(), new Point(this.reqWidth, this.reqHeight), getImageCache());
                    // The holder stays null, and null is returned, when the bitmap failed or the
                    // activity or its resources are no longer available.
                    if (!(bitmap == null || this.activityRef.get() == null || this.activityRef.get().getResources() == null)) {
                        drawableHolder = new DrawableHolder(this.activityRef.get().getResources(), bitmap);
                    }
                } catch (IOException e) {
                    Logger.error(e, "Failed loading image: %s by IOE", new Object[]{parsedUri.toString()});
                } catch (OutOfMemoryError e) {
                    Logger.error(e, "Failed loading image: %s by OOM", new Object[]{parsedUri.toString()});
                    Alaskaki.getEventTracker().incrementOutOfMemory();
                } finally {
                    StreamUtils.closeQuietly(byteArrayInputStream);
                    StreamUtils.closeQuietly(fileOutputStream);
                    // Deleting in finally removes the temporary copy whether decoding succeeded or
                    // threw.
                    if (cacheFile != null) {
                        cacheFile.delete();
                    }
                }
                return drawableHolder;
            }
        } else {
            try {
                // allowLowMemory is passed on as-is. An IOException is logged and leaves
                // drawableHolder null.
                Bitmap bitmap = ImageUtil.loadOrientedBitmap(parsedUri.getPath(), new Point(this.reqWidth, this.reqHeight), getImageCache(), this.allowLowMemory, scaleType);
                if (!(bitmap == null || this.activityRef.get() == null || this.activityRef.get().getResources() == null)) {
                    drawableHolder = new DrawableHolder(this.activityRef.get().getResources(), bitmap);
                }
            } catch (IOException e20) {
                Logger.error(e20);
            }
        }
        return drawableHolder;
    }

    /**
     * ImageWorker hook: the requested size becomes instance state before decoding, because
     * decodeImage reads it from the fields, not from parameters.
     */
    @Override
    protected DrawableHolder processBitmap(String data, int reqWidth, int reqHeight, ScaleType scaleType) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        return decodeImage(data, scaleType);
    }

    /**
     * Convenience form: no image cache, bitmap reuse allowed, EXIF thumbnail preferred,
     * center-crop sizing.
     */
    public static Bitmap decodeBitmap(String filePath, int reqWidth, int reqHeight) {
        return decodeBitmapOptions(filePath, reqWidth, reqHeight, null, true, true, ScaleType.CENTER_CROP);
    }

    /**
     * Returns null for a null or blank path, for an OutOfMemoryError in the bounds pass, and for
     * any exception or OutOfMemoryError during the real decode.
     */
    public static Bitmap decodeBitmapOptions(String filePath, int reqWidth, int reqHeight, ImageCache cache, boolean allowInBitmap, boolean getThumbnail, ScaleType scaleType) {
        if (filePath == null || StringUtils.isBlank(filePath)) {
            return null;
        }
        FileInputStream fileInputStream = null;
        byte[] thumbData = null;
        Options options = new Options();
        if (getThumbnail) {
            thumbData = getThumbnailBytes(filePath);
        }
        boolean hasThumbnailData = false;
        // An empty thumbnail array counts as no thumbnail, so the full file is used.
        if (thumbData != null && thumbData.length > 0) {
            hasThumbnailData = true;
        }
        // First pass only reads the image bounds
        options.inJustDecodeBounds = true;
        try {
            if (hasThumbnailData) {
                BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, options);
            } else {
                try {
                    fileInputStream = new FileInputStream(filePath);
                    BitmapFactory.decodeStream(fileInputStream, null, options);
                } catch (Exception e) {
                    Logger.warn("Failed to fetch bitmap", e);
                } finally {
                    StreamUtils.closeQuietly(fileInputStream);
                }
            }
        } catch (OutOfMemoryError oom) {
            Logger.error("ImageFetcher failed out of memory", oom);
            return null;
        }
        options.inJustDecodeBounds = false;
        int finalSampleSize = 1;
        if (hasThumbnailData) {
            finalSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, scaleType);
        }
        // With a thumbnail, this equals finalSampleSize (same bounds) and is recomputed from the
        // file's own bounds if the thumbnail decode fails. Without one, it comes from the file
        // bounds.
        int sampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, scaleType);
        Bitmap bitmap = null;
        try {
            if (hasThumbnailData) {
                options.inSampleSize = finalSampleSize;
                if (allowInBitmap) {
                    // Bitmap reuse is skipped for GIFs. The MIME type is the one left in options
                    // by the bounds pass.
                    if (UiUtils.isHoneycombOrLater() && !options.outMimeType.equals("image/gif")) {
                        ImageUtil.setInBitmap(options, cache);
                    }
                }
                if (ImageUtil.isLowQualityEnabled()) {
                    options = ImageUtil.applyLowQualityOptions(options);
                }
                bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, options);
                // If the decoder did not draw into the reusable bitmap from the cache, including
                // when it returned null, that candidate is recycled. Clearing the field keeps the
                // fallback decode below from being handed a recycled bitmap.
                if (!(options.inBitmap == null || bitmap == options.inBitmap)) {
                    options.inBitmap.recycle();
                    options.inBitmap = null;
                }
            }
            // Fall back to the full file when there is no decoded thumbnail
            if (bitmap == null) {
                // Reached when the thumbnail existed but decoded to null.
                if (hasThumbnailData) {
                    // The thumbnail bounds do not describe the full image, so they are read again
                    Options boundsOptions = new Options();
                    boundsOptions.inJustDecodeBounds = true;
                    fileInputStream = new FileInputStream(filePath);
                    BitmapFactory.decodeStream(fileInputStream, null, boundsOptions);
                    StreamUtils.closeQuietly(fileInputStream);
                    sampleSize = calculateSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, reqWidth, reqHeight, scaleType);
                }
                fileInputStream = new FileInputStream(filePath);
                // options still holds the outMimeType from the earlier bounds pass; only the
                // sample size is replaced here.
                options.inSampleSize = sampleSize;
                if (allowInBitmap) {
                    if (UiUtils.isHoneycombOrLater() && !options.outMimeType.equals("image/gif")) {
                        ImageUtil.setInBitmap(options, cache);
                    }
                }
                if (ImageUtil.isLowQualityEnabled()) {
                    options = ImageUtil.applyLowQualityOptions(options);
                }
                bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                if (!(options.inBitmap == null || bitmap == options.inBitmap)) {
                    options.inBitmap.recycle();
                    options.inBitmap = null;
                }
            }
        } catch (Exception e) {
            Logger.warn("Failed to fetch bitmap", e);
            bitmap = null;
        } catch (OutOfMemoryError oom) {
            Logger.error("Unable to fetch bitmap", oom);
            bitmap = null;
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return bitmap;
    }

    /**
     * Returns null when the file has no EXIF thumbnail or its metadata cannot be read.
     */
    private static byte[] getThumbnailBytes(String filePath) {
        byte[] thumbData = null;
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(filePath);
            if (exif.hasThumbnail()) {
                thumbData = exif.getThumbnail();
            }
        } catch (IOException e) {
            // unreadable metadata: no thumbnail is used
        }
        return thumbData;
    }

    /**
     * Chooses the sample size from whichever side bounds the target. Example with req 500x500 and
     * raw 4000x3000: CENTER_CROP compares 2,000,000 with 1,500,000, takes the height and gives
     * round(3000/500) = 6. Any other scale type takes the width and gives round(4000/500) = 8, so
     * the whole image fits.
     */
    private static int calculateSampleSize(int rawDimensionX, int rawDimensionY, int reqWidth, int reqHeight, ScaleType scaleType) {
        int finalSampleSize = 1;
        int maxDimensionSize = ImageUtil.getMaxImageDimension(Alaskaki.getInstance());
        // Non-positive or oversized requests become the device maximum, so an unset size decodes
        // at most at that bound.
        if (reqWidth <= 0 || reqWidth > maxDimensionSize) {
            reqWidth = maxDimensionSize;
        }
        if (reqHeight <= 0 || reqHeight > maxDimensionSize) {
            reqHeight = maxDimensionSize;
        }
        if ((scaleType != ScaleType.CENTER_CROP || rawDimensionX * reqHeight <= reqWidth * rawDimensionY) && (scaleType == ScaleType.CENTER_CROP || rawDimensionX * reqHeight >= reqWidth * rawDimensionY)) {
            finalSampleSize = Math.round(((float) rawDimensionX) / ((float) reqWidth));
        } else {
            finalSampleSize = Math.round(((float) rawDimensionY) / ((float) reqHeight));
        }
        // Rounding gives 0 when the raw side is well under the request, e.g. 100/500 = 0.2, so the
        // sample is clamped to 1.
        if (finalSampleSize <= 0) {
            finalSampleSize = 1;
        }
        // The sampled image must still fit the maximum dimension
        if (rawDimensionX / finalSampleSize > maxDimensionSize || rawDimensionY / finalSampleSize > maxDimensionSize) {
            // Example with max 2048, raw 5000x1000, req 2000x2000, CENTER_CROP: the first pass
            // gives round(1000/2000) = 1, but 5000 exceeds 2048. The longer side then gives
            // round(5000/2000) = 3, and 5000/3 = 1666 fits.
            if (rawDimensionX > rawDimensionY) {
                finalSampleSize = Math.round(((float) rawDimensionX) / ((float) reqWidth));
            } else {
                finalSampleSize = Math.round(((float) rawDimensionY) / ((float) reqHeight));
            }
            if (finalSampleSize <= 0) {
                finalSampleSize = 1;
            }
        }
        return finalSampleSize;
    }
}
