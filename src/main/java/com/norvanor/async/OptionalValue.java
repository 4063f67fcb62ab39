/*
 * Exposes a Value that follows an optional source Value, or defaultValue while the source is
 * absent, through an inner ComputedValue. That ComputedValue reads the source through get(), so a
 * change in the source reaches this object's observers.
 */
package com.norvanor.async;

import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

public final class OptionalValue<T> implements Value<T>
{
    Optional<Value<T>> source;
    private final ComputedValue<T> computed;
    final T defaultValue;

    public OptionalValue(final T defaultValue) {
        super();
        this.source = Optional.absent();
        // This is built before defaultValue is assigned. That order works because the no-argument
        // ComputedValue constructor computes nothing until the first get().
        this.computed = new ComputedValue<T>() {
            @Override
            public final T compute() throws ObservableException {
                if (OptionalValue.this.source.isPresent()) {
                    return OptionalValue.this.source.get().get();
                }
                return OptionalValue.this.defaultValue;
            }
        };
        this.defaultValue = defaultValue;
    }

    @Override
    public final T get() throws ObservableException {
        return this.computed.get();
    }

    @Override
    public final void addObserver(final Observer observer) {
        this.computed.addObserver(observer);
    }

    @Override
    public final void removeObserver(final Observer observer) {
        this.computed.removeObserver(observer);
    }

    public final void setSource(final Optional<Value<T>> source) {
        if (!ObjectUtil.equal(source, this.source)) {
            this.source = source;
            // Calling refresh() before any get() does nothing, since nothing is cached yet. After
            // a read, it recomputes and notifies observers only if the result changed.
            this.computed.refresh();
        }
    }
}
