// Stand-in for the location-sharing SDK: the session of the app, fed by the server's pushed updates.
package com.briroto.android.c;

import com.briroto.android.a.n;

public class v extends n {
    /** Takes a pushed update: see com.briroto.android.a.Updates for its form. */
    public void d(String payload) {
        com.briroto.android.a.Updates.apply(this, payload);
    }
}
