/*
 * Restyles the contextual action bar after it is shown: ContextualMenuHandler posts it with a 50
 * ms delay from onPrepareActionMode, passing white. It swaps the close button's icon for a back
 * drawable that suits the layout direction, and tints the action menu's icon items. It reads the
 * handler's activity and decorView, so it does nothing once the handler has been released or the
 * activity is finishing.
 */
package com.norvanor.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.widget.ImageView;

import com.norvanor.R;

final class ActionModeColorUpdater implements Runnable {

    final int color;
    final ContextualMenuHandler handler;

    ActionModeColorUpdater(ContextualMenuHandler handler, int color) {
        this.handler = handler;
        this.color = color;

    }


    @Override
    public void run() {
        // release() sets activity to null, so a run that arrives after release or during finish is
        // skipped.
        if (handler.activity != null && !handler.activity.isFinishing()) {
            Drawable backDrawable;
            // The flipped drawable is used when the resource boolean marks a right-to-left layout.
            if (handler.activity.getResources().getBoolean(R.bool.is_right_to_left)) {
                backDrawable = ContextCompat.getDrawable(handler.activity, R.drawable.flip_back_button);
            } else {
                backDrawable = ContextCompat.getDrawable(handler.activity, R.drawable.ic_light_back);
            }

            ImageView closeImageButton = (ImageView)handler.activity.findViewById(R.id.action_mode_close_button);
            if (null != closeImageButton) {
                closeImageButton.setImageDrawable(backDrawable);
            }


            ActionBarContextView topView = (ActionBarContextView)handler.decorView.findViewById(R.id.action_mode_bar);
            // The action menu is taken to be the bar's last child, so the title and close views
            // are never tinted.
            View innerView = topView.getChildAt(topView.getChildCount() - 1);
            if (innerView instanceof ActionMenuView) {
                ActionMenuView amv = (ActionMenuView)innerView;
                for (int i = amv.getChildCount() - 1; i >= 0; i--) {
                    ImageView v = null;
                    View childView = amv.getChildAt(i);
                    boolean shouldChangeDrawableColor = false;

                    if (childView instanceof ImageView) {
                        v = (ImageView)childView;

                        // Only items with a non-empty content description are tinted. For example,
                        // an icon described as "Delete" is tinted, while one with a null or ""
                        // description keeps its colours.
                        if (v.getContentDescription() != null && !v.getContentDescription().toString().isEmpty()) {
                            shouldChangeDrawableColor = true;
                        } else {
                            shouldChangeDrawableColor = false;
                        }
                    }

                    if (shouldChangeDrawableColor) {
                        v.setColorFilter(color);
                    }
                }
            }
        }
    }
}
