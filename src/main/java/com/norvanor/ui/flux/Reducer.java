package com.norvanor.ui.flux;

/**
 * Builds the next state from the current one and an action.
 */
public interface Reducer<S extends State, A extends Action> {
    S reduce(S state, A action);
}
