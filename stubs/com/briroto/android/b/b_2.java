// Stand-in for the location-sharing SDK: a read-only list of values.
package com.briroto.android.b;

public interface b_2<T> {
    T a(int index);
}
