/*
 * Runs a monitor that re-evaluates a test each time something it read changes, and stops itself
 * once the test passes. It uses the zero-delay monitor constructor, so each change posts an
 * immediate re-evaluation.
 */
package com.norvanor.async;

import java.util.HashSet;
import java.util.Set;

public abstract class ConditionalMonitor extends ObservableMonitor
{
    /**
     * Holds the monitors made by startWatching until their condition passes; monitors started
     * another way are not added.
     */
    static Set<ConditionalMonitor> activeMonitors;

    public ConditionalMonitor() {
        super((byte)0);
    }

    protected abstract boolean isSatisfied() throws ObservableException;

    @Override
    public final void evaluate() throws ObservableException {
        if (this.isSatisfied()) {
            this.stop();
        }
    }

    public static void startWatching(final Condition condition) {
        final ConditionalMonitor monitor = new ConditionalMonitor() {
            @Override
            public final boolean isSatisfied() throws ObservableException {
                if (condition.test()) {
                    ConditionalMonitor.activeMonitors.remove(this);
                    return true;
                }
                return false;
            }
        };
        // Keep a strong reference until the condition is met
        ConditionalMonitor.activeMonitors.add(monitor);
        // start() evaluates at once, so a condition that is already true removes and stops the
        // monitor before this returns.
        monitor.start();
    }

    static {
        ConditionalMonitor.activeMonitors = new HashSet<ConditionalMonitor>();
    }
}
