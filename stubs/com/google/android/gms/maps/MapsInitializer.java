// Stand-in for Google Maps (Play services maps, not served here): there is nothing to set up; 0 means success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
