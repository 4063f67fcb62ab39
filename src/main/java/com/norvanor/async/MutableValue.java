/*
 * Holds a settable value and notifies its observers only when a new value differs from the old
 * one. get() and hasValue() register this object in any active tracking list, while getValue()
 * does not.
 */
package com.norvanor.async;

import com.google.common.base.Optional;

public final class MutableValue<T> implements Value<T>
{
    private final ObserverList observers;
    private Optional<T> value;

    public MutableValue() {
        super();
        this.observers = new ObserverList();
        this.value = Optional.absent();
    }

    public MutableValue(final T value) {
        this();
        this.setValue(value);
    }

    @Override
    public final T get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.getValue();
    }

    public final T getValue() {
        return this.value.isPresent() ? this.value.get() : null;
    }

    public final void setValue(final T t) {
        // Null becomes absent, so setting null on a new instance notifies no one. Setting "a" and
        // then an equal "a" notifies only once.
        final Optional<T> next = Optional.fromNullable(t);
        if (!next.equals(this.value)) {
            this.value = next;
            this.observers.notifyObservers();
        }
    }

    public final boolean hasValue() {
        DependencyTracker.recordDependency(this);
        return this.value.isPresent();
    }

    @Override
    public final void addObserver(final Observer observer) {
        this.observers.addObserver(observer);
    }

    @Override
    public final void removeObserver(final Observer observer) {
        this.observers.removeObserver(observer);
    }
}
