/*
 * Keeps the source items for which matches returns true, in source order, building a new ArrayList
 * on each computation. An empty source gives an empty list.
 */
package com.norvanor.d.text;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;

import java.util.ArrayList;
import java.util.List;

public abstract class FilteredList<T> extends DerivedList<T> {
    private final Value<List<T>> source;

    protected abstract boolean matches(T t) throws ObservableException;

    public FilteredList(Value<List<T>> source) {
        this.source = source;
    }

    @Override
    public List<T> compute() throws ObservableException {
        List<T> items = this.source.get();
        ArrayList<T> output = new ArrayList<>();
        for (T item : items) {
            if (matches(item)) {
                output.add(item);
            }
        }
        return output;
    }
}
