// Stand-in for the location-sharing SDK: an invitation to see a share, by its code.
package com.briroto.android.a;

public class an {
    final String code;

    public an(String code) {
        this.code = code;
    }
}
