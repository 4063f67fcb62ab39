/*
 * Builds a settings row with a label, an optional summary and either a switch or a checkbox,
 * chosen by a boolean attribute. Tapping anywhere on the inflated row toggles the button, and that
 * notifies the registered checked listener. setChecked changes the state silently by detaching the
 * remembered listener around the change; this relies on listeners being set through
 * setOnCheckedChangeListener here, not directly on the public button. bind finds a row in an
 * activity by id, sets its initial state and then attaches a listener.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.SingleChildLayout;

public class SettingCompoundButton extends SingleChildLayout {

    private TextView labelView;
    private TextView summaryView;
    public CompoundButton compoundButton;

    /**
     * Remembered so setChecked can detach and restore it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public SettingCompoundButton(Context context) {
        this(context, null);
    }

    public SettingCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setClickable(true);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Setting);
        try {
            // This boolean attribute picks the switch layout when true and the checkbox layout
            // otherwise. The choice cannot change after construction.
            boolean switchButton = array.getBoolean(2, false);
            int layoutId = switchButton ? R.layout.view_settings_switch : R.layout.view_settings_checkbox;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(layoutId, this, true);

            View divider = findViewById(R.id.setting_divider);
            labelView = (TextView) findViewById(R.id.setting_label);
            summaryView = (TextView) findViewById(R.id.setting_summary);
            compoundButton = (CompoundButton) findViewById(R.id.setting_compound_button);
            // The tag is set to this row's id, so a listener that receives only the button can
            // tell which setting changed by calling getTag.
            compoundButton.setTag(getId());

            boolean hideBottomBorder = array.getBoolean(4, false);
            final int visibility = hideBottomBorder ? View.GONE : View.VISIBLE;
            divider.setVisibility(visibility);

            // toggle goes through the button's normal checked change, so user taps do reach the
            // listener, unlike setChecked below.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compoundButton.toggle();
                }
            });

            // An attribute that is not set yields null here, and setSummary then hides the summary
            // view.
            setLabel(array.getString(0));
            setSummary(array.getString(1));
        } finally {
            array.recycle();
        }
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabel(int id) {
        labelView.setText(id);
    }

    /**
     * Any id of 0 or less hides the summary and leaves its previous text in place.
     */
    public void setSummary(int summaryResId) {
        final int visibility = summaryResId > 0 ? View.VISIBLE : View.GONE;
        summaryView.setVisibility(visibility);

        if (summaryResId > 0) {
            summaryView.setText(summaryResId);
        }
    }

    public void setSummary(String summary) {
        final int visibility = TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE;
        summaryView.setVisibility(visibility);
        summaryView.setText(summary);
    }

    public void setChecked(boolean checked) {
        // Setting the state it already has does nothing, so no listener fires.
        if (compoundButton.isChecked() != checked) {
            // detach the listener so that setting the state here does not notify it
            if (checkedListener != null) {
                compoundButton.setOnCheckedChangeListener(null);
                compoundButton.setChecked(checked);
                compoundButton.setOnCheckedChangeListener(checkedListener);
            } else {
                compoundButton.setChecked(checked);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Compared by identity. Passing null clears the listener both on the button and in the
        // remembered field.
        if (listener != checkedListener) {
            compoundButton.setOnCheckedChangeListener(listener);
            checkedListener = listener;
        }
    }

    public static SettingCompoundButton bind(Activity activity,
                                             int resId,
                                             boolean checked,
                                             CompoundButton.OnCheckedChangeListener listener) {
        SettingCompoundButton button = (SettingCompoundButton) activity.findViewById(resId);
        // Returns null when the id is not found in the activity. The state is applied before the
        // listener is attached, so the new listener is not called for the initial value.
        if (button != null) {
            button.setChecked(checked);
            button.setOnCheckedChangeListener(listener);
        }
        return button;
    }
}
