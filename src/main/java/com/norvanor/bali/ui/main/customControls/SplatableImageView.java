/*
 * Image view that adds a custom "splat" drawable state while splat is true, so a state-list
 * drawable can swap in its splat appearance.
 */
package com.norvanor.bali.ui.main.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.R;

public class SplatableImageView extends ImageView {
    private static final int[] SPLAT_STATE = new int[]{R.attr.state_splat};
    private boolean splat;

    public SplatableImageView(Context context) {
        super(context);
    }

    public SplatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Without the splat flag, only the default drawable states are returned.
        if (!this.splat) {
            return super.onCreateDrawableState(extraSpace);
        }
        // One extra slot is requested so mergeDrawableStates can append the single entry of
        // SPLAT_STATE.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, SPLAT_STATE);
        return drawableState;
    }

    public void setSplat(boolean splat) {
        // A repeated value is ignored; only a real change triggers refreshDrawableState and the
        // rebuild of states.
        if (this.splat != splat) {
            this.splat = splat;
            refreshDrawableState();
        }
    }

    public boolean getSplat() {
        return this.splat;
    }
}
