/*
 * Builds a settings row with a label, an optional summary, a mark and an exclamation badge,
 * configured from the same attribute set that SettingCompoundButton uses. The mark and the badge
 * are mutually exclusive: showing one hides the other, while hiding one leaves the other alone.
 * The badge field is filled by ButterKnife through the generated binding class.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.SingleChildLayout;

public class SettingView extends SingleChildLayout {

    @BindView(R.id.setting_exclamation)
    BadgeTextView mExclamation;

    private TextView labelView;
    private TextView summaryView;
    private View markView;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_settings, this, true);
        // Must run after inflation so that the required badge view exists when the binding looks
        // it up.
        ButterKnife.bind(this);

        labelView = (TextView) findViewById(R.id.setting_label);
        summaryView = (TextView) findViewById(R.id.setting_summary);
        markView = findViewById(R.id.setting_mark);
        View divider = findViewById(R.id.setting_divider);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Setting);
        try {
            setLabel(array.getString(0));
            setSummary(array.getString(1));

            final boolean hideBottomBorder = array.getBoolean(4, false);
            final int visibility = hideBottomBorder ? GONE : VISIBLE;
            divider.setVisibility(visibility);

            // Applied last, so a row that starts with the badge showing also starts with the mark
            // hidden.
            final boolean showExclamation = array.getBoolean(3, false);
            setExclamationVisible(showExclamation);
        } finally {
            array.recycle();
        }
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setSummary(String summary) {
        final int visibility = TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE;
        summaryView.setVisibility(visibility);
        summaryView.setText(summary);
    }

    public void setSummaryVisibility(int visibility) {
        summaryView.setVisibility(visibility);
    }

    /**
     * The two setters call each other only when showing something, and always pass false. Example:
     * setMarkVisible(true) shows the mark and calls setExclamationVisible(false), which hides the
     * badge and stops there.
     */
    public final void setMarkVisible(boolean visible) {
        if (null != markView) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            markView.setVisibility(visibility);
        }

        if (visible) {
            setExclamationVisible(!visible);
        }
    }

    /**
     * Mirrors setMarkVisible: showing the badge hides the mark, and hiding the badge does not
     * touch the mark.
     */
    public final void setExclamationVisible(boolean visible) {
        if (null != mExclamation) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            mExclamation.setVisibility(visibility);
        }

        if (visible) {
            setMarkVisible(!visible);
        }
    }
}
