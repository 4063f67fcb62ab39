// Stand-in for the alternate map library (not served here): moves the map: a(zoom), a(point) centres it, and its handler c takes a zoom-to-box request (what 3 with the box's corners); b() stops a move under way.
package com.h.a.a;

import android.os.Message;

public class t {
    k center;
    int zoom = 2;
    public final a_2 c = new a_2();

    public void a(int zoom) {
        this.zoom = zoom;
    }

    public void a(k point) {
        this.center = point;
    }

    public void b() {
    }

    public class a_2 {
        public void a(Message msg) {
            if (msg.what == 3) {
                int north = msg.getData().getInt("ul_latitude");
                int west = msg.getData().getInt("ul_longitude");
                int south = msg.getData().getInt("lr_latitude");
                int east = msg.getData().getInt("lr_longitude");
                center = new k((north + south) / 2E6, (west + east) / 2E6);
            }
        }
    }
}
