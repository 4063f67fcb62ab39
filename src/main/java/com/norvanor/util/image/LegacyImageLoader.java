package com.norvanor.util.image;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.FileUtils;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public final class LegacyImageLoader extends ImageFetcher {
    /**
     * When false, decodeBitmap keeps a sample size of 1 and decodes at full resolution.
     */
    public boolean sampleEnabled = true;
    /**
     * With this set, decoded pictures are cut to a circle before they are cached and shown.
     */
    public boolean circleCrop = false;

    public LegacyImageLoader(Activity activity, int size) {
        super(activity, size, size);
    }

    @Override
    protected final DrawableHolder processBitmap(String rawData, int reqWidth, int reqHeight, ImageView.ScaleType scale) {
        DrawableHolder bm = null;
        int w = reqWidth;
        int h = reqHeight;
        // A non-positive requested width or height makes both fall back to the loader's own size.
        if (w <= 0 || h <= 0) {
            w = this.reqWidth;
            h = this.reqHeight;
        }
        if (w > 0 && h > 0) {
            InputStream input = null;
            try {
                // Local files are read directly and return here; the connection below serves only
                // other URLs.
                if (rawData.startsWith("file://")) {
                    rawData = new URL(rawData).toURI().getPath();
                    byte[] bytes = FileUtils.readFileBytes(rawData);
                    if (ImageUtil.isAnimatedGif(bytes)) {
                        bm = new DrawableHolder(AnimatedStickerDrawable.fromBytes(bytes));
                    } else if (this.activityRef.get() != null && this.activityRef.get().getResources() != null) {
                        bm = new DrawableHolder(this.activityRef.get().getResources(), shape(decodeBitmap(bytes, w, h, getImageCache(), this.memoryCacheEnabled, this.sampleEnabled)));
                    }
                    return bm;
                }
                URL url = new URL(rawData);
                URLConnection c = url.openConnection();
                input = c.getInputStream();
                byte[] bytes = StreamUtils.readBytes(input, c.getContentLength());
                if (ImageUtil.isAnimatedGif(bytes)) {
                    bm = new DrawableHolder(AnimatedStickerDrawable.fromBytes(bytes));
                } else if (this.activityRef.get() != null && this.activityRef.get().getResources() != null) {
                    bm = new DrawableHolder(this.activityRef.get().getResources(), shape(decodeBitmap(bytes, w, h, getImageCache(), this.memoryCacheEnabled, this.sampleEnabled)));
                }
            } catch (OutOfMemoryError e) {
                Logger.error(e, "Couldn't process path %s, out of memory", new Object[]{rawData});
                Alaskaki.getEventTracker().incrementOutOfMemory();
                ImageCache imageCache = getImageCache();
                if (imageCache != null) {
                    imageCache.clear();
                }
            } catch (Exception e2) {
                Logger.error(e2, "Couldn't process path %s", new Object[]{rawData});
            } finally {
                StreamUtils.closeQuietly(input);
            }
        }
        return bm;
    }

    /**
     * Cuts the bitmap to a circle only when circleCrop is set; a null bitmap passes through.
     */
    private Bitmap shape(Bitmap bitmap) {
        return this.circleCrop && bitmap != null
                ? ImageUtil.getCircularBitmapFromDrawable(new BitmapDrawable(this.activityRef.get().getResources(), bitmap)) : bitmap;
    }

    @Override
    protected final void displayImage(ImageView imageView, DrawableHolder result) {
        if (result != null) {
            super.displayImage(imageView, result);
        } else {
            return;
        }
        if (imageView instanceof ObservingImageView) {
            ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0.0f, 1.0f}).setDuration(150).start();
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions and type, which set the sample
     * size and bitmap reuse, and the second decodes the pixels.
     */
    public static Bitmap decodeBitmap(byte[] bm, int width, int height, ImageCache imageCache, boolean memoryCacheEnabled, boolean sampleEnabled) throws IOException, OutOfMemoryError {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bm, 0, bm.length, options);
        options.inSampleSize = 1;
        if (sampleEnabled) {
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, height);
        }
        // A cached bitmap is offered for reuse only with the memory cache on, on Honeycomb or
        // later, and never for GIFs.
        if (memoryCacheEnabled && UiUtils.isHoneycombOrLater() && !options.outMimeType.equals("image/gif")) {
            ImageUtil.setInBitmap(options, imageCache);
        }
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        // JPEGs carry no alpha, so they decode as RGB_565 with dithering, half the memory of the
        // default ARGB_8888.
        if (!(StringUtils.isEmpty(options.outMimeType) || !options.outMimeType.equals("image/jpeg"))) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
        }
        if (ImageUtil.isLowQualityEnabled()) {
            options = ImageUtil.applyLowQualityOptions(options);
        }
        Bitmap bmp = null;
        try {
            // On an out-of-memory error the cache is cleared and the decode retried once; any
            // result still null then reaches the retry in the finally block.
            bmp = BitmapFactory.decodeByteArray(bm, 0, bm.length, options);
        } catch (OutOfMemoryError e) {
            Logger.logJson(e);
            Alaskaki.getEventTracker().incrementOutOfMemory();
            if (imageCache != null) {
                imageCache.clear();
                bmp = BitmapFactory.decodeByteArray(bm, 0, bm.length, options);
            }
        } catch (Exception e2) {
            Logger.logJson(e2);
        } finally {
            // Fall back to a decode without a reused bitmap
            if (bmp == null) {
                options.inBitmap = null;
                bmp = BitmapFactory.decodeByteArray(bm, 0, bm.length, options);
            }
        }
        return bmp;
    }

    @Override
    public final void loadImage(String imageValue, ImageView imageView) {
        // Both configured sizes must be positive for the sized load; otherwise the superclass
        // decides the size.
        if (this.reqHeight <= 0 || this.reqWidth <= 0) {
            super.loadImage(imageValue, imageView);
        } else {
            super.loadImageSized(imageValue, imageView, this.reqWidth, this.reqHeight);
        }
    }

    /**
     * First doubles the factor until both sides fit the maximum image dimension, then, if the
     * image exceeds the request, keeps doubling while both halved sides still exceed it. Suppose
     * the maximum were 2048: 4000x3000 for 200x200 gives 2 after the first loop, then the halves
     * 2000x1500 exceed 200 at factors 2 and 4, returning 8 since 1500/8 = 187.
     */
    private static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        if (width == 0 || height == 0 || reqHeight == 0 || reqWidth == 0) {
            return 1;
        }
        int maxImageDimension = ImageUtil.getMaxImageDimension(Alaskaki.getInstance());
        int powerOf2 = 1;
        while (height / powerOf2 > maxImageDimension || width / powerOf2 > maxImageDimension) {
            powerOf2 *= 2;
        }
        if (height <= reqHeight && width <= reqWidth) {
            return powerOf2;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        while (true) {
            if (halfHeight / powerOf2 <= reqHeight || halfWidth / powerOf2 <= reqWidth) {
                return powerOf2;
            }
            powerOf2 *= 2;
        }
    }
}
