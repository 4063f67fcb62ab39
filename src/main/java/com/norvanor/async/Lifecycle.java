/*
 * A two-call contract for things that can be started and stopped.
 */
package com.norvanor.async;

public interface Lifecycle
{
    void start();

    void stop();
}
