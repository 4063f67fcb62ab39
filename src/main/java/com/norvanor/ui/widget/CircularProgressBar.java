package com.norvanor.ui.widget;

import com.norvanor.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;


/**
 * Customizable progress bar view
 */
public class CircularProgressBar extends View {

    /**
     * A full sweep in degrees, as used by drawArc.
     */
    private final float fullAngle = 360;

    private Paint progressPaint;

    private Paint backgroundPaint;

    private RectF bounds;

    private int strokeWidth;

    private int maxProgress;

    private int progress;

    private int progressColor;

    private int backgroundColor;

    private boolean filled;

    private boolean squareCap;

    /**
     * Class constructor taking only a context. Use this constructor to create {@link CircularProgressBar} objects from your
     * own code.
     *
     * @param context the current Context object
     */
    public CircularProgressBar(final Context context) {
        super(context);
        strokeWidth = 4;
        maxProgress = 100;
        progress = 0;
        progressColor = Color.parseColor("#ffffff");
        backgroundColor = Color.parseColor("#00000000");
        filled = false;
        squareCap = false;
        // The fields are set before initFromAttributes because it uses them as fallbacks and
        // builds the paints from them.
        initFromAttributes(null);
    }

    /**
     * Class constructor taking only a context and an attribute set. This constructor is used by the layout engine to construct a
     * {@link CircularProgressBar} object from a set of XML attributes.
     *
     * @param context the current Context object
     * @param attrs a collection of attributes
     */
    public CircularProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4;
        maxProgress = 100;
        progress = 0;
        progressColor = Color.parseColor("#ffffff");
        backgroundColor = Color.parseColor("#00000000");
        filled = false;
        squareCap = false;
        initFromAttributes(attrs);
    }

    /**
     * Class constructor taking a context, an attribute set, and a style within the attribute set. This constructor allows
     * subclasses to use their own base style when they are inflating.
     *
     * @param context the current Context object
     * @param attrs a collection of attributes
     * @param defStyle the default style to apply to this view
     */
    public CircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        strokeWidth = 4;
        maxProgress = 100;
        progress = 0;
        progressColor = Color.parseColor("#ffffff");
        backgroundColor = Color.parseColor("#00000000");
        filled = false;
        squareCap = false;
        initFromAttributes(attrs);
    }

    /**
     * Class constructor taking in all defined styles.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        strokeWidth = 4;
        maxProgress = 100;
        progress = 0;
        progressColor = Color.parseColor("#ffffff");
        backgroundColor = Color.parseColor("#00000000");
        filled = false;
        squareCap = false;
        initFromAttributes(attrs);
    }

    /**
     * Handles measuring, to insure that a correct square is displayed always.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The spec with the smaller size goes to super for both, so the view is measured square.
        final int size = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(size, size);
    }

    /**
     * Initialize the view from the specified set of attributes.
     *
     * @param attrs an attribute set which can contain attributes from <code>CircularProgressBar</code> namespace as well as the
     * base <code>View</code> namespace.
     */
    private void initFromAttributes(final AttributeSet attrs) {
        if (null != attrs) {
            final TypedArray a =
                    getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);

            try {
                //try initializing the properties.
                progressColor = a.getColor(0, progressColor);
                backgroundColor = a.getColor(3, backgroundColor);
                strokeWidth = a.getDimensionPixelSize(2, strokeWidth);
                progress = a.getInt(1, progress);
                // These default to false rather than to the current field, which every constructor
                // also sets to false.
                filled = a.getBoolean(4, false);
                squareCap = a.getBoolean(5, false);
            } finally {
                // A TypedArray must be recycled exactly once, even if reading throws.
                a.recycle();
            }
        }

        // Paints are built from the defaults too when no attributes are given
        final Paint tmpProgressPaint = new Paint();
        tmpProgressPaint.setAntiAlias(true);
        tmpProgressPaint.setStyle(Paint.Style.STROKE);
        tmpProgressPaint.setStrokeWidth(strokeWidth);
        // A round cap extends the arc ends by half the stroke width, and so does a square cap.
        if (squareCap) {
            tmpProgressPaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            tmpProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        tmpProgressPaint.setColor(progressColor);

        progressPaint = tmpProgressPaint;

        // Default FILL style, so the background circle is drawn solid, unlike the stroked progress
        // arc.
        final Paint tmpBackgorundPaint = new Paint();
        tmpBackgorundPaint.setAntiAlias(true);
        tmpBackgorundPaint.setColor(backgroundColor);

        backgroundPaint = tmpBackgorundPaint;
    }

    /**
     * Sets the progress of the <code>CircularProgressBar</code>.
     *
     * @param i an <code>int</code> value to update the graphic with
     */
    public void setProgress(final int i) {
        // Negative values become 0. There is no upper clamp against maxProgress.
        progress = i < 0 ? 0 : i;
        invalidate();
    }

    /**
     * Sets the maximum value for <code>progress</code>.
     */
    public void setMax(final int max) {
        maxProgress = max < 0 ? 0 : max;
    }

    /**
     * Get the drawing area for this <code>CircularProgressBar</code>;
     *
     * @return A <code>RectF</code> that contains information of that area
     */
    private RectF getRectF() {
        // The bounds are computed once the view has a width of at least 1, then reused on later
        // draws until the view's size changes.
        if ((null == bounds) || (bounds.width() < 1) || (bounds.right != getWidth() - strokeWidth / 2)
                || (bounds.bottom != getHeight() - strokeWidth / 2)) {
            // The stroke is inset by half its width so it stays inside the view. Integer division
            // applies: a width of 5 gives an inset of 2.
            final float left = strokeWidth / 2;
            final float top = strokeWidth / 2;
            final float right = getWidth() - strokeWidth / 2;
            final float bottom = getHeight() - strokeWidth / 2;

            bounds = new RectF(left, top, right, bottom);
        }
        return bounds;
    }

    /**
     * Gets the size of the arc to be drawn in the progress bar.
     *
     * @return A <code>float</code> value that represents the length of the arc.
     */
    private float getAngleProgress() {
        // For example, progress 25 with a max of 100 gives a 90 degree sweep.
        return fullAngle * progress / maxProgress;
    }

    private float getCircleBackGroundRadius() {
        // For a 100x80 view with a stroke of 4, the radius is 40 when filled and 36 otherwise.
        return (filled) ? (float) (Math.min(getWidth(), getHeight()) / 2)
                       : Math.min(getWidth(), getHeight()) / 2 - strokeWidth;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getCircleBackGroundRadius(), backgroundPaint);

        // A start angle of -90 begins at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(getRectF(), -90, getAngleProgress(), false, progressPaint);
    }

}
