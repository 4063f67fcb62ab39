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
    void recordTouchPoint(int x, int y, int eventTime);
    /**
     * Takes a raw MotionEvent, unlike recordTouchPoint, which gets coordinates and time already
     * split.
     */
    void handleTouchEvent(MotionEvent motionEvent);
}
