/*
 * Two-option toggle whose left and right halves come from an inflated layout, with labels read
 * from the SegmentedControl styleable. A click on either half calls selectOption, which marks only
 * that half as activated, stores its index and notifies the listener. onFinishInflate selects
 * option 0 during inflation, which is before the owner can attach a listener.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.log.Logger;

public class SegmentedControl extends RelativeLayout {

    public interface OptionSelectedListener {
        public void onOptionSelected(int option);
    }

    private LinearLayout leftOption;
    private LinearLayout rightOption;
    /**
     * 0 means left and 1 means right; holds whatever selectOption last received.
     */
    private int selectedOption = 0;
    private OptionSelectedListener listener = null;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate layout for this custom component
        LayoutInflater.from(context).inflate(R.layout.view_segmented_control, this, true);

        // Set option labels
        TextView option0Label = (TextView) findViewById(R.id.optionLeftText);
        TextView option1Label = (TextView) findViewById(R.id.optionRightText);
        // Index 0 labels the left option and index 1 the right; a missing attribute gives a null
        // string, which shows as empty text.
        TypedArray optionLabels = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedControl,
                defStyle, 0);
        try {
            option0Label.setText(optionLabels.getString(0));
            option1Label.setText(optionLabels.getString(1));
        } finally {
            optionLabels.recycle();
        }

        // Add outer padding
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.segmented_control_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.segmented_control_vertical_padding);
        // The padding surrounds the whole control, using sizes from dimension resources.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftOption = (LinearLayout) findViewById(R.id.optionLeft);
        // Both halves share one listener, which tells them apart by identity.
        leftOption.setOnClickListener(clickListener);
        rightOption = (LinearLayout) findViewById(R.id.optionRight);
        rightOption.setOnClickListener(clickListener);

        // Select the first option
        selectOption(0);
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * onFinishInflate attaches it, even though it is declared later.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == leftOption) {
                Logger.logGesture("Left option clicked", SegmentedControl.class);
                selectOption(0);
            } else if (view == rightOption) {
                Logger.logGesture("Right option clicked", SegmentedControl.class);
                selectOption(1);
            }
        }
    };

    public final void selectOption(int newOption) {
        // Both halves are cleared first, so at most one ends up activated.
        leftOption.setActivated(false);
        rightOption.setActivated(false);
        // The value is stored before the switch, so any int is kept; for a value other than 0 or
        // 1, neither half is activated but the listener is still notified.
        switch (selectedOption = newOption) {
            case 0:
                leftOption.setActivated(true);
                break;
            case 1:
                rightOption.setActivated(true);
                break;
        }
        // Selecting the option that is already selected also notifies the listener, because there
        // is no change check.
        if (listener != null) {
            listener.onOptionSelected(newOption);
        }
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setOnOptionSelectedListener(OptionSelectedListener listener) {
        this.listener = listener;
    }
}
