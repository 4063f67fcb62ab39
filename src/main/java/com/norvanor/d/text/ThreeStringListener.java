package com.norvanor.d.text;

/**
 * A single-method callback that takes three strings.
 */
public interface ThreeStringListener {
    void onEvent(String str, String str2, String str3);
}
