// Stand-in for the location-sharing SDK: makes an empty value tree (1: a list of entries, 2: a record).
package com.briroto.android.b;

public final class a_2 {
    public static o a(int type) {
        return new o();
    }
}
