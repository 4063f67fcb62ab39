// Stand-in for the location-sharing SDK: a list of values in order; a() is its size, a(i) its i-th value.
package com.briroto.android.b;

import java.util.LinkedList;

public class h<T> extends LinkedList<T> implements b_2<T> {
    public int a() {
        return size();
    }

    @Override
    public T a(int index) {
        return get(index);
    }
}
