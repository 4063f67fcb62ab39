package com.norvanor.ui;

import android.view.View;

/**
 * Fades a bar in or out of view. A hidden view ends GONE, so the list below takes its space.
 */
public final class AnimationUtil {
    private static final long FADE_DURATION_MS = 200L;

    private AnimationUtil() {
    }

    public static void showView(final View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setStartDelay(0L).setDuration(FADE_DURATION_MS).start();
    }

    /**
     * The fade starts after delayMs.
     */
    public static void hideView(final View view, long delayMs) {
        view.animate().cancel();
        view.animate().alpha(0f).setStartDelay(delayMs).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }
}
