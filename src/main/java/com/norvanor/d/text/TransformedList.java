/*
 * Maps each source item through transform into a new list of the same length and order, rebuilt in
 * full on every computation; an exception from transform ends that computation.
 */
package com.norvanor.d.text;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;

import java.util.ArrayList;
import java.util.List;

public abstract class TransformedList<Input, Output> extends DerivedList<Output> {
    Value<List<Input>> source;

    public abstract Output transform(Input input) throws ObservableException;

    public TransformedList(Value<List<Input>> source) {
        this.source = source;
    }

    @Override
    public final List<Output> compute() throws ObservableException {
        List<Output> results = new ArrayList<>();
        for (Input input : this.source.get()) {
            results.add(transform(input));
        }
        return results;
    }
}
