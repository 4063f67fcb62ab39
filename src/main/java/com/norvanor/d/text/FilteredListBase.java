/*
 * Adds the ObservableItems interface to FilteredList without changing its behaviour; subclasses
 * still supply matches.
 */
package com.norvanor.d.text;

import com.norvanor.async.ObservableItems;
import com.norvanor.async.Value;

import java.util.List;

public abstract class FilteredListBase<T> extends FilteredList<T> implements
        ObservableItems<T> {
    public FilteredListBase(Value<List<T>> items) {
        super(items);
    }
}
