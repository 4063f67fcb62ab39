package com.norvanor.gcm;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.Value;

/**
 * Observable GCM token.
 */
public final class ObservableToken implements Value {
    private String token;
    private final ObserverList observers = new ObserverList();

    /**
     * @return this GCM token, or {@code null} if not yet set.
     */
    @Override
    public final Object get() throws ObservableException {
        return getToken();
    }

    public final void setToken(String token) {
        this.token = token;
        this.observers.notifyObservers();
    }

    /**
     * @return this GCM token, or {@code null} if not yet set.
     */
    public final String getToken() throws ObservableException {
        // The read is registered with DependencyTracker before the value is returned.
        DependencyTracker.recordDependency(this);
        return this.token;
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
