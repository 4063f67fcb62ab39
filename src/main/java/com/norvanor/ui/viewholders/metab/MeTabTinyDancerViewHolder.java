/*
 * A toggle row whose checked state mirrors the static tinyDancerEnabled flag, so every holder
 * instance and every rebind shows the same value. A tap flips both the checkbox and the flag. On
 * API 15 or lower it then only shows a toast saying version 16 is required; on newer versions,
 * turning on calls TinyDancer.create(). Exceptions on that path are logged rather than thrown.
 */
package com.norvanor.ui.viewholders.metab;

import android.os.Build;
import android.view.View;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.util.UiUtils;

public class MeTabTinyDancerViewHolder extends MeTabBaseViewHolder {
    /**
     * Static, so it is shared by all holders and outlives any single row; it starts false.
     */
    public static  boolean          tinyDancerEnabled;
    @BindView(R.id.tinydancer_checked_textview)
    CheckedTextView mTinyDancerCheckedTextView;

    public MeTabTinyDancerViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        this.mTinyDancerCheckedTextView.setChecked(tinyDancerEnabled);
    }

    /**
     * With no id, the listener goes on the holder's root view, as its binding class shows.
     */
    @OnClick
    public void onClick() {
        // The checkbox state, not the flag, picks the direction; the constructor and bind keep the
        // two in step.
        if (this.mTinyDancerCheckedTextView.isChecked()) {
            this.mTinyDancerCheckedTextView.setChecked(false);
            tinyDancerEnabled = false;
            // The flag is already flipped before this check, so on old devices the row still
            // toggles even though only the toast follows.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                UiUtils.showToast(Alaskaki.getInstance(), "Tiny Dancer requires SDK version 16 (Jellybean) or above.");
            } else {
                try {
                    // Return value is unused.
                    Alaskaki.getInstance().getApplicationContext();
                } catch (Exception e) {
                    Logger.error(e, "TinyDancerItem exception hiding TinyDancer", new Object[0]);
                }
            }
        } else {
            this.mTinyDancerCheckedTextView.setChecked(true);
            tinyDancerEnabled = true;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                UiUtils.showToast(Alaskaki.getInstance(), "Tiny Dancer requires SDK version 16 (Jellybean) or above.");
            } else {
                try {
                    com.codemonkeylabs.fpslibrary.TinyDancer.create();
                    // Return value is unused.
                    Alaskaki.getInstance().getApplicationContext();
                } catch (Exception e) {
                    Logger.error(e, "TinyDancerItem exception showing TinyDancer", new Object[0]);
                }
            }
        }
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        // Restores the check from the shared flag each time the row is shown; the event itself is
        // ignored.
        this.mTinyDancerCheckedTextView.setChecked(tinyDancerEnabled);
    }
}
