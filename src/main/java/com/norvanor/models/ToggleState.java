/*
 * Mutable pair of a boolean flag and a counter, defaulting to false and zero.
 */
package com.norvanor.models;

public final class ToggleState {
    public boolean flag = false;
    public int count = 0;

    public ToggleState() {
    }

    public ToggleState(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
