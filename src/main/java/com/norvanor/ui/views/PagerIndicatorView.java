/*
 * Draws a row of page dots and animates the selected dot between pages in one of four styles: a
 * colour crossfade, a sliding swap, a worm-like stretch, or a shrinking hop along an arc. Colours,
 * dot size, margin, count and style are read from attributes once, at construction. After that,
 * setProgress supplies a fractional page position: the integer part is the current page and the
 * fraction is how far the move to the next page has gone. onDraw turns that value into positions
 * and colours, wrapping from the last page back to the first, and onMeasure sizes the view to fit
 * the row exactly.
 */
package com.norvanor.ui.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norvanor.R;

import java.util.Random;

public class PagerIndicatorView extends View {

    /**
     * Style codes are plain int constants, so onDraw can use them directly as switch case labels.
     */
    static final class IndicatorStyle {
        public static final int COLOR = 1;
        public static final int SLIDE = 2;
        public static final int SCALE = 3;
        public static final int WORM = 4;

        private static final int[] allTypes = new int[] {
                COLOR, SLIDE, SCALE, WORM
        };

        private static final Random random = new Random();

        /**
         * Returns a copy, so a caller that changes the array cannot alter the shared table. The
         * order is COLOR, SLIDE, SCALE, WORM.
         */
        public static int[] values() {
            return allTypes.clone();
        }

        /**
         * Picks one of the four styles uniformly, WORM included.
         */
        public static int randomValue() {
            return values()[random.nextInt(values().length)];
        }
    }

    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int defaultCount = 4;

    private final int selectedColor;
    private final int unselectedColor;
    private final int indicatorSize;
    private final int indicatorMargin;
    private final int indicatorCount;

    private float progress;

    /**
     * Stays COLOR when the style attribute is outside the accepted range.
     */
    private int animationType = IndicatorStyle.COLOR;
    /**
     * Scratch rectangle that interpolateRect reuses on every frame, so each call overwrites the
     * result returned by the previous one.
     */
    private final RectF rect = new RectF();

    public PagerIndicatorView(Context context) {
        this(context, null);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL);

        // Attributes are read by their position in the styleable. Missing colours and sizes fall
        // back to app resources. A missing count is 0, which makes the view draw nothing and keep
        // the measured size chosen by super.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicatorView);
        selectedColor = typedArray.getColor(0,
                ContextCompat.getColor(getContext(), R.color.medium_blue));
        unselectedColor = typedArray.getColor(1,
                ContextCompat.getColor(getContext(), R.color.pager_indicator_unselected));
        indicatorSize = typedArray.getDimensionPixelSize(2,
                getResources().getDimensionPixelSize(R.dimen.pager_indicator_size));
        indicatorMargin = typedArray.getDimensionPixelSize(3,
                getResources().getDimensionPixelSize(R.dimen.pager_indicator_margin));
        indicatorCount = typedArray.getInt(4, 0);
        // The style attribute is used as an index into values(): 0 gives COLOR, 1 SLIDE, 2 SCALE
        // and 3 WORM. A value of 4, which equals the WORM code, instead picks a random style each
        // time a view is built.
        int animationType = typedArray.getInt(5, 0);
        if (animationType == IndicatorStyle.WORM) {
            this.animationType = IndicatorStyle.randomValue();
        } else if (animationType >= 0 && animationType < IndicatorStyle.values().length) {
            this.animationType = IndicatorStyle.values()[animationType];
        }
        typedArray.recycle();
    }

    /**
     * For example, 2.25 means a quarter of the way from page 2 to page 3, or to page 0 when there
     * are three pages. Each call schedules a redraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero count must also stop here, because every style divides by indicatorCount through
        // a modulo.
        if (indicatorCount <= 0) {
            return;
        }

        switch (animationType) {
            case IndicatorStyle.COLOR:
                drawColorBlend(canvas);
                break;

            case IndicatorStyle.SLIDE:
                float position = progress;

                int currentPosition = (int) position;
                // The next page wraps to 0 after the last one. reverse therefore marks a move
                // where the next index falls below the current one, such as from the last page
                // back to page 0.
                int nextPosition = (currentPosition + 1) % indicatorCount;
                boolean reverse = nextPosition < currentPosition;

                // Dots are laid out from the right. endX starts at the centre of the last dot and
                // moves left by one dot plus one margin on each iteration.
                float endX = getWidth() - (indicatorMargin + indicatorSize / 2.f);
                float y = indicatorMargin + indicatorSize / 2.f;
                int length = indicatorSize + indicatorMargin;
                // Going forward, the current and next dots trade places across one step. In
                // reverse, they travel the distance between the first and last dot centres, and
                // the negative transformation moves the selected dot left while dot 0 moves right.
                // Example with 3 dots, size 10 and margin 5 (width 50): at progress 0.4 the
                // selected dot is drawn at 10 + 15*0.4 = 16 and dot 1 at 25 - 6 = 19.
                int translation = reverse ? (getWidth() - indicatorMargin * 2 - indicatorSize) : length;
                float transformation = reverse ? (currentPosition - position) : (position - currentPosition);

                for (int position1 = indicatorCount - 1; position1 >= 0; position1--) {
                    if (currentPosition == position1) {
                        paint.setColor(selectedColor);
                        canvas.drawCircle(endX + translation * transformation, y, indicatorSize / 2.f, paint);
                    } else if (nextPosition == position1) {
                        paint.setColor(unselectedColor);
                        canvas.drawCircle(endX - translation * transformation, y, indicatorSize / 2.f, paint);
                    } else {
                        paint.setColor(unselectedColor);
                        canvas.drawCircle(endX, y, indicatorSize / 2.f, paint);
                    }
                    endX -= length;
                }
                break;

            case IndicatorStyle.WORM:
                position = progress;

                currentPosition = (int) position;
                nextPosition = (currentPosition + 1) % indicatorCount;
                reverse = nextPosition < currentPosition;
                // Every dot is first drawn unselected at its centre; the selected pill is then
                // drawn on top of them.
                int segmentSize = indicatorSize + indicatorMargin;
                float progressLeft = position - currentPosition;
                float left = indicatorMargin + indicatorSize / 2.f;
                float top = indicatorMargin + indicatorSize / 2.f;
                paint.setColor(unselectedColor);
                for (int i = 0; i < indicatorCount; i++) {
                    canvas.drawCircle(left, top, indicatorSize / 2.f, paint);
                    left += segmentSize;
                }
                RectF targetRect;
                RectF endRect;
                RectF startRect;
                // startRect covers the current dot, targetRect is the fully stretched pill, and
                // endRect covers the next dot. In reverse, the pill stretches across the whole row
                // from the last dot and then shrinks onto the first.
                if (reverse) {
                    startRect = new RectF(getWidth() - indicatorMargin - indicatorSize, indicatorMargin,
                            getWidth() - indicatorMargin, indicatorMargin + indicatorSize);
                    targetRect = new RectF(indicatorMargin, indicatorMargin,
                            getWidth() - indicatorMargin, indicatorMargin + indicatorSize);
                    endRect = new RectF(indicatorMargin, indicatorMargin,
                            indicatorMargin + indicatorSize, indicatorMargin + indicatorSize);
                } else {
                    // left1 is the left edge of the current dot. The stretched target reaches the
                    // right edge of the next dot.
                    int left1 = indicatorMargin + currentPosition * (indicatorSize + indicatorMargin);
                    startRect = new RectF(left1, indicatorMargin, left1 + indicatorSize, indicatorMargin + indicatorSize);
                    targetRect = new RectF(left1, indicatorMargin, indicatorMargin + left1 + indicatorSize * 2,
                            indicatorMargin + indicatorSize);
                    endRect = new RectF(indicatorSize + left1 + indicatorMargin, indicatorMargin,
                            left1 + indicatorMargin + indicatorSize * 2, indicatorMargin + indicatorSize);
                }
                RectF resultRect;
                // The first half of the fraction grows the pill from start to target and the
                // second half shrinks it from target to end, each half rescaled to 0..1. Example:
                // a fraction of 0.75 becomes 0.5, so the left edge has moved half a step while the
                // right edge stays at the next dot.
                if (progressLeft < 0.5f) {
                    progressLeft *= 2;
                    resultRect = interpolateRect(progressLeft, startRect, targetRect);
                } else {
                    progressLeft = (progressLeft - 0.5f) * 2;
                    resultRect = interpolateRect(progressLeft, targetRect, endRect);
                }
                paint.setColor(selectedColor);
                // A corner radius of half the height turns both ends into semicircles.
                canvas.drawRoundRect(resultRect, startRect.height() / 2, startRect.height() / 2, paint);
                break;

            case IndicatorStyle.SCALE:
                position = progress;

                currentPosition = (int) position;
                nextPosition = (currentPosition + 1) % indicatorCount;
                reverse = nextPosition < currentPosition;
                int translate = indicatorMargin + indicatorSize;
                float rowY = indicatorMargin + indicatorSize / 2.f;
                float dotX = indicatorMargin + indicatorSize / 2.f;
                float fraction = position - currentPosition;
                paint.setColor(unselectedColor);
                for (int i = 0; i < indicatorCount; i++) {
                    canvas.drawCircle(dotX, rowY, indicatorSize / 2.f, paint);
                    dotX += translate;
                }
                paint.setColor(selectedColor);
                // The radius is a full half-size at fractions 0 and 1 and drops to a quarter of
                // the size at 0.5. With size 10 it goes 5, then 2.5, then 5.
                float scale = indicatorSize / 4.f + indicatorSize / 2.f * Math.abs(0.5f - fraction);

                // Going forward, the arc is centred midway between the current and next dot
                // centres. In reverse, it is centred on the middle of the view.
                float destination = !reverse ? (indicatorMargin + indicatorSize + indicatorMargin / 2.f + currentPosition * (indicatorMargin + indicatorSize)) : (getWidth() / 2.f);
                float x = destination;
                float y2 = indicatorMargin + indicatorSize / 2.f;
                if (reverse) {
                    // The amplitude is half the span between the first and last dot centres, and
                    // cosine running from 360 down to 180 degrees takes x from the last dot to the
                    // first.
                    x += ((getWidth() - indicatorMargin * 2 - indicatorSize) / 2.f) * Math.cos(Math.toRadians(360 - 180 * fraction));
                } else {
                    // Cosine over 180 to 360 degrees takes x from the current dot centre (midpoint
                    // minus half a step) to the next dot centre (midpoint plus half a step).
                    x += ((indicatorMargin + indicatorSize) / 2.f) * Math.cos(Math.toRadians(180 + 180 * fraction));
                }
                // Sine over 180 to 360 degrees is never positive, so the dot rises above the row,
                // by at most a quarter step at fraction 0.5.
                y2 += ((indicatorMargin + indicatorSize) / 4.f) * Math.sin(Math.toRadians(180 + 180 * fraction));
                canvas.drawCircle(x, y2, scale, paint);
                break;

            default:
                break;
        }
    }

    /**
     * Dots stay in place and only their colours change. ArgbEvaluator blends each channel, so at
     * fraction 0.25 the current dot is 75% selected colour and the next dot 25%. All other dots
     * keep the unselected colour.
     */
    private void drawColorBlend(Canvas canvas) {
        int position = (int) progress;
        int nextPosition = (position + 1) % indicatorCount;
        int segmentSize = indicatorSize + indicatorMargin;

        float progressLeft = progress - position;
        float xEnd = indicatorMargin;
        float x = xEnd + indicatorSize / 2.f;
        float top = indicatorMargin + indicatorSize / 2.f;
        int currentColor = (int) colorEvaluator.evaluate(progressLeft, selectedColor, unselectedColor);
        int nextColor = (int) colorEvaluator.evaluate(progressLeft, unselectedColor, selectedColor);
        for (int i = 0; i < indicatorCount; i++) {
            int color = unselectedColor;
            if (i == position) {
                color = currentColor;
            } else if (i == nextPosition) {
                color = nextColor;
            }
            paint.setColor(color);
            canvas.drawCircle(x, top, indicatorSize / 2.f, paint);
            x += segmentSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a positive count, the parent's measure spec is ignored and the row is sized
        // exactly. Count 3, size 10 and margin 5 give 3*10 + 4*5 = 50 wide by 20 high. Otherwise
        // the result from super stands.
        if (indicatorCount > 0) {
            int width = indicatorSize * indicatorCount + (indicatorCount + 1) * indicatorMargin;
            int height = indicatorSize + indicatorMargin * 2;
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Blends each edge linearly, with factor 0 giving before and 1 giving after. The value
     * returned is the shared rect field, not a new object.
     */
    private RectF interpolateRect(float factor, RectF before, RectF after) {
        float left = before.left + (after.left - before.left) * factor;
        float top = before.top + (after.top - before.top) * factor;
        float right = before.right + (after.right - before.right) * factor;
        float bottom = before.bottom + (after.bottom - before.bottom) * factor;
        rect.set(left, top, right, bottom);
        return rect;
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public int getIndicatorCount() {
        return indicatorCount;
    }

    public int getIndicatorMargin() {
        return indicatorMargin;
    }

    public int getSelectedIndicatorColor() {
        return selectedColor;
    }

    public int getUnselectedIndicatorColor() {
        return unselectedColor;
    }
}
