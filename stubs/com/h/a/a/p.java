// Stand-in for the alternate map library (not served here): a line through points (b), drawn with its paint within its box (e); c() takes it off the map.
package com.h.a.a;

import android.graphics.Paint;

import java.util.List;

public class p extends ac {
    private final Paint paint;
    public List<k> b;
    public List<Object> c;
    public Object d;
    public c_2 e;

    public p(Paint paint) {
        this.paint = paint;
    }

    public void c() {
        b = null;
        c = null;
        d = null;
        e = null;
    }
}
