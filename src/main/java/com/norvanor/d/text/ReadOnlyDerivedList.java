/*
 * Combines DerivedList with ObservableItems and adds nothing else; subclasses supply compute.
 */
package com.norvanor.d.text;

import com.norvanor.async.ObservableItems;

public abstract class ReadOnlyDerivedList<T> extends DerivedList<T> implements
        ObservableItems<T> {
}
