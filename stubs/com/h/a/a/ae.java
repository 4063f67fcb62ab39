// Stand-in for the alternate map library (not served here): one item on the map: its point, title, snippet and marker graphic.
package com.h.a.a;

import android.graphics.drawable.Drawable;

public class ae {
    private final k point;
    public final String title;
    public final String snippet;
    private Drawable marker;

    public ae(k point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public k a() {
        return point;
    }

    public void a(Drawable marker) {
        this.marker = marker;
    }
}
