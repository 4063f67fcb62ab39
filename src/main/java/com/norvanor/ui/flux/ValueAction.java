package com.norvanor.ui.flux;

/**
 * An Action carrying one value, most often the enum kind that the reducer switches on.
 */
public class ValueAction<T> implements Action {
    public final T value;

    public ValueAction(T value) {
        this.value = value;
    }
}
