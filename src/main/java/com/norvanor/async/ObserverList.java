/*
 * Keeps observers in a WeakHashSet guarded by this object's lock, and calls each one's onChanged()
 * from notifyObservers().
 */
package com.norvanor.async;

import com.norvanor.util.WeakHashSet;
import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;

public final class ObserverList
{
    protected final WeakHashSet<Observer> observers;

    public ObserverList() {
        super();
        this.observers = new WeakHashSet<Observer>();
    }

    public final void notifyObservers() {
        // Snapshot under the lock so callbacks run without holding it
        final List<Observer> list = new LinkedList<Observer>();
        synchronized (this) {
            for (final Observer registered : this.observers) {
                list.add(registered);
            }
        }
        // Because the lock has been released, a callback may add or remove observers; those edits
        // affect later notifications, not this pass.
        for (final Observer observer : list) {
            observer.onChanged();
        }
    }

    public final synchronized void addObserver(final Observer observer) {
        // A null observer throws NullPointerException before the set is touched.
        Preconditions.checkNotNull(observer);
        this.observers.add(observer);
    }

    public final synchronized void removeObserver(final Observer observer) {
        this.observers.remove(observer);
    }
}
