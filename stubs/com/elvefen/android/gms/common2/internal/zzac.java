// Stand-in for Google Play services' argument checks (zzac, no registry serves it).
package com.elvefen.android.gms.common2.internal;

import android.os.Looper;

public final class zzac {
    private zzac() {
    }

    /** Fails unless called on the main thread. */
    public static void zzdj(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /** Fails unless the condition holds. */
    public static void zza(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
