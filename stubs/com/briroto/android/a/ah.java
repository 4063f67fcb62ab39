// Stand-in for the location-sharing SDK: the track of a share: its positions, oldest first.
package com.briroto.android.a;

import com.briroto.android.b.h;
import com.briroto.android.b.i;

public class ah {
    final h<i> positions = new h<>();

    public h<i> b() {
        return positions;
    }
}
