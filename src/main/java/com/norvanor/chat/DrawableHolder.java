/*
 * Holds one image for display, either a static Drawable or an AnimatedStickerDrawable, and
 * remembers in fromSticker which kind was stored. Raw bytes, given directly or read from a file
 * path, are sent to the sticker decoder when ImageUtil detects an animated GIF and to ImageUtil's
 * static decoder otherwise. Every constructor stores through setSticker or setDrawable, so
 * fromSticker always matches the setter used. The getters then expose typed views of the same
 * drawable, its intrinsic size, and bytes re-encoded from it.
 */
package com.norvanor.chat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.util.FileUtils;
import com.norvanor.util.image.ImageUtil;

public class DrawableHolder {
    /**
     * True only after the (Drawable, byte) and (Resources, byte[]) constructors; every other
     * constructor, including the path one, leaves it false.
     */
    public boolean deferred;
    public boolean fromSticker = false;
    public Drawable drawable = null;
    public boolean processed = false;
    /**
     * Set on a default avatar that stands for a user without an image of their own.
     */
    public boolean noAvatar = false;

    /**
     * Yields null both when no drawable is held and when the held drawable is not an animated
     * sticker.
     */
    public final AnimatedStickerDrawable getSticker() {
        return this.drawable instanceof AnimatedStickerDrawable ? (AnimatedStickerDrawable) this.drawable : null;
    }

    public final BitmapDrawable getBitmapDrawable() {
        if (this.drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) this.drawable;
        }
        return null;
    }

    public DrawableHolder(Drawable drawable) {
        setDrawable(drawable);
    }

    public DrawableHolder(Drawable drawable, byte b) {
        setDrawable(drawable);
        this.deferred = true;
    }

    public DrawableHolder(AnimatedStickerDrawable animatedStickerDrawable) {
        setSticker(animatedStickerDrawable);
    }

    public DrawableHolder(Resources resources, Bitmap bitmap) {
        setDrawable(new BitmapDrawable(resources, bitmap));
    }

    public DrawableHolder(Resources resources, String path) {
        this(resources, FileUtils.readFileBytes(path), (byte) 0);
    }

    public DrawableHolder(Resources resources, byte[] bytes) {
        this(resources, bytes, (byte) 0);
        this.deferred = true;
    }

    /**
     * The byte parameter only tells this signature apart from (Resources, byte[]). The decoded
     * result is never stored directly: it always goes through setSticker or setDrawable so that
     * fromSticker stays in step.
     */
    public DrawableHolder(Resources resources, byte[] bytes, byte b) {
        if (ImageUtil.isAnimatedGif(bytes)) {
            setSticker(AnimatedStickerDrawable.fromBytes(bytes));
        } else {
            setDrawable(ImageUtil.createDrawableFromBytes(resources, bytes));
        }
    }

    private void setSticker(AnimatedStickerDrawable animatedStickerDrawable) {
        this.fromSticker = true;
        this.drawable = animatedStickerDrawable;
    }

    private void setDrawable(Drawable drawable) {
        this.fromSticker = false;
        this.drawable = drawable;
    }

    /**
     * Drawable reports -1 when it has no intrinsic width, so callers may see -1 as well as the 0
     * returned here when nothing is held.
     */
    public final int getWidth() {
        if (this.drawable == null) {
            return 0;
        }
        return this.drawable.getIntrinsicWidth();
    }

    public final int getHeight() {
        if (this.drawable == null) {
            return 0;
        }
        return this.drawable.getIntrinsicHeight();
    }

    /**
     * A bitmap drawable is re-encoded through ImageUtil, a sticker hands back its own bytes, and
     * any other drawable, or none, yields an empty array.
     */
    public final byte[] getBytes() {
        if (getBitmapDrawable() != null) {
            return ImageUtil.bitmapToByteArray(getBitmapDrawable().getBitmap());
        }
        if (getSticker() != null) {
            return getSticker().getBytes();
        }
        return new byte[0];
    }
}
