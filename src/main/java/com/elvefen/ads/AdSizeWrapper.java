/*
 * Wraps an AdSize as a value object whose equality, hash code and text all come from the wrapped
 * size, and offers six preset instances built from fixed width and height pairs.
 */
package com.elvefen.ads;

import com.elvefen.android.gms.ads2.AdSize;

@Deprecated
public final class AdSizeWrapper {
    /**
     * Each preset goes through the private int constructor, which builds a fresh AdSize; c, for
     * example, wraps a 320 by 50 size.
     */
    public static final AdSizeWrapper c = new AdSizeWrapper(320, 50);
    public static final AdSizeWrapper b = new AdSizeWrapper(-1, -2);
    public static final AdSizeWrapper e = new AdSizeWrapper(468, 60);
    public static final AdSizeWrapper f = new AdSizeWrapper(728, 90);
    public static final AdSizeWrapper d = new AdSizeWrapper(300, 250);
    public static final AdSizeWrapper g = new AdSizeWrapper(160, 600);
    public final AdSize a;

    private AdSizeWrapper(int width, int height) {
        this(new AdSize(width, height));
    }

    public AdSizeWrapper(AdSize adSize) {
        this.a = adSize;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only to another wrapper holding an equal AdSize; any other type, null included,
        // gives false.
        if (obj instanceof AdSizeWrapper) {
            return this.a.equals(((AdSizeWrapper) obj).a);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    public final String toString() {
        return this.a.toString();
    }
}
