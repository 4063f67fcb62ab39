/*
 * Holds one value, records a dependency when it is read through get(), and notifies observers when
 * setValue stores a different value.
 */
package com.norvanor.util;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObserverList;
import com.norvanor.async.Value;
import com.google.common.base.Preconditions;

public class ObservableValue<V> implements Value<V> {
    protected ObserverList listeners = new ObserverList();
    protected V value;

    public ObservableValue(V initialValue) {
        // Only the initial value is checked for null; setValue accepts null.
        Preconditions.checkNotNull(initialValue, "initial value cannot be null");
        this.value = initialValue;
    }

    @Override
    public final V get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.value;
    }

    /**
     * Reads the value without recording a dependency, unlike get().
     */
    public final V getValue() {
        return this.value;
    }

    public void setValue(V newValue) {
        // Values that ObjectUtil.equal judges equal are neither stored nor announced, so the old
        // instance is kept.
        if (!ObjectUtil.equal(this.value, newValue)) {
            this.value = newValue;
            this.listeners.notifyObservers();
        }
    }

    /**
     * Notifies unconditionally, for example after the held object was changed in place.
     */
    public final void notifyListeners() {
        this.listeners.notifyObservers();
    }

    @Override
    public final void addObserver(Observer newObserver) {
        this.listeners.addObserver(newObserver);
    }

    @Override
    public final void removeObserver(Observer oldObserver) {
        this.listeners.removeObserver(oldObserver);
    }
}
