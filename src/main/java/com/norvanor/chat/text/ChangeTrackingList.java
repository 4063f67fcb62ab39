/*
 * Keeps a copy of the source list and, on each source change, replaces it and tells listeners the
 * old and new copies, then notifies its own value observers. setSource moves the single source
 * observer from the old source to the new one and rebuilds the copy at once, so listeners added
 * before it hear the first fill as a change from empty.
 */
package com.norvanor.chat.text;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Follows a source list and, whenever it changes, tells each listener the list as it was before
 * and as it is now. As a value it holds the latest copy of the source, so lists can be derived
 * from it.
 */
public final class ChangeTrackingList<T> implements Value<List<T>> {
    public interface ChangeListener<T> {
        void onChanged(Collection<T> before, Collection<T> after);
    }

    private final List<ChangeListener<T>> listeners = new ArrayList<>();
    private Value<List<T>> source;
    /**
     * Each update replaces this with a new list rather than changing it in place, so the before
     * list passed to listeners keeps the old contents.
     */
    private List<T> snapshot = new ArrayList<>();
    private final ObserverList observers = new ObserverList();
    private final Observer sourceObserver = new Observer() {
        @Override
        public void onChanged() {
            update();
        }
    };

    public final void setSource(Value<List<T>> newSource) {
        if (this.source != null) {
            this.source.removeObserver(this.sourceObserver);
        }
        this.source = newSource;
        if (newSource != null) {
            newSource.addObserver(this.sourceObserver);
        }
        // Runs even when newSource is null, which empties the copy and reports all old elements as
        // gone.
        update();
    }

    public final void addListener(ChangeListener<T> listener) {
        this.listeners.add(listener);
    }

    public final void removeListener(ChangeListener<T> listener) {
        this.listeners.remove(listener);
    }

    private void update() {
        List<T> before = this.snapshot;
        List<T> after = new ArrayList<>();
        if (this.source != null) {
            try {
                after.addAll(this.source.get());
            } catch (ObservableException e) {
                Logger.warn(e, "ChangeTrackingList: source not readable");
                // On a read failure the copy, listeners and observers are left untouched, so the
                // next good update compares against the last good copy.
                return;
            }
        }
        this.snapshot = after;
        // Iterates over a copy so a listener may add or remove listeners while being told.
        for (ChangeListener<T> listener : new ArrayList<>(this.listeners)) {
            listener.onChanged(before, after);
        }
        this.observers.notifyObservers();
    }

    @Override
    public final List<T> get() {
        DependencyTracker.recordDependency(this);
        return this.snapshot;
    }

    @Override
    public final void addObserver(Observer observer) {
        this.observers.addObserver(observer);
    }

    @Override
    public final void removeObserver(Observer observer) {
        this.observers.removeObserver(observer);
    }
}
