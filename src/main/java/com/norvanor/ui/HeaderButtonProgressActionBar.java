/*
 * A Toolbar subclass that drives a title, a positive button and a progress bar found among its
 * inflated children. The views are looked up in onFinishInflate, so before that the fields are
 * null and most setters do nothing. setSaving(true) swaps the positive button for the progress
 * bar, and false swaps them back.
 */
package com.norvanor.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.R;

public class HeaderButtonProgressActionBar extends Toolbar {
    private OnClickListener negativeListener;
    private TextView positiveButton;
    private TextView titleView;
    private ProgressBar progressBar;

    public HeaderButtonProgressActionBar(Context context) {
        super(context);
    }

    public HeaderButtonProgressActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderButtonProgressActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children exist only after inflation, so the lookups run here rather than in the
     * constructors; an id absent from the layout leaves its field null.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.positiveButton = (TextView)this.findViewById(R.id.header_action_bar_positive_button);
        this.titleView = (TextView)this.findViewById(R.id.header_action_bar_title);
        this.progressBar = (ProgressBar)this.findViewById(R.id.save_progress);
    }

    public void setTitle(String title) {
        if(this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public void setPositiveButtonLabel(String title) {
        if(this.positiveButton != null) {
            this.positiveButton.setText(title);
        }

    }

    public void setPositiveButtonEnabled(boolean enabled) {
        if(this.positiveButton != null) {
            this.positiveButton.setEnabled(enabled);
        }

    }

    /**
     * Only stored here; nothing in this class attaches it to a view, and callers read it back with
     * getNegativeListener.
     */
    public void setNegativeButtonOnClickListener(OnClickListener listener) {
        this.negativeListener = listener;
    }

    public final OnClickListener getNegativeListener() {
        return this.negativeListener;
    }

    /**
     * Attached straight to the button, unlike the negative listener, which is only kept.
     */
    public void setPositiveButtonOnClickListener(OnClickListener listener) {
        if(this.positiveButton != null) {
            this.positiveButton.setOnClickListener(listener);
        }

    }

    public final void setSaving(boolean saving) {
        if(this.positiveButton != null) {
            // The button and the progress bar are never visible together.
            this.positiveButton.setVisibility(saving? View.GONE:View.VISIBLE);
        }

        if(this.progressBar != null) {
            this.progressBar.setVisibility(saving?View.VISIBLE:View.GONE);
        }

    }
}
