/*
 * An observable dependency whose current value can also be read through get().
 */
package com.norvanor.async;

public interface Value<V> extends Dependency
{
    V get() throws ObservableException;

    @Override
    void addObserver(final Observer observer);

    @Override
    void removeObserver(final Observer observer);
}
