/*
 * Circular picker over six fixed second values. Touch angle is mapped to one of six 60-degree
 * sectors. On each selection the circle drawable, the count and plural label and the highlighted
 * corner label are updated, and then onValueChanged is called. Four corner labels are positioned
 * after the square frame is measured. Subclasses handle the cancel and set-time buttons and the
 * value callback.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.R;

/**
 * View that lets the user pick an ephemeral timer value in seconds.
 */
public abstract class EphemeralPicker extends LinearLayout {

    /**
     * Parallel to values and countViewIds: drawableIds[i], countViewIds[i] and values[i] all
     * describe the same choice, so all three arrays must keep the same length and order.
     */
    private final int[] drawableIds;
    private ImageView circleImage;
    private final int[] countViewIds;
    private TextView countText;
    private TextView secondsText;
    private TextView[] countViews;
    private int currentValue;
    private final int[] values;

    /**
     * The only public constructor passes null attrs, so this view is built in code rather than
     * from XML attributes.
     */
    public EphemeralPicker(Context context) {
        this(context, null, 0);
    }

    private EphemeralPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        values = new int[]{1, 3, 5, 10, 25, 60};
        drawableIds = new int[]{
                R.drawable.timebomb_circle1,
                R.drawable.timebomb_circle2,
                R.drawable.timebomb_circle3,
                R.drawable.timebomb_circle4,
                R.drawable.timebomb_circle5,
                R.drawable.timebomb_circle6
        };
        countViewIds = new int[]{
                R.id.ephemeral_count_1,
                R.id.ephemeral_count_2,
                R.id.ephemeral_count_3,
                R.id.ephemeral_count_4,
                R.id.ephemeral_count_5,
                R.id.ephemeral_count_6
        };
        LayoutInflater.from(context).inflate(R.layout.view_ephemeral_picker_pager_v2, this, true);
        circleImage = (ImageView) findViewById(R.id.ephemeral_circle_image);
        SquareFrameLayout ephemeralCircleFrame = (SquareFrameLayout) findViewById(R.id.ephemeral_circle_frame);
        ephemeralCircleFrame.setOnMeasureListener(new SquareFrameLayout.OnMeasureListener() {
            @Override
            public void onMeasured(int size) {

                // Worked example with size 400 and a frame margin of 20: squareSize = 400 - 40 =
                // 360, orig73lat = 360*3/4 + 3*20/2 = 270 + 30 = 300, and diag45fin = 360*17/20 +
                // 30 = 306 + 30 = 336. The multiplication runs before the integer division.
                int squareSize = size - 2 * getResources().getDimensionPixelSize(R.dimen.ephemeral_picker_circle_frame_margin);
                int orig73lat = squareSize * 3 / 4 + 3 * getResources().getDimensionPixelSize(R.dimen.ephemeral_picker_circle_frame_margin) / 2;
                int diag45fin = squareSize * 17 / 20 + 3 * getResources().getDimensionPixelSize(R.dimen.ephemeral_picker_circle_frame_margin) / 2;

                // place the corner count labels around the circle

                FrameLayout.LayoutParams countViewLayoutParams;

                // Labels 0 and 2 get a left margin and labels 3 and 5 a right margin, paired with
                // bottom or top margins. Labels 1 and 4 are not adjusted here.
                countViewLayoutParams = (FrameLayout.LayoutParams) countViews[0].getLayoutParams();
                countViewLayoutParams.leftMargin = orig73lat;
                countViewLayoutParams.bottomMargin = diag45fin;

                countViewLayoutParams = (FrameLayout.LayoutParams) countViews[2].getLayoutParams();
                countViewLayoutParams.leftMargin = orig73lat;
                countViewLayoutParams.topMargin = diag45fin;

                countViewLayoutParams = (FrameLayout.LayoutParams) countViews[3].getLayoutParams();
                countViewLayoutParams.rightMargin = orig73lat;
                countViewLayoutParams.topMargin = diag45fin;

                countViewLayoutParams = (FrameLayout.LayoutParams) countViews[5].getLayoutParams();
                countViewLayoutParams.rightMargin = orig73lat;
                countViewLayoutParams.bottomMargin = diag45fin;
            }
        });
        countText = (TextView) findViewById(R.id.ephemeral_count);
        secondsText = (TextView) findViewById(R.id.ephemeral_seconds);
        countViews = new TextView[countViewIds.length];
        int i = 0;
        // Looks up each corner label and writes its value as text. This relies on values being at
        // least as long as countViewIds.
        while (i < countViewIds.length) {
            countViews[i] = (TextView) findViewById(countViewIds[i]);
            countViews[i].setText(Integer.toString(values[i]));
            i = i + 1;
        }
        findViewById(R.id.ephemeral_circle_frame).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The value follows the finger
                // while dragging.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();
                    // The arguments to atan2 are swapped (x offset first, upward offset second),
                    // so 0 points straight up and the angle grows clockwise: right of center is
                    // about +π/2, left is about -π/2, and straight down is ±π.
                    double angle = Math.atan2(x - v.getWidth() / 2.0F, v.getHeight() / 2.0F - y);
                    // The sectors are π/3 wide. Clockwise from the top they give values[0], [1],
                    // [2] on the right half and values[3], [4], [5] going from bottom-left back
                    // up. Example: a touch level with the center on the right gives an angle near
                    // 1.57, so the value is values[1] = 3. An angle of exactly π matches no branch
                    // and leaves the value unchanged.
                    if (angle < -2.0943951023931953d) {
                        setValue(values[3]);
                    } else if (angle < -1.0471975511965976d) {
                        setValue(values[4]);
                    } else if (angle < 0.0d) {
                        setValue(values[5]);
                    } else if (angle < 1.0471975511965976d) {
                        setValue(values[0]);
                    } else if (angle < 2.0943951023931953d) {
                        setValue(values[1]);
                    } else if (angle < 3.141592653589793d) {
                        setValue(values[2]);
                    }
                }
                // The event is always consumed, so later MOVE events keep reaching this listener.
                return true;
            }
        });
        Button cancelButton = (Button) findViewById(R.id.ephemeral_picker_cancel);
        Button setTimeButton = (Button) findViewById(R.id.ephemeral_picker_set_time);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        setTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetTime();
            }
        });
    }

    /**
     * Finds the index of value by a linear scan. A negative value selects index 4 (25 seconds). A
     * non-negative value has to be one of values, or index stays -1 and the array access fails.
     */
    public void setValue(int value) {
        int i = 0;
        int index = -1;
        int candidate = 0;
        while (candidate < values.length) {
            if (values[candidate] == value) {
                index = candidate;
            }
            candidate++;
        }
        if (value < 0) {
            index = 4;
            value = values[4];
        }
        circleImage.setImageDrawable(getResources().getDrawable(drawableIds[index]));
        countText.setText(Integer.toString(value));
        // The plural form of the label is chosen by the numeric value, for example 1 compared with
        // 25.
        secondsText.setText(getContext().getResources().getQuantityText(R.plurals.ephemeral_picker_seconds, value));
        currentValue = value;
        // Every label is reset to the normal color first, so only the selected label ends up
        // highlighted.
        while (i < countViews.length) {
            countViews[i].setTextColor(getResources().getColor(R.color.ephemeral_picker_text_color));
            i++;
        }
        countViews[index].setTextColor(getResources().getColor(R.color.ephemeral_picker_text_highlight_color));
        // Called on every ACTION_DOWN and ACTION_MOVE, even when the value has not changed.
        onValueChanged(value);
    }

    public abstract void onCancel();

    public abstract void onSetTime();

    public abstract void onValueChanged(int i);
}
