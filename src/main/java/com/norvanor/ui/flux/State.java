package com.norvanor.ui.flux;

/**
 * A screen's state as a Store holds it; reducers build each next one from an Action.
 */
public interface State {
}
