// Stand-in for Play services' Objects helper (no registry serves it): null-safe equality and hashing.
package com.elvefen.android.gms.common2.internal;

import java.util.Arrays;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
}
