/*
 * Animates a view's layout height over 150 ms by rewriting its LayoutParams height on each
 * animation frame and requesting a layout. expand grows from 0 to the measured content height,
 * animateHeight moves between two given heights, and collapse shrinks from the current measured
 * height to a target, hiding the view when that target is 0.
 */
package com.norvanor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimator {
    public static void expand(final View v) {
        // Measures before forcing the height to 0, because the natural height is the animation's
        // end point.
        v.measure(-1, -2);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height scales linearly: with targetHeight 200, interpolatedTime 0.5 gives 100.
                // The last frame switches to WRAP_CONTENT so later content changes can still
                // resize the view.
                v.getLayoutParams().height = interpolatedTime == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (((float) targetHeight) * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(150);
        v.startAnimation(a);
    }

    public static void animateHeight(final View v, final int from, final int to) {
        v.getLayoutParams().height = from;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0f) {
                    v.getLayoutParams().height = to;
                } else {
                    // Linear between the two heights: from 100 to 300 at interpolatedTime 0.25
                    // gives 50 + 100 = 150.
                    v.getLayoutParams().height = ((int) (((float) (to - from)) * interpolatedTime)) + from;
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(150);
        v.startAnimation(a);
    }

    public static void collapse(final View v, final int height) {
        // Starts from the last measured height, so the view should already have been laid out.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0f) {
                    // A target of 0 ends with GONE rather than a zero height, which takes the view
                    // out of layout.
                    if (height == 0) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = height;
                        v.requestLayout();
                    }
                } else {
                    // With initialHeight 200, target 50 and interpolatedTime 0.4: 200 - (int)(150
                    // * 0.4) = 140.
                    v.getLayoutParams().height = initialHeight - ((int) (((float) (initialHeight - height)) * interpolatedTime));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(150);
        v.startAnimation(a);
    }
}
