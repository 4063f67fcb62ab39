/*
 * Declares a single callback, run, that takes no arguments and returns nothing.
 */
package com.norvanor.ui.base;

public interface Action {
    void run();
}
