// Stand-in for the alternate map library (not served here): a point, kept in millionths of a degree (a: latitude, b: longitude).
package com.h.a.a;

public class k {
    public final int a;
    public final int b;

    public k(double latitude, double longitude) {
        this.a = (int) Math.round(latitude * 1E6);
        this.b = (int) Math.round(longitude * 1E6);
    }

    public double a() {
        return a / 1E6;
    }

    public double b() {
        return b / 1E6;
    }
}
