/*
 * Image view that adds a custom "liked" drawable state while liked is true, so state-list
 * drawables can show a distinct liked image or tint.
 */
package com.norvanor.bali.ui.main.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.R;

public class LikeableImageView extends ImageView {
    private static final int[] LIKED_STATE = new int[]{R.attr.state_liked};
    private boolean liked;

    public LikeableImageView(Context context) {
        super(context);
    }

    public LikeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // When not liked, the view reports only its default drawable states.
        if (!this.liked) {
            return super.onCreateDrawableState(extraSpace);
        }
        // Asks for one extra slot, which the single-element LIKED_STATE fills through
        // mergeDrawableStates.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, LIKED_STATE);
        return drawableState;
    }

    public void setLiked(boolean liked) {
        // Refreshes only on an actual change, because refreshDrawableState rebuilds the states
        // through onCreateDrawableState.
        if (this.liked != liked) {
            this.liked = liked;
            refreshDrawableState();
        }
    }

    public boolean getLiked() {
        return this.liked;
    }
}
