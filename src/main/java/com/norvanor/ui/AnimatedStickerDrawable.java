/*
 * Wraps a decoded GIF as a Drawable that shows one frame bitmap at a time, built only through
 * fromBytes or fromString. Those factories return null when decoding fails, when there are fewer
 * than two frames, or when the summed delay is not positive. The constructor sums the normalized
 * frame delays into totalDelay and preloads frames. After that, nextFrame advances the decoder and
 * caches its current frame in bitmap, which draw and the intrinsic size read. A caller can
 * schedule each advance from getFrameDelay, and startTime and endTime are plain values the caller
 * sets and reads back.
 */
package com.norvanor.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.norvanor.log.Logger;
import com.norvanor.util.FileUtils;
import com.norvanor.util.image.GifDecoder;

public final class AnimatedStickerDrawable extends Drawable {
    protected Bitmap bitmap;
    protected GifDecoder decoder;
    protected long endTime = 0;
    protected long startTime = 0;
    /**
     * Sum of normalizeDelay over every frame, so short delays count as 100; for example, delays 0,
     * 50 and 10 give 100 + 50 + 100 = 250.
     */
    protected int totalDelay;

    private AnimatedStickerDrawable(GifDecoder decoder) {
        int i = 0;
        this.decoder = decoder;
        while (i < this.decoder.getFrameCount()) {
            this.totalDelay += normalizeDelay(i);
            i++;
        }
        // An empty decoder leaves bitmap null, so draw paints nothing and the intrinsic size stays
        // -1.
        if (this.decoder.getFrameCount() != 0) {
            prepareFrames();
        }
    }

    public final byte[] getBytes() {
        return this.decoder.getData();
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * Rewinds only when the decoder has at most one frame, then runs the loop for counter 0 and 1,
     * so the decoder advances twice and bitmap holds the frame reached by the second advance.
     */
    public final void prepareFrames() {
        if (1 >= this.decoder.getFrameCount()) {
            this.decoder.rewind();
        }
        int counter = 0;
        while (counter <= 1) {
            this.decoder.advance();
            this.bitmap = this.decoder.getCurrentFrame();
            counter++;
        }
    }

    /**
     * Each call moves the decoder one frame on and replaces the cached bitmap that draw paints.
     */
    public final void nextFrame() {
        this.decoder.advance();
        this.bitmap = this.decoder.getCurrentFrame();
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final int getFrameDelay() {
        // Uses the same normalization as totalDelay, so the reported delay matches that frame's
        // share of the total.
        return normalizeDelay(this.decoder.getCurrentFrameIndex());
    }

    // Delays below 20 are replaced by 100.
    private int normalizeDelay(int currentFrameIndex) {
        int frameDelay = this.decoder.getDelay(currentFrameIndex);
        // The limit is strict: a delay of exactly 20 is kept, while 19 becomes 100.
        if (frameDelay < 20) {
            return 100;
        }
        return frameDelay;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        // -1 tells the framework there is no intrinsic size until a frame has been loaded.
        return this.bitmap == null ? -1 : this.bitmap.getWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.bitmap == null ? -1 : this.bitmap.getHeight();
    }

    public static AnimatedStickerDrawable fromString(String path) {
        // A null or empty read result makes fromBytes return null.
        return fromBytes(FileUtils.readFileBytes(path));
    }

    public static AnimatedStickerDrawable fromBytes(byte[] data) {
        AnimatedStickerDrawable drawable = null;
        if (data != null && data.length != 0) {
            // A non-zero status means the decoder is not kept and gets released.
            int status = -1;
            GifDecoder decoder = null;
            try {
                decoder = new GifDecoder();
                // Only a status of 0 leads on to building a drawable; any other value leaves
                // drawable null.
                status = decoder.read(data);
                if (status == 0) {
                    try {
                        // A single-frame or empty GIF is rejected by setting status 1, which makes
                        // the finally block clear the decoder.
                        if (decoder.getFrameCount() > 1) {
                            drawable = new AnimatedStickerDrawable(decoder);
                            // Discards the drawable and marks failure, so its decoder is cleared
                            // rather than kept.
                            if (drawable.totalDelay <= 0) {
                                drawable = null;
                                status = 1;
                            }
                        } else {
                            status = 1;
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        Logger.error(e);
                        status = 1;
                        drawable = null;
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(e);
            } finally {
                // If read or the constructor throws before status becomes 0, status is still
                // non-zero, so the decoder is cleared here.
                if (decoder != null && status != 0) {
                    decoder.clear();
                }
            }
        }
        return drawable;
    }

    public final void setStartTime(long t) {
        this.startTime = t;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setEndTime(long t) {
        this.endTime = t;
    }

    public final long getEndTime() {
        return this.endTime;
    }
}
