/*
 * A yes-or-no test that ConditionalMonitor.startWatching reruns until it passes.
 */
package com.norvanor.async;

public interface Condition
{
    boolean test() throws ObservableException;
}
