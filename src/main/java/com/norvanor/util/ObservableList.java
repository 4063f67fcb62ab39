/*
 * A list whose reads register it with DependencyTracker and whose mutations call notifyObservers,
 * so anything that read it can react when it changes. The items live in a public list that
 * setItems can replace wholesale, and getItems gives a read-only view of it.
 */
package com.norvanor.util;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.IndexedListValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.filter.BaseObservable;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ObservableList<T> extends BaseObservable implements IndexedListValue, Value, com.norvanor.async.ObservableList {
    private boolean ready;
    public List<T> items;

    @Override
    public final Object get() throws ObservableException {
        return getItems();
    }

    /**
     * The given list is wrapped without copying, so changes made to it directly do not notify
     * observers.
     */
    public ObservableList(List<T> items) {
        Preconditions.checkNotNull(items);
        this.items = items;
    }

    public ObservableList() {
        this.items = new ArrayList<>();
    }

    public final void add(T item) {
        // Each mutation notifies even when it changes nothing, for example when removing an absent
        // item.
        this.items.add(item);
        notifyObservers();
    }

    public final void remove(T item) {
        this.items.remove(item);
        notifyObservers();
    }

    public final void set(int position, T item) {
        this.items.set(position, item);
        notifyObservers();
    }

    /**
     * Replaces the list only when ObjectUtil.equal reports a difference; otherwise nothing is
     * notified and the old list object stays.
     */
    public final void setItems(List<T> newItems) {
        Preconditions.checkNotNull(newItems);
        if (!ObjectUtil.equal(this.items, newItems)) {
            this.items = newItems;
            notifyObservers();
        }
    }

    @Override
    public final int size() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.items.size();
    }

    @Override
    public final T get(int position) throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.items.get(position);
    }

    /**
     * The view is read-only but live: it reflects later add, remove and clear calls on the same
     * list, but not a replacement made by setItems.
     */
    public final List<T> getItems() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return Collections.unmodifiableList(this.items);
    }

    public final void clear() {
        this.items.clear();
        notifyObservers();
    }

    @Override
    public final boolean isLoaded() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.ready;
    }
}
