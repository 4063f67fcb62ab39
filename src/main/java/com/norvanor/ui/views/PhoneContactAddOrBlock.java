/*
 * Inflates its row layout into itself and publishes its own laid-out width through an observable
 * value after every layout pass, so other code can react to size changes.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvanor.R;
import com.norvanor.util.ObservableValue;

public class PhoneContactAddOrBlock extends LinearLayout {
    /**
     * Holds 0 until the first layout pass. After that it is set on every pass, even when the
     * changed flag is false.
     */
    public ObservableValue<Integer> width = new ObservableValue<>(0);

    public PhoneContactAddOrBlock(Context context) {
        this(context, null);
    }

    public PhoneContactAddOrBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneContactAddOrBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_phone_contact_add_or_block, this, true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout, so children are already placed. The value published is r - l.
        this.width.setValue(r - l);
    }
}
