/*
 * Callback through which FrameRangeBar reports start and end values on its 0..maxLength scale.
 */
package com.norvanor.ui.widget.framerangebar;

public interface RangeListener {
    void onStartChanged(int startValue);
    void onEndChanged(int endValue);
}
