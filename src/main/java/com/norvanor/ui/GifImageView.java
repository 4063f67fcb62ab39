/*
 * Plays an AnimatedStickerDrawable by moving to its next frame from onDraw and posting another
 * invalidate after the frame delay. When animation is not allowed, or limited playback has run
 * more than 8000 ms past the drawable's start time, the current frame is copied into a static
 * BitmapDrawable that replaces the animated one, which ends the loop. setImageDrawable resets an
 * animated drawable's start time to 0 so timing restarts on the next draw; other drawables draw as
 * in a plain ImageView.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.log.Logger;

public class GifImageView extends ImageView {
    /**
     * Posts to the looper of the thread that creates the view.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final Runnable frameUpdater = new Runnable() {
        public final void run() {
            GifImageView.this.invalidateFrame();
        }
    };
    /**
     * Set once the static swap has been attempted, so it runs at most once until animation
     * resumes.
     */
    private boolean showingStatic;
    protected boolean animationAllowed = true;
    protected boolean limitedLengthAnimation = true;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas canvas) {
        try {
            // A null result means there is no drawable, so nothing is drawn.
            if (updateAnimation() == null) {
                return;
            }
        } catch (Exception e) {
            // After a drawable failure the plain ImageView draw still runs.
            Logger.error(e, "Corrupt Gif detected", new Object[0]);
        }
        super.onDraw(canvas);
    }

    /**
     * Returns the drawable that will be drawn: the animated one, or the static copy that replaced
     * it in this call.
     */
    protected final Drawable updateAnimation() {
        Drawable imageDrawable = getDrawable();
        if (imageDrawable != null && (imageDrawable instanceof AnimatedStickerDrawable)) { // if this is a GIF
            // capture the start time of the Drawable
            AnimatedStickerDrawable animatedStickerDrawable = (AnimatedStickerDrawable) imageDrawable;
            long startTime = SystemClock.uptimeMillis();
            // A start time of 0 marks a new run, so the first draw stamps the current uptime.
            if (animatedStickerDrawable.getStartTime() == 0) {
                animatedStickerDrawable.setStartTime(startTime);
            }
            if (!this.animationAllowed || (this.limitedLengthAnimation && startTime - animatedStickerDrawable.getStartTime() > 8000)) {
                if (!this.showingStatic) {
                    try {
                        Bitmap srcBitmap = animatedStickerDrawable.getBitmap();
                        Bitmap copyBitmap = null;
                        if (srcBitmap != null) {
                            int height = srcBitmap.getHeight();
                            int width = srcBitmap.getWidth();
                            if (height > 0 && width > 0) {
                                // A width or height of 0 skips scaling and copies the bitmap
                                // directly.
                                copyBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, false);
                            } else {
                                copyBitmap = Bitmap.createBitmap(srcBitmap);
                            }
                        }
                        imageDrawable = new BitmapDrawable(getResources(), copyBitmap);
                        setImageDrawable(imageDrawable);
                    } catch (OutOfMemoryError e) {
                        Logger.info("Cannot stop animation", new Object[0]);
                    }
                    this.showingStatic = true;
                }
            } else {
                long ms = System.currentTimeMillis();
                //force immediate end of drawable for first run
                long frameWaitTime = animatedStickerDrawable.getFrameDelay();
                // An end time of 0 advances at once; otherwise the frame advances when a full
                // delay has passed since the last advance, e.g. last 5000 ms with a 100 ms delay
                // moves at 5100 ms or later.
                if (animatedStickerDrawable.getEndTime() == 0 || ms >= animatedStickerDrawable.getEndTime() + frameWaitTime) {
                    //set our new end time and draw the next frame
                    animatedStickerDrawable.setEndTime(ms);
                    animatedStickerDrawable.nextFrame();
                }
                // Posted on every animated draw whether or not the frame moved, which keeps onDraw
                // running until the static branch is taken.
                handler.postDelayed(frameUpdater, frameWaitTime);
                this.showingStatic = false;
            }
        }
        return imageDrawable;
    }

    public void setLimitedLengthAnimation(boolean limited) {
        this.limitedLengthAnimation = limited;
    }

    public void setAnimationAllowed(boolean allowed) {
        this.animationAllowed = allowed;
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && (drawable instanceof AnimatedStickerDrawable)) {
            ((AnimatedStickerDrawable) drawable).setStartTime(0);
        }
    }

    /**
     * Override point for subclasses that redraw in some other way when a frame is due.
     */
    protected void invalidateFrame() {
        invalidate();
    }
}
