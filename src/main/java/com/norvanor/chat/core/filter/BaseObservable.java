/*
 * Subclasses inherit observer registration, which goes to one private ObserverList, and call the
 * protected notifyObservers themselves once their own state has changed.
 */
package com.norvanor.chat.core.filter;

import com.norvanor.async.Dependency;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;

/**
 * Keeps the observers of a dependency and tells them of each change.
 */
public abstract class BaseObservable implements Dependency {
    private final ObserverList observers = new ObserverList();

    @Override
    public void addObserver(Observer observer) {
        this.observers.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        this.observers.removeObserver(observer);
    }

    /**
     * Protected, so only the subclass decides when a change is announced.
     */
    protected void notifyObservers() {
        this.observers.notifyObservers();
    }
}
