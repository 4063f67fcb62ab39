package com.norvanor.ui.flux;

/**
 * What a Store is sent through dispatch; its Reducer turns it into the next State.
 */
public interface Action {
}
