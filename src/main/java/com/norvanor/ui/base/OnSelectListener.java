/*
 * Callback that receives one selected value as a String.
 */
package com.norvanor.ui.base;

public interface OnSelectListener {
    void onSelect(String value);
}
