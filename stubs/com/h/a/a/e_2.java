// Stand-in for the alternate map library (not served here): an overlay of items; b is the focused item's index, -1 for none, and a tap tells the listener.
package com.h.a.a;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class e_2 extends ac {
    private final Drawable defaultMarker;
    private final List<ae> items = new ArrayList<>();
    private a_2 listener;
    public int b = -1;

    public e_2(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    public void a(ae item) {
        items.add(item);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public ae c(int index) {
        return items.get(index);
    }
}
