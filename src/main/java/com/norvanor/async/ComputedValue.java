/*
 * Caches a value the subclass derives in compute() and keeps it in step with the values that
 * compute() read. recompute() runs compute() inside DependencyTracker.track, removes its
 * invalidator from the old dependencies and adds it to each new one, so a change in any of them
 * calls notifyIfChanged(). get() records this object in the caller's active tracking list before
 * returning the cached value, so computed values can be chained. The state field moves among
 * UNSET, READY and INVALID. The eager field decides how a change is handled: with eager set, the
 * value is cleared until the next read; without it, the value is recomputed at once and observers
 * are told only if the result differs.
 */
package com.norvanor.async;

import com.norvanor.util.ObjectUtil;

import java.util.Collections;
import java.util.List;

public abstract class ComputedValue<V> implements Value<V>
{
    /**
     * The state field is only ever compared against these three codes, so their numbers carry no
     * other meaning.
     */
    private static final class ComputedState
    {
        public static final int READY;
        public static final int INVALID;
        public static final int UNSET;

        protected ComputedState()
        {
        }

        static {
            READY = 1;
            INVALID = 2;
            UNSET = 3;
        }
    }

    private int state;
    V value;
    private final ObserverList observers;
    public boolean eager;
    /**
     * It starts as an empty list, so a dispose() or recompute() before any computation has nothing
     * to unsubscribe.
     */
    private List<Dependency> dependencies;
    private final DependencyTracker.Computation computation;
    private final Observer invalidator;

    public ComputedValue() {
        super();
        this.state = ComputedState.UNSET;
        this.value = null;
        this.observers = new ObserverList();
        this.eager = false;
        this.dependencies = Collections.emptyList();
        this.computation = new DependencyTracker.Computation() {
            @Override
            public final void compute() throws ObservableException {
                ComputedValue.this.value = ComputedValue.this.compute();
            }
        };
        this.invalidator = new Observer() {
            @Override
            public final void onChanged() {
                ComputedValue.this.notifyIfChanged();
            }
        };
    }

    /**
     * This constructor computes at once through get(), which also records this object in the
     * caller's tracking list if one is active.
     */
    public ComputedValue(final byte b) {
        this();
        this.get();
    }

    @Override
    public final V get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.getCached();
    }

    public final V getCached() {
        // A value is recomputed when nothing is cached yet, or when eager is set and a change
        // cleared it. A change without eager has already recomputed inside notifyIfChanged(), so
        // that stored value is reused here.
        if (this.state == ComputedState.UNSET || (this.eager && this.state == ComputedState.INVALID)) {
            this.recompute();
        }
        this.state = ComputedState.READY;
        return this.value;
    }

    protected abstract V compute() throws ObservableException;

    @Override
    public final void addObserver(final Observer observer) {
        this.observers.addObserver(observer);
    }

    @Override
    public final void removeObserver(final Observer observer) {
        this.observers.removeObserver(observer);
    }

    /**
     * Old subscriptions are removed before tracking, so a dependency this run no longer reads
     * stops triggering notifyIfChanged(). If compute() throws ObservableException, track()
     * swallows it; value keeps its previous content and only the dependencies read before the
     * throw are watched.
     */
    private void recompute() {
        this.unsubscribeAll(this.dependencies);
        this.dependencies = DependencyTracker.track(this.computation);
        for (final Dependency dependency : this.dependencies) {
            dependency.addObserver(this.invalidator);
        }
    }

    public void refresh() {
        this.notifyIfChanged();
    }

    final void notifyIfChanged() {
        // An INVALID value falls back to UNSET and the call returns, so a second change before the
        // next read sends no further notification; the next getCached() then recomputes.
        if (this.state == ComputedState.INVALID) {
            this.state = ComputedState.UNSET;
        }
        // With nothing computed since the last reset, there is no earlier value to compare and no
        // change to report.
        if (this.state == ComputedState.UNSET) {
            return;
        }
        if (this.eager) {
            this.state = ComputedState.INVALID;
            this.value = null;
            this.observers.notifyObservers();
            return;
        }
        // For example, a cached 3 that recomputes to 3 notifies no one; if it recomputes to 4, a
        // READY state becomes INVALID and observers are notified.
        final V value = this.value;
        this.recompute();
        if (!ObjectUtil.equal(value, this.value)) {
            if (this.state == ComputedState.READY) {
                this.state = ComputedState.INVALID;
            }
            this.observers.notifyObservers();
        }
    }

    private void unsubscribeAll(final List<Dependency> list) {
        for (final Dependency dependency : list) {
            dependency.removeObserver(this.invalidator);
        }
    }

    /**
     * This stops watching every dependency but keeps the cached value, the state and this object's
     * own observers; a later recompute subscribes again.
     */
    public void dispose() {
        this.unsubscribeAll(this.dependencies);
        this.dependencies = Collections.emptyList();
    }
}
