/*
 * A video trim bar: a RelativeLayout stacking a frame strip that receives any child views, two
 * draggable thumbs drawn by ThumbLayout over it, black bars above and below, and a white picker
 * line. Values are integers on a 0..maxLength scale. ThumbLayout reports drags as fractions that
 * setListener converts to values, while setStartThumbValue, setEndThumbValue and setPicker convert
 * values back to x positions through fractionToX. Because positions depend on measured widths,
 * onLayout reapplies the stored start, end and picker values whenever the bounds change.
 */
package com.norvanor.ui.widget.framerangebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norvanor.R;

public class FrameRangeBar extends RelativeLayout {
    private int activeColor;
    private int inactiveColor;
    /**
     * Pixel defaults used only when no XML attributes are given; initViews overrides them from
     * attribute indices 0 to 5.
     */
    private int sidePadding = 30;
    private int edgePadding = 0;
    private int thumbWidth = 15;
    private int barThickness = 5;
    private RangeListener listener;
    /**
     * With the default of 100, endValue below starts at 100, which is the full range.
     */
    private int maxLength = 100;
    private int startValue = 0;
    private int pickerValue = 0;
    private int endValue = maxLength;
    private View pickerView;
    private FrameLayout frameContainer;
    private ThumbLayout sliderBar;
    private View topBar, bottomBar;
    private int barHeight = 5;

    public FrameRangeBar(Context context) {
        super(context);
        initViews(null);
    }

    public FrameRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public FrameRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    @TargetApi(21)
    public FrameRangeBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        this.activeColor = ContextCompat.getColor(getContext(), R.color.medium_blue);
        this.inactiveColor = ContextCompat.getColor(getContext(), R.color.framebar_color_white_80);
        this.pickerView = new View(getContext());
        pickerView.setBackgroundColor(Color.WHITE);
        ViewCompat.postInvalidateOnAnimation(this);
        // Always read from resources, so the default of 5 above never reaches the bars.
        this.barHeight = getResources().getDimensionPixelSize(R.dimen.video_frame_slider_black_bar_height);

        if (attrs != null) {
            // The indices 0 to 5 must match the position of each attribute in
            // R.styleable.FrameRangeBar.
            final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.FrameRangeBar, 0, 0);
            try {
                this.activeColor = attributes.getColor(0, activeColor);
                this.inactiveColor = attributes.getColor(1, inactiveColor);
                this.barThickness = attributes.getDimensionPixelSize(2, barThickness);
                this.thumbWidth = attributes.getDimensionPixelSize(3, thumbWidth);
                this.sidePadding = attributes.getDimensionPixelSize(4, sidePadding);
                this.edgePadding = attributes.getDimensionPixelSize(5, edgePadding);
                // The background is set only when attributes are present; otherwise the view keeps
                // whatever background it had.
                setBackgroundColor(this.inactiveColor);
            } finally {
                attributes.recycle();
            }
        }

        this.frameContainer = new FrameLayout(getContext());
        this.frameContainer.setId(R.id.frame_bar_container);
        this.frameContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same padding applies on both sides, e.g. the defaults 30 and 0 give 30 px left and
        // right.
        int containerPadding = sidePadding + edgePadding;
        frameContainer.setPadding(containerPadding, 0, containerPadding, 0);

        this.sliderBar = new ThumbLayout(getContext(),
                this.sidePadding, this.thumbWidth, this.barThickness,
                this.activeColor, this.inactiveColor, this.edgePadding);

        // ALIGN_TOP and ALIGN_BOTTOM to the container make the slider overlay exactly the frame
        // strip's height.
        RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sliderLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.frame_bar_container);
        sliderLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frame_bar_container);

        topBar = new View(getContext());
        topBar.setId(R.id.frame_bar_top_bar);
        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        topBar.setBackgroundColor(Color.BLACK);
        topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        bottomBar = new View(getContext());
        bottomBar.setId(R.id.frame_bar_bottom_bar);
        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        bottomBar.setBackgroundColor(Color.BLACK);
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The height of 0 is overridden by the align rules, which stretch the picker to the frame
        // container's height.
        LayoutParams pickerViewLayoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.send_video_framerangebar_picker_width), 0);
        pickerViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.frame_bar_container);
        pickerViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frame_bar_container);

        LayoutParams frameContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the frame strip between the two black bars.
        frameContainerLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
        frameContainerLayoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        // The add order sets the drawing order: the slider is drawn over the frames and the picker
        // over everything. These calls pass through the addView override below.
        this.addView(topBar, topBarLayoutParams);
        this.addView(frameContainer, frameContainerLayoutParams);
        this.addView(sliderBar, sliderLayoutParams);
        this.addView(bottomBar, bottomBarLayoutParams);
        this.addView(pickerView, pickerViewLayoutParams);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            setStartThumbValue(this.startValue);
            setEndThumbValue(this.endValue);
            positionPicker(this.pickerValue);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the five internal views are attached to the RelativeLayout itself; anything else,
        // such as children declared in XML or added by callers, goes into frameContainer.
        if (child == frameContainer || child == pickerView || child == sliderBar
                || child == topBar || child == bottomBar) {
            super.addView(child, index, params);
        } else {
            this.frameContainer.addView(child, index, params);
        }
    }

    /**
     * Claims touches the slider did not take while enabled; no drag handling happens here.
     */
    public boolean onTouchEvent(final MotionEvent e) {
        return this.isEnabled();
    }

    public void setListener(final RangeListener rangeListener) {
        this.listener = rangeListener;
        // Replaces ThumbLayout's listener; until this is called, dragging moves the thumbs but
        // startValue and endValue stay unchanged.
        this.sliderBar.listener = new ThumbLayout.ThumbListener() {
            @Override
            public final void onStartChanged(final float fraction) {
                // The cast truncates, e.g. fraction 0.257 with maxLength 100 gives 25.
                FrameRangeBar.this.startValue = (int) (FrameRangeBar.this.maxLength * fraction);
                if (rangeListener != null) {
                    rangeListener.onStartChanged(FrameRangeBar.this.startValue);
                }
            }

            @Override
            public final void onEndChanged(final float fraction) {
                FrameRangeBar.this.endValue = (int) (FrameRangeBar.this.maxLength * fraction);
                if (rangeListener != null) {
                    rangeListener.onEndChanged(FrameRangeBar.this.endValue);
                }
            }
        };
    }

    public void setPicker(final int value) {
        positionPicker(value);
        // Stored so onLayout can reapply it after a size change.
        this.pickerValue = value;
    }

    private void positionPicker(final int value) {
        // E.g. value 50 of 100 gives fraction 0.5, the midpoint between the start anchor and the
        // track end. Only the lower bound is clamped below.
        float x = this.sliderBar.fractionToX((float) value / (float) this.maxLength);
        if (x < 0f) { // clamp min
            x = 0f;
        }
        // Centers the picker on x using integer halving, e.g. width 5 shifts it by 2; the width is
        // 0 before layout, which is why onLayout repositions it.
        x = x - this.pickerView.getWidth() / 2;
        this.pickerView.setX(x);
    }

    public void setMaxLength(final int length) throws IllegalArgumentException {
        if (length <= 0) {
            throw new IllegalArgumentException("length should be bigger than zero but currently " + length);
        } else {
            // Called before maxLength changes, so it compares against the old length: with old 100
            // and end 100, setMaxLength(250) sets end to 250, while an end of 80 stays 80. The
            // thumbs are not moved until the next layout change or thumb setter.
            setEndValue(length);
            this.maxLength = length;
        }
    }

    public int getStartValue() {
        return this.startValue;
    }

    public void setEndThumbValue(final int value) {
        this.endValue = value;
        // Notifies the RangeListener even for programmatic changes, so each layout change re-fires
        // onEndChanged with the stored value.
        this.sliderBar.endThumb.setAnchorX(this.sliderBar.fractionToX((float) this.endValue / (float) this.maxLength));
        if (this.listener != null) {
            this.listener.onEndChanged(this.endValue);
        }
        this.sliderBar.invalidate();
    }

    public void setStartThumbValue(final int value) {
        this.startValue = value;
        // Same as the end thumb: onLayout re-fires onStartChanged with the stored value.
        this.sliderBar.startThumb.setAnchorX(this.sliderBar.fractionToX((float) this.startValue / (float) this.maxLength));
        if (this.listener != null) {
            this.listener.onStartChanged(this.startValue);
        }
        this.sliderBar.invalidate();
    }

    public int getPickerValue() {
        return pickerValue;
    }

    public int getEndValue() {
        return this.endValue;
    }

    public void setEndValue(final int value) {
        // Takes effect only while the end is at the full range, and changes the stored value
        // without moving the thumb.
        if (this.endValue == this.maxLength) {
            this.endValue = value;
        }
    }
}
