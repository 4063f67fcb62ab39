/*
 * Holds shared carousel state: the setup view, a running flag, and decelerate and accelerate
 * interpolators, both built with factor 3.0.
 */
package com.norvanor.setup;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class FeatureCarouselState {
    SetupViewContract.SetupView view;
    boolean isRunning;

    DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3.0f);
    AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(3.0f);
}
