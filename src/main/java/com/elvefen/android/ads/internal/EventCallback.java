/*
 * Single argument-free notification; CallbackWrapper calls it for each ad click.
 */
package com.elvefen.android.ads.internal;

public interface EventCallback {
    void notifyEvent();
}
