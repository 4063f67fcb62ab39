package com.elvefen.ads;

import com.elvefen.android.gms.ads2.AdSize;

@Deprecated
public final class b_2 {
    /**
     * Preset sizes built from width and height pairs. For example, c wraps a 320 by 50 AdSize.
     */
    public static final b_2 c = new b_2(320, 50);
    public static final b_2 b = new b_2(-1, -2);
    public static final b_2 e = new b_2(468, 60);
    public static final b_2 f = new b_2(728, 90);
    public static final b_2 d = new b_2(300, 250);
    public static final b_2 g = new b_2(160, 600);
    public final AdSize a;

    private b_2(int width, int height) {
        this(new AdSize(width, height));
    }

    public b_2(AdSize adSize) {
        this.a = adSize;
    }

    /**
     * Equality and hashing delegate to the wrapped AdSize, so two wrappers around equal sizes
     * compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof b_2) {
            return this.a.equals(((b_2) obj).a);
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
