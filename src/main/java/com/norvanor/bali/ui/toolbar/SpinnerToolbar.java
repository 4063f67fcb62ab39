/*
 * Manages a toolbar holding a title view, a count view and a spinner from its inflated layout,
 * where tapping the title opens the spinner. The title and count are kept in fields, so values set
 * before inflation are applied when onFinishInflate finds the views.
 */
package com.norvanor.bali.ui.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.R;

/**
 * A simple custom toolbar with a title text view, a count text view and a spinner
 */
public final class SpinnerToolbar extends Toolbar {

    private TextView titleView;
    private TextView countView;
    private Spinner spinner;

    private String title;
    private String count;

    public SpinnerToolbar(final Context context) {
        super(context);
    }

    public SpinnerToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.toolbar_title_button);
        countView = (TextView) findViewById(R.id.toolbar_title_count);
        spinner = (Spinner) findViewById(R.id.select_contact_spinner);

        // Replays the stored values; setCount also sets the count view's visibility here.
        setTitle(title);
        setCount(count);

        if (titleView != null) {
            // Forwards title taps to the spinner so the title acts as its trigger; the spinner is
            // checked at tap time because it may be absent from the layout.
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (spinner != null) {
                        spinner.performClick();
                    }
                }
            });
        }
    }

    public final void setTitle(final String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public final void setCount(final String count) {
        this.count = count;
        if (countView != null) {
            countView.setText(count);
            // A null or empty count hides the view completely, e.g. "" gives GONE and "3" gives
            // VISIBLE.
            countView.setVisibility(TextUtils.isEmpty(count) ? GONE : VISIBLE);
        }
    }

    /**
     * Routes the base Toolbar resource-id setter to the custom title view.
     */
    @Override
    public final void setTitle(final int resId) {
        setTitle(getContext().getString(resId));
    }

    public final Spinner getSpinner() {
        return spinner;
    }

    public final TextView getSpinnerTitle() {
        return titleView;
    }

    public final TextView getSpinnerCount() {
        return countView;
    }
}
