/*
 * Holds a snapshot copy of a source list and republishes it. When the source notifies or a source
 * is set, refresh copies the source, swaps the copy in and, if it differs by equals, calls
 * ChangeListeners with the old and new lists, then notifies observers. Reads see a read-only view
 * of the snapshot and record a dependency on this list.
 */
package com.norvanor.d.text;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.IndexedListValue;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.filter.BaseObservable;
import com.norvanor.util.WeakHashSet;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ObservableList<T> extends BaseObservable
        implements IndexedListValue, Value {
    protected final WeakHashSet<ChangeListener<T>> listeners = new WeakHashSet<>();
    private final Observer sourceListener = new Observer() {
        @Override
        public final void onChanged() {
            ObservableList.this.refresh();
        }
    };
    private List<T> items = new ArrayList<>();

    private Value<List<T>> source;

    public interface ChangeListener<T> {
        void onChanged(Collection<T> old, Collection<T> changed);
    }

    @Override
    public final Object get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return Collections.unmodifiableList(this.items);
    }

    /**
     * Detaches from the previous source first, so only one source drives updates; a null source
     * throws NullPointerException at addObserver.
     */
    public final void setSource(Value<List<T>> source) {
        if (this.source != null) {
            this.source.removeObserver(this.sourceListener);
        }
        this.source = source;
        this.source.addObserver(this.sourceListener);
        refresh();
    }

    public final void refresh() {
        if (this.source != null) {
            try {
                List<T> old;
                // Copied, so later changes to the source's list do not alter the snapshot.
                ArrayList<T> items = new ArrayList<>(this.source.get());
                old = this.items;
                this.items = items;
                // Compared element by element: [a, b] to [a, b] sends nothing, while [a, b] to [b,
                // a] notifies.
                if (!old.equals(items)) {
                    notifyChanged(old, items);
                    notifyObservers();
                }
            } catch (ObservableException e) {
            }
        }
    }

    @Override
    public final int size() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.items.size();
    }

    @Override
    public final T get(int index) throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.items.get(index);
    }

    private void notifyChanged(List<T> old, List<T> changed) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        List<ChangeListener<T>> snapshot = new LinkedList<>();
        for (ChangeListener<T> listener : this.listeners) {
            snapshot.add(listener);
        }
        for (ChangeListener<T> listener : snapshot) {
            listener.onChanged(old, changed);
        }
    }

    public final void addListener(ChangeListener<T> listener) {
        Preconditions.checkNotNull(listener);
        this.listeners.add(listener);
    }

    public final void removeListener(ChangeListener<T> listener) {
        this.listeners.remove(listener);
    }
}
