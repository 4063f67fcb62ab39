// Stand-in for the alternate map library (not served here): the box around points: a is its upper-left corner, b its lower-right.
package com.h.a.a;

import java.util.List;

public class c_2 {
    public final k a;
    public final k b;

    c_2(k upperLeft, k lowerRight) {
        this.a = upperLeft;
        this.b = lowerRight;
    }

    public static c_2 a(List<k> points) {
        double north = -90, south = 90, west = 180, east = -180;
        for (k point : points) {
            north = Math.max(north, point.a());
            south = Math.min(south, point.a());
            west = Math.min(west, point.b());
            east = Math.max(east, point.b());
        }
        return new c_2(new k(north, west), new k(south, east));
    }
}
