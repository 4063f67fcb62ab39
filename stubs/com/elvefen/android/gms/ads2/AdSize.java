// Stand-in for the Play services ads SDK's AdSize (no registry serves it): a banner size in dp.
package com.elvefen.android.gms.ads2;

import android.content.Context;

public final class AdSize {
    /** 320 x 50 banner. */
    public static final AdSize a = new AdSize(320, 50);
    /** 300 x 250 medium rectangle. */
    public static final AdSize e = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in pixels on this context's screen. */
    public int a(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /** Width in pixels on this context's screen. */
    public int b(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
