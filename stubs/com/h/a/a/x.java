// Stand-in for the alternate map library (not served here): a map view with its overlays and controller; it draws no tiles.
package com.h.a.a;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class x extends FrameLayout {
    private final List<ac> overlays = new ArrayList<>();
    private final t controller = new t();
    private boolean builtInZoomControls;

    public x(Context context) {
        super(context);
    }

    public List<ac> getOverlays() {
        return overlays;
    }

    public t getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Lets go of the overlays when the view is done with. */
    public void h() {
        overlays.clear();
    }
}
