/*
 * Produces a sorted copy of the source list with compareItems; Collections.sort is stable, so
 * equal items keep their source order.
 */
package com.norvanor.d.text;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SortedList<T> extends DerivedList<T> {
    Value<List<T>> source;

    public abstract int compareItems(T item1, T item2) throws ObservableException;

    public SortedList(Value<List<T>> values) {
        this.source = values;
    }

    @Override
    public final List<T> compute() throws ObservableException {
        List<T> t = this.source.get();
        // A copy is sorted so the source list is never reordered.
        List<T> sorted = new ArrayList<>(t.size());
        for (int i = 0; i < t.size(); i++) {
            sorted.add(t.get(i));
        }
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public final int compare(T lhs, T rhs) {
                try {
                    return SortedList.this.compareItems(lhs, rhs);
                } catch (ObservableException e) {
                    // A comparison that throws counts as equal, so that pair keeps its source
                    // order.
                    return 0;
                }
            }
        });
        return sorted;
    }
}
