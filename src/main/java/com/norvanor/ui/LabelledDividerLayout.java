/*
 * Groups a divider line image with a left and a right text label. It offers setters for the label
 * text, separate visibility control for all three views, and getters for the two labels.
 */
package com.norvanor.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LabelledDividerLayout extends LinearLayout {
    private ImageView dividerLine;
    private TextView leftLabel;
    private TextView rightLabel;

    /**
     * Sets the text only when it differs, which skips a redundant setText for an unchanged label.
     */
    public final void setLeftLabel(String text) {
        if (!this.leftLabel.getText().equals(text)) {
            this.leftLabel.setText(text);
        }
    }

    public final void setRightLabel(String text) {
        if (!this.rightLabel.getText().equals(text)) {
            this.rightLabel.setText(text);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public final void setLeftLabelViewVisibility(int visibility) {
        this.leftLabel.setVisibility(visibility);
    }

    public final void setRightLabelViewVisibility(int visibility) {
        this.rightLabel.setVisibility(visibility);
    }

    public final void setDividerLineViewVisibility(int visibility) {
        this.dividerLine.setVisibility(visibility);
    }

    public final TextView getLeftLabel() {
        return this.leftLabel;
    }

    public final TextView getRightLabel() {
        return this.rightLabel;
    }

    protected LabelledDividerLayout() {
        super(null);
    }
}
