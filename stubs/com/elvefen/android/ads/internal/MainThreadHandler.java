// Stand-in for the ads SDK's shrunk main-thread handler (no registry serves it): posts to the main
// looper.
package com.elvefen.android.ads.internal;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }
}
