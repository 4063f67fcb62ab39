// Stand-in for the alternate map library (not served here): the balloon shown over a selected item; a() hides it.
package com.h.a.a;

import android.view.View;
import android.widget.TextView;

public class b_2 extends TextView {
    private ae item;

    public b_2(x map) {
        super(map.getContext());
        setVisibility(View.GONE);
    }

    public void a(ae item) {
        this.item = item;
        setText(item.title);
        setVisibility(View.VISIBLE);
    }

    public void a() {
        item = null;
        setVisibility(View.GONE);
    }
}
