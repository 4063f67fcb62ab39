/*
 * Loads an image file off the UI thread, turns it into a DrawableHolder, then sizes an
 * ObservingImageView for it on the UI thread. An animated GIF under 2097152 bytes (2 MiB) is used
 * unchanged. Any other image is decoded within bounds, shrunk further if it is taller than the
 * device maximum, and, when it is large or was shrunk, recompressed to a temporary JPEG. checksum,
 * resultPath and scaled record the outcome for subclasses and callers.
 */
package com.norvanor.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.IOException;

public class ScaledImageTask extends AsyncTask<Void, Void, DrawableHolder> {
    private Activity activity;
    /**
     * True only when the animated GIF branch was taken and the source file is used as is.
     */
    protected boolean scaled;
    private int maxHeight = 1280;
    private int maxWidth = 720;
    private String path;
    /**
     * MD5 of the source file. It is set before decoding and reset to null when decoding or the
     * half-size retry fails.
     */
    protected String checksum;
    /**
     * The file that holds the result: the source path, or the temporary JPEG when recompression
     * ran.
     */
    protected String resultPath;
    private ObservingImageView imageView;

    public ScaledImageTask(Activity activity, ObservingImageView imageView, String path) {
        this.activity = activity;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected DrawableHolder doInBackground(Void... params) {
        return decodeScaled();
    }

    @Override
    protected void onPostExecute(DrawableHolder result) {
        display(result);
    }

    private DrawableHolder decodeScaled() {
        DrawableHolder res = null;
        File file = new File(this.path);
        this.checksum = FileUtils.computeMd5(file);
        if (file.exists() && file.length() < 2097152 && ImageUtil.isAnimatedGifFile(this.path)) {
            AnimatedStickerDrawable drawable = AnimatedStickerDrawable.fromString(this.path);
            if (drawable != null) {
                res = new DrawableHolder(drawable);
                this.scaled = true;
                this.resultPath = this.path;
                return res;
            }
        }
        String tmpFile = FileTransferUtil.getTransferDir(this.activity) + File.separator + System.currentTimeMillis() + ".jpg";
        Bitmap image = null;
        boolean scaledDown = false;
        try {
            image = ImageUtil.loadScaledBitmap(this.path, new Point(this.maxWidth, this.maxHeight), (ImageCache) null);
            if (image == null) {
                // Second try at half the bounds, 360x640, after the 720x1280 load returns null.
                image = ImageUtil.loadScaledBitmap(this.path, new Point(this.maxWidth / 2, this.maxHeight / 2), (ImageCache) null);
                if (image == null) {
                    this.checksum = null;
                    return null;
                }
            }
            int maxScaledHeight = ImageUtil.getMaxImageDimension(this.activity);
            // The height is capped at the device maximum, and the width comes from
            // computeScaledWidth for the source path at that height.
            if (image.getHeight() > maxScaledHeight) {
                try {
                    image = Bitmap.createScaledBitmap(image, ImageUtil.computeScaledWidth(this.path, maxScaledHeight), maxScaledHeight, false);
                    scaledDown = true;
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                    try {
                        image = Bitmap.createScaledBitmap(image, ImageUtil.computeScaledWidth(this.path, maxScaledHeight) / 2, maxScaledHeight / 2, false);
                        scaledDown = true;
                    } catch (OutOfMemoryError retryError) {
                        // If the half-size retry also runs out of memory, only the checksum is
                        // cleared and the unscaled bitmap continues down the method.
                        this.checksum = null;
                    }
                }
            }
            // 204800 bytes is both the source size that triggers recompression and the size limit
            // passed to compressJpegImage.
            if ((file.exists() && file.length() > 204800) || scaledDown) {
                ImageUtil.compressJpegImage(image, tmpFile, false, 204800L);
                this.resultPath = tmpFile;
            } else {
                this.resultPath = this.path;
            }
            this.scaled = false;
            return new DrawableHolder(this.activity.getResources(), image);
        } catch (IOException e) {
            this.checksum = null;
            Logger.error(e);
            return res;
        }
    }

    /**
     * Runs on the UI thread; a null result leaves the view untouched. The view width becomes the
     * display width, and the matching height from computeScaledHeight is compared with the device
     * maximum. For example, if that height is 1500 and the maximum is 1200, the view gets height
     * 1200 and the width that computeScaledWidth returns for 1200.
     */
    protected void display(DrawableHolder result) {
        if (result != null) {
            this.maxWidth = com.norvanor.util.UiUtils.getDisplaySize(this.activity).x;
            int width = ImageUtil.computeScaledHeight(this.resultPath, this.maxWidth);
            int scaledWidth = ImageUtil.getMaxImageDimension(this.activity);
            if (width > scaledWidth) {
                this.imageView.getLayoutParams().width = ImageUtil.computeScaledWidth(this.path, scaledWidth);
                this.imageView.getLayoutParams().height = scaledWidth;
            } else {
                this.imageView.getLayoutParams().width = this.maxWidth;
                this.imageView.getLayoutParams().height = width;
            }
            this.imageView.setObservableImage(result);
        }
    }
}
