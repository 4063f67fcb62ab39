/*
 * A circular timer dial: the user drags a thumb around a ring to choose a duration, or the view
 * counts down to a fixed expire time. Gestures go through handleTouch, which moves the angle
 * freely and snaps the duration to the nearest tick mark. On release, onTouchEvent snaps the angle
 * to that mark as well. applyDuration is the shared point that clamps the duration, maps it to an
 * angle, notifies the duration listener and starts the one-second tick. updateLayout caches the
 * geometry that onDraw and handleTouch read, and in modify mode TickRunnable turns the remaining
 * time into a duration every second.
 */
package com.briroto.android.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.briroto.android.controls.compat.MotionEventCompat;
import com.norvanor.R;

import java.lang.reflect.Method;
import java.util.Vector;

@SuppressWarnings("ClickableViewAccessibility")
public class GTimerView extends View
{
    /**
     * Durations throughout the view are milliseconds held in an int; four hours is 14,400,000,
     * which fits.
     */
    private final static long ONE_MINUTE = 60L * 1000L;
    private final static long FIVE_MINUTES = ONE_MINUTE * 5L;

    private GestureDetector gestureDetector;

    /**
     * Ordered by rising angle and duration. nearestMarker and applyDuration scan in this order and
     * treat the first and last elements as the 0 and 240 minute ends.
     */
    private Vector<TickMark> tickMarks;
    private OnDurationChangedListener durationListener;
    /**
     * Non-null while a repeating tick is posted; scheduleTick checks it so only one chain of ticks
     * runs.
     */
    private TickRunnable tickTask;
    private OnExpireTimeChangedListener expireTimeListener;
    private OnUserActionCompleteListener userActionListener;
    private TimeProvider timeProvider;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private Paint paint;
    private Drawable backgroundDrawable;
    private Drawable fillDrawable;
    private Drawable durationDrawable;
    private Drawable thumbDrawable;


    private float touchOffset;

    /**
     * Set by handleTouch once a touch lands on the ring, and cleared on up or cancel after the
     * angle is snapped.
     */
    private boolean userDragging;
    /**
     * Chooses the cross symbol and expire-now label instead of the check mark when the duration is
     * zero.
     */
    private boolean expireMode;

    /**
     * Absolute expire time on the getTime clock; any value above zero means a countdown is active.
     * A touch on the ring or setDurationMode resets it to 0.
     */
    private long modifyExpireTime;
    private long expireTimeCache;

    /**
     * -1 means nothing has been applied yet; getExpireTime then returns 0 unless a countdown is
     * active, and the first applyDuration always counts as a change.
     */
    private int duration = -1;
    private int tickColorPrimary;
    private int tickColorSecondary;

    /**
     * Thumb angle in radians, measured clockwise on screen from the 3 o'clock direction because
     * screen y grows downward; it stays between the first and last marker angles.
     */
    private double angle;

    /**
     * The geometry fields below are recomputed by updateLayout from the view size and padding, and
     * read by onDraw and handleTouch.
     */
    private float dialDiameter;
    private float textSize;
    private float innerSize;
    private float radius;
    private float innerRadius;
    private float middleRadius;
    private float labelRadius;
    private float tickLabelRadius;
    private float thumbSize;
    private float symbolWidth;
    private float symbolHeight;
    private float contentWidth;
    private float contentHeight;
    private float leftBound;
    private float topBound;
    private float rightBound;
    private float bottomBound;
    private float centerX;
    private float centerY;

    private int minWidthPx;
    private int minHeightPx;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * When true, space is reserved around the dial for the tick labels and those labels are drawn.
     */
    private boolean fontPadding = true;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

//--------------------------------------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------------------------------------

    public static interface OnDurationChangedListener {
        void onDurationChanged(int duration);
    }

    public static interface OnExpireTimeChangedListener {
    }

    public static interface OnUserActionCompleteListener {
    }

    public static interface TimeProvider {
        long currentTime();
    }

    public GTimerView(final Context context)
    {
        this(context, null);
    }

    public GTimerView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, R.attr.brirotoTimerStyle);
    }

    @SuppressLint("InlinedApi")
    public GTimerView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        // Switches the view to a software layer through reflection so that the path clipping in
        // onDraw is done in software; any exception, such as the method being absent, is ignored
        // and the default layer stays.
        try {
            final Method setLayerTypeMethod = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
            setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e) {}

        // Attributes not given keep the defaults already held in the fields.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoTimer, defStyle, 0);
        maxWidth = a.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxWidth, maxWidth);
        maxHeight = a.getDimensionPixelSize(R.styleable.BrirotoTimer_android_maxHeight, maxHeight);
        fontPadding = a.getBoolean(R.styleable.BrirotoTimer_android_includeFontPadding, true);
        a.recycle();

        gestureDetector = new GestureDetector(context, new TimerGestureListener());

        final Resources res = getResources();
        backgroundDrawable = res.getDrawable(R.drawable.briroto_timer_g_bg);
        this.fillDrawable = res.getDrawable(R.drawable.briroto_timer_g_fill);
        this.durationDrawable = res.getDrawable(R.drawable.briroto_timer_duration);
        this.thumbDrawable = res.getDrawable(R.drawable.briroto_timer_thumb);
        tickColorPrimary = res.getColor(R.color.briroto_tick_color_primary);
        tickColorSecondary = res.getColor(R.color.briroto_tick_color_secondary);
        tickMarks = new Vector<TickMark>();
        // Angles in radians: 5-minute steps up to one hour, then 15-minute steps up to four hours
        tickMarks.addElement(new TickMark(true, 0.0, 0));
        tickMarks.addElement(new TickMark(false, 0.2617993877991494, (int) (ONE_MINUTE * 5L)));
        tickMarks.addElement(new TickMark(false, 0.5235987755982988, (int) (ONE_MINUTE * 10L)));
        tickMarks.addElement(new TickMark(true, 0.7853981633974483, (int) (ONE_MINUTE * 15L)));
        tickMarks.addElement(new TickMark(false, 1.0471975511965976, (int) (ONE_MINUTE * 20L)));
        tickMarks.addElement(new TickMark(false, 1.308996938995747, (int) (ONE_MINUTE * 25L)));
        tickMarks.addElement(new TickMark(true, 1.5707963267948966, (int) (ONE_MINUTE * 30L)));
        tickMarks.addElement(new TickMark(false, 1.832595714594046, (int) (ONE_MINUTE * 35L)));
        tickMarks.addElement(new TickMark(false, 2.0943951023931953, (int) (ONE_MINUTE * 40L)));
        tickMarks.addElement(new TickMark(true, 2.356194490192345, (int) (ONE_MINUTE * 45L)));
        tickMarks.addElement(new TickMark(false, 2.6179938779914944, (int) (ONE_MINUTE * 50L)));
        tickMarks.addElement(new TickMark(false, 2.8797932657906435, (int) (ONE_MINUTE * 55L)));
        tickMarks.addElement(new TickMark(true, 3.141592653589793, (int) (ONE_MINUTE * 60L)));
        tickMarks.addElement(new TickMark(false, 3.3379421944391554, (int) (ONE_MINUTE * 75L)));
        tickMarks.addElement(new TickMark(false, 3.5342917352885173, (int) (ONE_MINUTE * 90L)));
        tickMarks.addElement(new TickMark(false, 3.730641276137879, (int) (ONE_MINUTE * 105L)));
        tickMarks.addElement(new TickMark(true, 3.9269908169872414, (int) (ONE_MINUTE * 120L)));
        tickMarks.addElement(new TickMark(false, 4.123340357836604, (int) (ONE_MINUTE * 135L)));
        tickMarks.addElement(new TickMark(false, 4.319689898685965, (int) (ONE_MINUTE * 150L)));
        tickMarks.addElement(new TickMark(false, 4.516039439535327, (int) (ONE_MINUTE * 165L)));
        tickMarks.addElement(new TickMark(true, 4.71238898038469, (int) (ONE_MINUTE * 180L)));
        tickMarks.addElement(new TickMark(false, 4.908738521234052, (int) (ONE_MINUTE * 195L)));
        tickMarks.addElement(new TickMark(false, 5.105088062083414, (int) (ONE_MINUTE * 210L)));
        tickMarks.addElement(new TickMark(false, 5.301437602932776, (int) (ONE_MINUTE * 225L)));
        tickMarks.addElement(new TickMark(true, 5.497787143782138, (int) (ONE_MINUTE * 240L)));
    }

    public void setOnDurationChangedListener(final OnDurationChangedListener listener)
    {
        durationListener = listener;
    }

    /**
     * Setting a listener starts the one-second tick so the cached expire time follows the clock.
     */
    public void setOnExpireTimeChangedListener(final OnExpireTimeChangedListener listener)
    {
        expireTimeListener = listener;
        if (expireTimeListener != null) {
            scheduleTick();
        }
    }

    public void setOnUserActionCompleteListener(final OnUserActionCompleteListener listener)
    {
        userActionListener = listener;
    }

    public void setTimeProvider(final TimeProvider provider)
    {
        timeProvider = provider;
    }

    /**
     * Leaves countdown mode and positions the thumb from the duration. A tick already posted keeps
     * running and from then on only refreshes the expire-time cache.
     */
    public void setDurationMode(int duration)
    {
        expireMode = false;
        modifyExpireTime = 0;
        if (applyDuration(duration, true)) {
            invalidate();
        }
    }

    /**
     * An expire time of 0 or less leaves isModifying false, so no countdown runs, although
     * expireMode still switches the zero symbol.
     */
    public void setModifyMode(long expireTime)
    {
        expireMode = true;
        modifyExpireTime = expireTime;
        refreshCountdown();
        scheduleTick();
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * Countdown mode returns the fixed time. Otherwise it returns now plus the duration, for
     * example T + 900000 for 15 minutes at time T, or 0 while the duration is still -1.
     */
    public long getExpireTime()
    {
        long milestone = 0L;
        if (modifyExpireTime > 0L) {
            milestone = modifyExpireTime;
        } else if (duration >= 0) {
            milestone = getTime() + duration;
        }
        return milestone;
    }

//--------------------------------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------------------------------

    private long getTime()
    {
        // A provider set by the caller replaces the system clock for every countdown and
        // expire-time calculation.
        return (timeProvider != null) ? timeProvider.currentTime() : System.currentTimeMillis();
    }

    private Typeface typefaceFor(final int typeface)
    {
        // Falls back to the platform default typefaces while no custom ones are held.
        return (Typeface.BOLD == typeface) ?
                ((boldTypeface != null) ? boldTypeface : Typeface.DEFAULT_BOLD) :
                ((regularTypeface != null) ? regularTypeface : Typeface.DEFAULT);
    }

    private void scheduleTick()
    {
        // Posts only when no tick is pending and there is work for it: an active countdown or an
        // expire-time listener.
        if ((tickTask == null) && (isModifying() || (expireTimeListener != null))) {
            tickTask = new TickRunnable();
            postDelayed(tickTask, 1000L);
        }
    }

    private boolean isModifying()
    {
        return modifyExpireTime > 0L;
    }

    /**
     * Returns false, leaving the event unclaimed, when the point lies in the central dead zone or
     * beyond dialDiameter/1.8. Callers passing true get a dead zone of innerRadius/3; false widens
     * it to innerRadius.
     */
    private boolean handleTouch(float x, float y, boolean tapDetected, boolean down)
    {
        boolean result = false;
        final double dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
        if ((dist < ((tapDetected) ? (innerRadius / 3.0F) : innerRadius)) || (dist > (dialDiameter / 1.8F))) {
            return result;
        }

        // atan2 with screen coordinates gives a clockwise angle in (-pi, pi]; the loops bring it
        // into [0, 2pi).
        double angle = Math.atan2((y - centerY), (x - centerX));
        while (angle > (2.0 * Math.PI)) {
            angle -= 2.0 * Math.PI;
        }

        while (angle < 0.0) {
            angle += 2.0 * Math.PI;
        }

        // 15pi/8 lies halfway between the last mark (7pi/4) and a full turn. Angles past it snap
        // to the start and the rest of the gap snaps to the end, so 6.0 becomes 0.
        if (angle >= 5.890486225480862) {
            angle = tickMarks.firstElement().angle;
        } else if (angle > tickMarks.lastElement().angle) {
            angle = tickMarks.lastElement().angle;
        }

        // While dragging, don't jump across the gap between the last and the first marker
        if (!down) {
            // Example: with the thumb at 10 minutes (0.52 rad), a scroll back past the start to
            // 5.0 rad stays at 0 instead of leaping to nearly four hours.
            if (this.angle < 0.7853981852531433 && angle > 4.71238899230957) {
                angle = tickMarks.firstElement().angle;
            } else if (this.angle > 4.71238899230957 && angle < 0.7853981852531433) {
                angle = tickMarks.lastElement().angle;
            }
        }

        boolean angleChanged = false;
        // The angle follows the finger continuously, while the duration below moves only in marker
        // steps.
        if (this.angle != angle) {
            this.angle = angle;
            angleChanged = true;
        }

        // Touching the dial ends any countdown, so the picked duration replaces the expire time.
        modifyExpireTime = 0L;
        userDragging = true;
        // adjustAngle is false so the free finger angle is kept until release; the view redraws if
        // either the duration or the angle moved.
        if (applyDuration(nearestMarker(angle).duration, false) | angleChanged) {
            invalidate();
        }

        result = true;
        return result;
    }

    /**
     * prevMarker ends as the last mark below the angle and nextMarker as the first at or above it;
     * a tie goes to prevMarker. Example: 0.40 rad lies 0.138 from 5 minutes and 0.124 from 10
     * minutes, so 10 minutes wins. Angles past the last mark return the last mark.
     */
    private TickMark nearestMarker(double angle)
    {
        TickMark prevMarker = tickMarks.firstElement();
        TickMark nextMarker = tickMarks.lastElement();
        for (TickMark eachMarker : tickMarks) {
            if (angle > eachMarker.angle) {
                prevMarker = eachMarker;
            } else if (angle <= eachMarker.angle) {
                nextMarker = eachMarker;
                break;
            }
        }
        return ((angle - prevMarker.angle) > (nextMarker.angle - angle)) ? nextMarker : prevMarker;
    }

    private boolean applyDuration(int duration, boolean adjustAngle)
    {
        boolean changed = false;
        // Only the upper end is clamped, to the last marker's four hours.
        if (duration > tickMarks.lastElement().duration) {
            duration = tickMarks.lastElement().duration;
        }

        if (adjustAngle) {
            TickMark prevMarker = tickMarks.firstElement();
            TickMark nextMarker = tickMarks.lastElement();
            // prevMarker becomes the last mark with a duration at or below the value and
            // nextMarker the first at or above it; an exact hit makes both the same mark.
            for (TickMark eachMarker : tickMarks) {
                if (duration >= eachMarker.duration) {
                    prevMarker = eachMarker;
                }
                if (duration <= eachMarker.duration) {
                    nextMarker = eachMarker;
                    break;
                }
            }

            double angleFound;
            // Equal or crossed durations mean an exact mark, so its angle is used directly;
            // otherwise the angle is interpolated linearly. Example: 70 minutes lies between 60
            // (pi) and 75 (3.338), giving (5*pi + 10*3.338)/15 = 3.273 rad.
            if (nextMarker.duration <= prevMarker.duration) {
                angleFound = nextMarker.angle;
            } else {
                angleFound = ((nextMarker.duration - duration) * prevMarker.angle +
                    (duration - prevMarker.duration) * nextMarker.angle) /
                    (nextMarker.duration - prevMarker.duration);
            }
            if (this.angle != angleFound) {
                this.angle = angleFound;
                changed = true;
            }
        }

        // The listener and expire cache react only to a real duration change. An angle-only change
        // still returns true so the caller redraws.
        if (this.duration != duration) {
            changed = true;
            this.duration = duration;
            if (durationListener != null) {
                durationListener.onDurationChanged(this.duration);
            }
            updateExpireTime();
        }

        // Called on every apply; the guard inside scheduleTick keeps this to a single posted tick.
        scheduleTick();
        return changed;
    }

    private void updateExpireTime()
    {
        // The cache is kept current only while an expire-time listener is set.
        if (expireTimeListener != null) {
            final long expireTime = getExpireTime();
            if (expireTimeCache != expireTime) {
                expireTimeCache = expireTime;
            }
        }
    }

    public void setFillDrawable(final int resId)
    {
        // No invalidate here, so the new fill shows on the next draw.
        fillDrawable = getResources().getDrawable(resId);
    }

    public void setTickColorPrimary(final int color)
    {
        tickColorPrimary = color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The new width and height are already reported by getWidth and getHeight here, so the
        // geometry is rebuilt before any redraw.
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the tick chain and drops every listener and the time provider. After reattaching,
        // a tick is posted again only through a setter or applyDuration.
        super.onDetachedFromWindow();
        if (tickTask != null) {
            removeCallbacks(tickTask);
            tickTask = null;
        }

        durationListener = null;
        expireTimeListener = null;
        userActionListener = null;
        timeProvider = null;
        regularTypeface = null;
        boldTypeface = null;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        super.setPadding(left, top, right, bottom);
        // Refreshes the cached padding that onMeasure and the geometry use.
        updateLayout();
    }

    @Override
    public void setMinimumWidth(int minWidth)
    {
        // Kept in a field because onMeasure applies the minimum itself.
        this.minWidthPx = minWidth;
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        this.minHeightPx = minHeight;
        super.setMinimumHeight(minHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measures toward a square dial, then clamps each side to the min and max bounds worked
        // out below.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minWidth = minWidthPx;
        int maxWidth = this.maxWidth;
        // EXACTLY pins both bounds to the offered size; AT_MOST replaces the attribute maximum
        // with the offered size.
        if (MeasureSpec.EXACTLY == widthMode) {
            maxWidth = minWidth = widthSize;
        } else if (MeasureSpec.AT_MOST == widthMode) {
            maxWidth = widthSize;
        }

        int minHeight = minHeightPx;
        int maxHeight = this.maxHeight;
        if (MeasureSpec.EXACTLY == heightMode) {
            maxHeight = minHeight = heightSize;
        } else if (MeasureSpec.AT_MOST == heightMode) {
            maxHeight = heightSize;
        }

        // With no usable size on either axis, the platform's default measuring is used.
        if ((widthSize <= 0) && (heightSize <= 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = widthSize;
            int height = heightSize;
            // Uses the padding cached by updateLayout, not the live getPadding values.
            final int innerWidth = Math.max(0, widthSize - (paddingLeft + paddingRight));
            final int innerHeight = Math.max(0, heightSize - (paddingTop + paddingBottom));
            // Keep the dial square by matching the smaller content dimension
            if ((widthSize > 0) && ((heightSize <= 0) || (innerWidth <= innerHeight))) {
                if ((heightSize <= 0) || ((widthSize > 0) && (innerHeight > innerWidth))) {
                    height = paddingTop + paddingBottom + innerWidth;
                }
            } else {
                width = paddingLeft + paddingRight + innerHeight;
            }
            width = Math.min(Math.max(width, minWidth), maxWidth);
            height = Math.min(Math.max(height, minHeight), maxHeight);
            setMeasuredDimension(width, height);
        }
    }

    private void updateLayout()
    {
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        // Before the first layout the view size is 0, and the content size is held at 0 rather
        // than going negative.
        contentWidth = Math.max(0, getWidth() - (paddingLeft + paddingRight));
        contentHeight = Math.max(0, getHeight() - (paddingTop + paddingBottom));
        dialDiameter = Math.min(contentWidth, contentHeight);
        centerX = contentWidth / 2.0f + paddingLeft;
        centerY = contentHeight / 2.0f + paddingTop;

        // Example with fontPadding false on a 280 px square: innerSize 280, radius 140,
        // innerRadius 84, middleRadius 112, thumbSize 28*1.35 = 37.8.
        textSize = dialDiameter / 14.0f;
        // A new Paint per layout. onDraw changes its size, colour, typeface, alignment and shadow,
        // so every drawing step sets what it needs.
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typefaceFor(Typeface.BOLD));
        paint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
        final float marginPx = textSize / 2.5f;

        if (fontPadding) {
            // The widest of a digit, the check mark and the cross reserves horizontal room for the
            // tick labels beside the ring.
            symbolWidth = Math.max(Math.max(paint.measureText("1"), paint.measureText("\u2714")), paint.measureText("\u2718"));
            symbolHeight = textSize;
            innerSize = Math.min((contentWidth - (symbolWidth + marginPx) * 2.0f),
                (contentHeight - (symbolHeight + marginPx) * 2.0f));
        } else {
            symbolWidth = 0;
            symbolHeight = 0;
            innerSize = Math.min((contentWidth), (contentHeight));
        }
        radius = innerSize / 2.0f;
        innerRadius = radius * 0.6f;
        middleRadius = (radius + innerRadius) / 2.0f;
        // Labels use labelRadius horizontally but tickLabelRadius vertically, where half a text
        // height more keeps labels above and below the ring clear of it.
        labelRadius = (radius + marginPx);
        tickLabelRadius = radius + marginPx + symbolHeight / 2.0f;
        thumbSize = ((radius - innerRadius) / 2.0f) * 1.35f;
        leftBound = centerX - radius;
        rightBound = centerX + radius;
        topBound = centerY - radius;
        bottomBound = centerY + radius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Builds the clip for the fill, then draws the background, the clipped fill, the centre
        // image, the duration text, the thumb and the tick labels, each over the last.
        Path progressClip = new Path();

        // Up to 7 minutes the clip is a fixed wedge right of centre plus a band just below the
        // centre line. Longer durations use a sector that follows the angle.
        if (duration <= (ONE_MINUTE * 7L)) {
            final float lineWidth = ((radius - innerRadius) / 2.0F);
            progressClip.moveTo(centerX, centerY);
            progressClip.lineTo((centerX + radius * 1.1F), (centerY - (innerSize / 3.5F)));
            progressClip.lineTo((centerX + radius * 1.1F), (centerY + lineWidth));
            progressClip.lineTo(centerX, (centerY + lineWidth));
        } else {
            progressClip.moveTo(centerX, centerY);
            progressClip.lineTo((centerX + radius * 1.1F), (centerY - (innerSize / 3.5F)));
            final float startAngle = 0.0F;
            // Degrees for arcTo; a positive sweep runs clockwise on screen like the thumb, so pi
            // rad becomes a 180 degree sweep. The path is closed implicitly when used as a clip.
            final float sweepAngle = (float) (angle * 180.0 / Math.PI);
            final RectF oval = new RectF((leftBound - 1.0f), (topBound - 1.0f),
                (rightBound + 1.0f), (bottomBound + 1.0f));
            progressClip.arcTo(oval, startAngle, sweepAngle);
        }

        backgroundDrawable.setBounds((int) leftBound, (int) topBound, (int) (rightBound + 0.5f), (int) (bottomBound + 0.5f));
        backgroundDrawable.draw(canvas);

        // Below five minutes no fill is drawn at all.
        if (duration >= FIVE_MINUTES) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);

            try {
                canvas.clipPath(progressClip);
                fillDrawable.setBounds((int) leftBound, (int) topBound, (int) (rightBound + 0.5f), (int) (bottomBound + 0.5f));
                fillDrawable.draw(canvas);
            } catch (Exception e) {
                // the fill is skipped if clipping fails
            }

            canvas.restore();
        }

        canvas.save();
        // The centre image is a square 0.86 radius wide, centred on the dial.
        final int durationDrawableSize = (int) (radius * 0.43);
        final int durationDrawableDiameter = durationDrawableSize * 2;
        canvas.translate((centerX - durationDrawableSize), (centerY - durationDrawableSize));
        durationDrawable.setBounds(0, 0, durationDrawableDiameter, durationDrawableDiameter);
        durationDrawable.draw(canvas);
        canvas.restore();

        final int rawSeconds = 60;
        // Rounds up to whole minutes: 61,000 ms gives (61000 + 59999) / 60000 = 2. The unset value
        // -1 gives 0. rawSeconds also serves as minutes per hour below.
        int durationMinutes = (int) ((duration + (rawSeconds * 1000L - 1)) / (rawSeconds * 1000L));
        final int durHours = durationMinutes / rawSeconds;
        final int durMinutes = durationMinutes % rawSeconds;

        String labelText = null;
        int labelStringId = 0;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(55, 55, 55));
        // Hours plus minutes give one line such as "1:15". Whole hours or plain minutes give a
        // number with a unit label, and zero gives a symbol chosen by expireMode.
        if (durHours > 0) {
            if (durMinutes > 0) {
                final float timeTextSize = innerSize / 6.0f;
                paint.setTextSize(timeTextSize);
                String formattedTime = String.format("%d:%02d", durHours, durMinutes);
                final float paddingY = (timeTextSize / 2.8f);
                drawOutlinedText(canvas, centerX, (centerY + paddingY), paint, formattedTime);
            } else {
                labelText = String.valueOf(durHours);
                labelStringId = (1 == durHours) ?
                    R.string.briroto_timer_hour : R.string.briroto_timer_hours;
            }
        } else {
            if (durMinutes > 0) {
                labelText = String.valueOf(durMinutes);
                labelStringId = (1 == durMinutes) ?
                    R.string.briroto_timer_minute : R.string.briroto_timer_minutes;
            } else if (expireMode) {
                labelStringId = R.string.briroto_timer_expire_now;
                labelText = "\u2718";
            } else {
                labelStringId = R.string.briroto_timer_check_in;
                labelText = "\u2714";
            }
        }

        // Two lines are centred as one block: the value in large text on top and the unit label in
        // small normal-weight text below it.
        if (labelStringId > 0) {
            final float textSize = innerSize / 4.5f;
            final float labelSize = innerSize / 14.0f;
            final float heightSum = textSize + labelSize;
            paint.setColor(Color.rgb(51, 51, 51));
            paint.setTextSize(textSize);
            final float y = (centerY - heightSum / 2.0f + textSize) - (0.15f * textSize);
            drawOutlinedText(canvas, centerX, y, paint, String.valueOf(labelText));
            paint.setTypeface(typefaceFor(Typeface.NORMAL));
            paint.setTextSize(labelSize);
            final float paddingY = textSize * 0.1f;
            drawOutlinedText(canvas, centerX, (centerY + heightSum / 2.0f - paddingY), paint, getResources().getString(labelStringId));
        }

        // The thumb sits halfway across the ring band, at the current angle.
        final float xMove = (float) Math.cos(angle);
        final float yMove = (float) Math.sin(angle);
        final float ax = centerX + middleRadius * xMove;
        final float ay = centerY + middleRadius * yMove;
        thumbDrawable.setBounds((int) (ax - thumbSize), (int) (ay - thumbSize), (int) (ax + thumbSize + 0.5f), (int) (ay + thumbSize + 0.5f));
        thumbDrawable.draw(canvas);

        if (fontPadding) {
            paint.setTypeface(typefaceFor(Typeface.BOLD));
            paint.setTextSize(this.textSize);

            // townHeight pushes each baseline down by about 0.38 of the text size so a label sits
            // roughly centred on its point.
            float townHeight = textSize / 2.65f;
            for (TickMark eachMarker : tickMarks) {
                if (eachMarker.highlighted) {
                    final float x = centerX + labelRadius * (float) Math.cos(eachMarker.angle);
                    float y = centerY + tickLabelRadius * (float) Math.sin(eachMarker.angle);
                    y += townHeight;
                    String formatted;
                    if (eachMarker.duration > 0) {
                        // Marks of one hour or more show hours and shorter marks show minutes,
                        // giving 15, 30, 45, 1, 2, 3, 4.
                        final int markerHours = (int) (eachMarker.duration / ONE_MINUTE / rawSeconds);
                        final int markerMinutes = (int) (eachMarker.duration / ONE_MINUTE) % rawSeconds;
                        formatted = (markerHours > 0) ? String.valueOf(markerHours) : String.valueOf(markerMinutes);
                    } else {
                        final char symbol = (expireMode) ? '\u2718' : '\u2714';
                        formatted = String.valueOf(symbol);
                    }
                    // Marks at or below the current duration take the primary colour, the rest the
                    // secondary.
                    paint.setColor((eachMarker.duration <= duration) ? tickColorPrimary : tickColorSecondary);
                    // Labels left of centre are right-aligned and labels right of centre
                    // left-aligned, so text grows away from the dial. Within 1 px of centre they
                    // are centred.
                    paint.setTextAlign((centerX - x > 1.0f) ? Paint.Align.RIGHT :
                        ((x - centerX) > 1.0f) ? Paint.Align.LEFT : Paint.Align.CENTER);
                    drawOutlinedText(canvas, x, y, paint, formatted);
                }
            }
        }
    }

    private static void drawOutlinedText(Canvas canvas, float x, float y, Paint paint, final String txt)
    {
        // Draws the text twice, first with a dark shadow offset upward and then with a light
        // shadow offset downward, for an engraved edge. The shadow radius is the text size / 32,
        // capped at 1, and the light shadow stays set on the paint.
        final float shadowRadius = Math.min(paint.getTextSize() / 32.0F, 1.0F);
        paint.setShadowLayer(shadowRadius, 0.0F, -shadowRadius, Color.rgb(109, 109, 109));
        canvas.drawText(txt, x, y, paint);
        paint.setShadowLayer(shadowRadius, 0.0F, shadowRadius, Color.rgb(252, 252, 252));
        canvas.drawText(txt, x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        // A non-clickable timer returns false, so touches pass through untouched.
        if (isClickable()) {
            final int actionCode = MotionEventCompat.getActionMasked(event);
            final boolean isTapDetected = gestureDetector.onTouchEvent(event);
            result = true;

            // Once the detector claims a touch on the ring, every ancestor is told not to
            // intercept, so scrolling containers cannot take over the drag.
            if (isTapDetected) {
                ViewParent eachParent = getParent();
                while (eachParent != null) {
                    eachParent.requestDisallowInterceptTouchEvent(true);
                    eachParent = eachParent.getParent();
                }
            } else if ((MotionEvent.ACTION_CANCEL == actionCode) || (MotionEvent.ACTION_UP == actionCode)) {
                boolean refresh = false;
                final TickMark marker = nearestMarker(this.angle);

                if ((marker != null) && userDragging) {
                    modifyExpireTime = 0;
                    if (applyDuration(marker.duration, true)) {
                        invalidate();
                    }
                    if (userDragging) {
                        if (userActionListener != null) {
                            userActionListener = null;
                        }
                        userDragging = false;
                    }
                } else if (0.0 != touchOffset) {
                    touchOffset = 0.0f;
                    refresh = true;
                }

                if (refresh) {
                    invalidate();
                }
            }
        }
        return result;
    }

    private void refreshCountdown()
    {
        // Remaining time is narrowed to int before applyDuration clamps it to four hours, and it
        // is 0 once the expire time has passed. Example: 90,500 ms left gives an angle of about
        // 0.079 rad and a label of 2 minutes.
        if (isModifying()) {
            final long time = getTime();
            if (applyDuration((modifyExpireTime > time) ? ((int) (modifyExpireTime - time)) : 0, true)) {
                invalidate();
            }
        } else {
            updateExpireTime();
        }
    }

//--------------------------------------------------------------------------------------------------
// Inner Classes
//--------------------------------------------------------------------------------------------------

    private final class TimerGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public final boolean onDown(MotionEvent motionEvent)
        {
            // Returning true here is what lets the detector go on to deliver scrolls; a press off
            // the ring returns false and nothing further is claimed.
            return handleTouch(motionEvent.getX(), motionEvent.getY(), true, true);
        }

        @Override
        public final boolean onScroll(MotionEvent start, MotionEvent current, float dx, float dy)
        {
            return handleTouch(current.getX(), current.getY(), true, false);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent)
        {
            // The wider dead zone applies to taps. Returning false leaves the release for
            // onTouchEvent, which snaps the angle.
            handleTouch(motionEvent.getX(), motionEvent.getY(), false, true);
            return false;
        }
    }

    private final class TickRunnable implements Runnable
    {
        @Override
        public final void run()
        {
            // Reposts itself each second, so the chain ends only when onDetachedFromWindow removes
            // it.
            refreshCountdown();
            postDelayed(this, 1000L);
        }
    }

    private final class TickMark
    {
        /**
         * Highlighted marks get a label drawn beside the ring.
         */
        boolean highlighted;
        double angle;
        int duration;

        private TickMark(boolean highlighted, double angle, int duration)
        {
            this.highlighted = highlighted;
            this.angle = angle;
            this.duration = duration;
        }
    }
}
