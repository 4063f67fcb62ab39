/*
 * Concatenates a changing list of lists. The computed value walks the sources and appends each
 * inner list's items in order, and its change notices are relayed to this list's observers. Every
 * read records a dependency on this list and reads the cached result.
 */
package com.norvanor.d.text;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.IndexedListValue;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.filter.BaseObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlattenedList<T> extends BaseObservable
        implements IndexedListValue, Value {
    ComputedValue<List<T>> flattened = new ComputedValue<List<T>>() {
        @Override
        protected final List<T> compute() throws ObservableException {
            ArrayList<T> items = new ArrayList<>();
            // Example: sources [[a, b], [], [c]] give [a, b, c]; duplicates across lists are kept.
            for (Value<List<T>> list : FlattenedList.this.sources.get()) {
                items.addAll(list.get());
            }
            return items;
        }
    };
    private final Observer sourceChangeListener = new Observer() {
        @Override
        public final void onChanged() {
            FlattenedList.this.notifyObservers();
        }
    };
    final Value<List<Value<List<T>>>> sources;

    @Override
    public final Object get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        // Returns a read-only view of the cached list, so callers cannot change it.
        return Collections.unmodifiableList(this.flattened.getCached());
    }

    public FlattenedList(Value<List<Value<List<T>>>> sources) {
        this.sources = sources;
        this.flattened.addObserver(this.sourceChangeListener);
    }

    @Override
    public final int size() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.flattened.getCached().size();
    }

    @Override
    public final T get(int index) throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.flattened.getCached().get(index);
    }
}
