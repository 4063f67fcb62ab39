/*
 * Holds a hash map as an observable value using copy-on-write. get() returns the current map and
 * marks it as handed out, and getMutableMap() then copies it before returning a map to change, so
 * maps already returned keep their contents. Changes through getMutableMap do not notify listeners
 * by themselves.
 */
package com.norvanor.util;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.Value;

import java.util.HashMap;

public final class ObservableMap<K, V> implements Value {
    public final ObserverList listeners = new ObserverList();
    public HashMap<K, V> map = new HashMap<>();
    /**
     * True while the current map has not been returned by get(); containsKey and get(key) leave it
     * unchanged.
     */
    private boolean writable = true;

    @Override
    public final Object get() throws ObservableException {
        this.writable = false;
        DependencyTracker.recordDependency(this);
        return this.map;
    }

    // Once the map has been handed out by get(), it is copied before the next change.
    public final HashMap<K, V> getMutableMap() {
        if (this.writable) {
            return this.map;
        }
        // For example, after get() returns map A, this call makes B as a copy of A, and later
        // calls return B directly until get() runs again.
        this.map = new HashMap<>(this.map);
        this.writable = true;
        return this.map;
    }

    public final boolean containsKey(K key) {
        DependencyTracker.recordDependency(this);
        return this.map.containsKey(key);
    }

    public final V get(K key) {
        DependencyTracker.recordDependency(this);
        return this.map.get(key);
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
