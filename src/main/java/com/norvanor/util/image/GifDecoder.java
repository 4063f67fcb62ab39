package com.norvanor.util.image;

import android.graphics.Bitmap;

/**
 * Decodes the frames of an animated GIF held in memory, one at a time, on Glide's GIF decoder.
 * read() returns 0 when the data is a readable GIF.
 */
public final class GifDecoder {
    private final com.bumptech.glide.gifdecoder.GifDecoder decoder =
            new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                    bitmap.recycle();
                }
            });

    public int read(byte[] data) {
        return decoder.read(data);
    }

    /** True when the data reads as a GIF of more than one frame. */
    public boolean isAnimated(byte[] data) {
        return read(data) == com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK && getFrameCount() > 1;
    }

    public byte[] getData() {
        return decoder.getData();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public int getCurrentFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    /** Display time of frame n in milliseconds. */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }

    public void advance() {
        decoder.advance();
    }

    /** Back to before the first frame; the next advance() moves to frame 0. */
    public void rewind() {
        decoder.resetFrameIndex();
    }

    /** The image of the frame advance() last moved to. */
    public Bitmap getCurrentFrame() {
        return decoder.getNextFrame();
    }

    public void clear() {
        decoder.clear();
    }
}
