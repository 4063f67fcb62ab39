/*
 * Records, per thread, which dependencies a computation reads. track() installs a fresh list, runs
 * the computation, restores the outer list and returns what was recorded. recordDependency()
 * appends to whichever list is active at the time.
 */
package com.norvanor.async;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DependencyTracker
{
    private static ThreadLocal<List<Dependency>> currentTracker;

    public static void recordDependency(final Dependency dependency) throws ObservableException {
        final List<Dependency> list = DependencyTracker.currentTracker.get();
        // With no active list nothing is recorded, and a dependency read twice in a row is stored
        // only once.
        if (list != null && (list.isEmpty() || list.get(list.size() - 1) != dependency)) {
            list.add(dependency);
        }
    }

    public static void runUntracked(final Runnable runnable) {
        final List<Dependency> list = DependencyTracker.currentTracker.get();
        // Reads inside the runnable are not recorded, and the finally block restores the outer
        // list even if the runnable throws.
        DependencyTracker.currentTracker.set(null);
        try {
            runnable.run();
        }
        finally {
            DependencyTracker.currentTracker.set(list);
        }
    }

    public static List<Dependency> track(final Computation computation) {
        final List<Dependency> outerDependencies = DependencyTracker.currentTracker.get();
        List<Dependency> dependencies = new ArrayList<Dependency>();
        DependencyTracker.currentTracker.set(dependencies);
        try {
            // An ObservableException ends the computation early; it is dropped here, and the
            // dependencies read before it are still returned.
            computation.compute();
        }
        catch (ObservableException ex) {}
        finally {
            DependencyTracker.currentTracker.set(outerDependencies);
        }
        // Two entries are always distinct because recordDependency skips repeats in a row, so only
        // three or more can hold a repeat. For example, A, B, A becomes A, B.
        if (dependencies.size() > 2) {
            // Remove duplicates while keeping the first-seen order
            final List<Dependency> unique = new ArrayList<Dependency>();
            final Set<Dependency> seen = new HashSet<Dependency>();
            for (final Dependency dependency : dependencies) {
                if (!seen.contains(dependency)) {
                    unique.add(dependency);
                    seen.add(dependency);
                }
            }
            dependencies = unique;
        }
        return dependencies;
    }

    static {
        DependencyTracker.currentTracker = new ThreadLocal<List<Dependency>>();
    }

    public interface Computation
    {
        void compute() throws ObservableException;
    }
}
