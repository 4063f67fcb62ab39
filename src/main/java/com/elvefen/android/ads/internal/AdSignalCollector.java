package com.elvefen.android.ads.internal;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Collects ad signals and records touch input.
 */
public interface AdSignalCollector {
    String getAdId(Context context);
    String collectSignals(Context context, String str, View view);
    void recordTouchPoint(int state, int x, int y);
    /**
     * Takes a raw MotionEvent, unlike recordTouchPoint, which gets state and coordinates already
     * split.
     */
    void handleTouchEvent(MotionEvent motionEvent);
}
