// Stand-in for the ads SDK's shrunk client utilities (no registry serves them): converts
// density-independent pixels to pixels for the ad views.
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.util.TypedValue;

public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    public static int dipToPixels(Context context, int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }
}
