/*
 * Base for lists computed from other observables. A subclass supplies compute, an eager
 * ComputedValue holds the result, and its change notices are relayed to this list's observers.
 * Each read records a dependency on this list rather than on the inner value, then returns the
 * cached result, so callers depend on one node per list.
 */
package com.norvanor.d.text;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.IndexedListValue;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.filter.BaseObservable;

import java.util.List;

public abstract class DerivedList<Output> extends BaseObservable
        implements IndexedListValue<Output>, Value<List<Output>> {
    /**
     * Forwards each change of the computed value to observers of this list.
     */
    private final Observer changeListener = new Observer() {
        @Override
        public final void onChanged() {
            DerivedList.this.notifyObservers();
        }
    };
    public ComputedValue<List<Output>> computed = new ComputedValue<List<Output>>() {
        @Override
        protected final List<Output> compute() throws ObservableException {
            return DerivedList.this.compute();
        }
    };

    protected abstract List<Output> compute() throws ObservableException;

    @Override
    public final List<Output> get() throws ObservableException {
        return getItems();
    }

    public DerivedList() {
        this.computed.eager = true;
        this.computed.addObserver(this.changeListener);
    }

    @Override
    public final int size() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.computed.getCached().size();
    }

    @Override
    public final Output get(int index) throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.computed.getCached().get(index);
    }

    public final List<Output> getItems() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.computed.getCached();
    }

    /**
     * Stops relaying and disposes the computed value; call it when the list is no longer needed.
     */
    public final void invalidate() {
        this.computed.removeObserver(this.changeListener);
        this.computed.dispose();
    }
}
