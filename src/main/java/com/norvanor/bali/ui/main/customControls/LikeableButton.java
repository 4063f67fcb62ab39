/*
 * Button that adds a custom "liked" drawable state when setLiked(true) is called, so state-list
 * drawables and colours can style the liked look.
 */
package com.norvanor.bali.ui.main.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.norvanor.R;

public class LikeableButton extends Button {
    private static final int[] LIKED_STATE = new int[]{R.attr.state_liked};
    private boolean liked;

    public LikeableButton(Context context) {
        super(context);
    }

    public LikeableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // When not liked, the drawable states are exactly the default ones.
        if (!this.liked) {
            return super.onCreateDrawableState(extraSpace);
        }
        // Reserves one extra slot so mergeDrawableStates has room for the single entry in
        // LIKED_STATE.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, LIKED_STATE);
        return drawableState;
    }

    public void setLiked(boolean liked) {
        // Skips the refresh when the value is unchanged; refreshDrawableState re-runs
        // onCreateDrawableState.
        if (this.liked != liked) {
            this.liked = liked;
            refreshDrawableState();
        }
    }

    public boolean getLiked() {
        return this.liked;
    }
}
