// Stand-in for the ads SDK's shrunk thread checks (no registry serves it).
package com.elvefen.android.ads.internal;

import android.os.Looper;

public final class BuildChecks {
    private BuildChecks() {
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
