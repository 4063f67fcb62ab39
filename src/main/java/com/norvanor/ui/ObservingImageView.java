/*
 * Shows a drawable taken from a Value<DrawableHolder>. Each setter turns its input (bitmap, URI,
 * sticker drawable, holder or resource id) into an ObservableValue and hands it to
 * setObservableImage(Value), which starts the monitor. The monitor's evaluate copies the holder's
 * drawable into the view. Attaching to a window starts the monitor and detaching stops it; clear
 * stops it and drops the value.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.google.common.base.Preconditions;

public class ObservingImageView extends GifImageView {
    /**
     * Source of the shown drawable. It is null until a setter runs, and null again after clear.
     */
    private Value<DrawableHolder> observableImage;
    private boolean cleanupOnDetach = true;

    protected final ObservableMonitor observer = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() {
            Drawable drawable;
            // If there is no value, or the value holds null, the drawable already shown stays in
            // place.
            if (ObservingImageView.this.observableImage != null && ObservingImageView.this.observableImage.get() != null) {
                drawable = ((DrawableHolder) ObservingImageView.this.observableImage.get()).drawable;
                ObservingImageView.this.setImageDrawable(drawable);
            }
        }
    };

    public ObservingImageView(Context context) {
        super(context);
    }

    public ObservingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setObservableImage(Value<DrawableHolder> drawableHolder) {
        Preconditions.checkNotNull(drawableHolder);
        // Values are compared by identity. Passing the same Value again neither replaces it nor
        // restarts the monitor; a distinct Value with equal contents does both.
        if (drawableHolder != this.observableImage) {
            this.observableImage = drawableHolder;
            this.observer.start();
        }
    }

    public Value<DrawableHolder> getObservableImage() {
        return this.observableImage;
    }

    public void setObservableImage(Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap);
        // Each convenience setter wraps its argument in a fresh ObservableValue, so it always
        // passes the identity check as a new value.
        setObservableImage(new ObservableValue(new DrawableHolder(getResources(), bitmap)));
    }

    public void setObservableImage(String uri) {
        Preconditions.checkNotNull(uri);
        setObservableImage(new ObservableValue(new DrawableHolder(getResources(), uri)));
    }

    public void setObservableImage(AnimatedStickerDrawable status) {
        Preconditions.checkNotNull(status);
        setObservableImage(new ObservableValue(new DrawableHolder(status)));
    }

    public void setObservableImage(DrawableHolder drawableHolder) {
        setObservableImage(new ObservableValue(drawableHolder));
    }

    public void setObservableImage(int drawableId) {
        try {
            // Any exception while loading the resource is caught and logged here, and the
            // previously observed value stays in place.
            setObservableImage(new DrawableHolder(getResources().getDrawable(drawableId)));
        } catch (Exception e) {
            Logger.error("File transfer can't load image", new Object[0]);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // The resource goes through the observable path so that it becomes the observed value; a
        // drawable set directly would be overwritten by the old holder's drawable the next time
        // evaluate runs.
        setObservableImage(resId);
    }

    public final void clear() {
        // The monitor stops first, so evaluate cannot put the old drawable back after it is
        // cleared below.
        this.observer.stop();
        setImageDrawable(null);
        this.observableImage = null;
    }

    @Override
    public void setAnimationAllowed(boolean animationAllowed) {
        // Only stores the flag in the inherited field; the superclass method is not called.
        this.animationAllowed = animationAllowed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.observer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the default of true, the drawable is dropped on detach, but observableImage is
        // kept, so the monitor restarted in onAttachedToWindow still has a value to read.
        if (this.cleanupOnDetach) {
            setImageDrawable(null);
        }
        this.observer.stop();
    }

    /**
     * Passing false keeps the current drawable set while the view is detached.
     */
    public void setCleanupOnDetachedFromWindow(boolean shouldCleanup) {
        this.cleanupOnDetach = shouldCleanup;
    }
}
