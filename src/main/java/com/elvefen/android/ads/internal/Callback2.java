package com.elvefen.android.ads.internal;

/**
 * Single no-argument event callback.
 */
public interface Callback2 {
    void notifyEvent();
}
