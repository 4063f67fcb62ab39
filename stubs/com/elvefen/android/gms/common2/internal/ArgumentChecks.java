// Stand-in for Play services' Preconditions helper (no registry serves it): argument checks.
package com.elvefen.android.gms.common2.internal;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
