/*
 * Anything that observers can subscribe to for change notices.
 */
package com.norvanor.async;

public interface Dependency
{
    public void addObserver(final Observer observer);

    public void removeObserver(final Observer observer);
}
