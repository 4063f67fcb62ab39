/*
 * Declares a single callback that receives three strings, named cookie, web token and error.
 */
package com.norvanor.d.text;

public interface ThreeStringListener {
    void onEvent(String cookie, String webToken, String error);
}
