package com.elvefen.android.ads.internal;

/**
 * Delivers remote click events to a Callback2 as notifyEvent.
 */
@KeepAnnotation
public final class CallbackWrapper extends AdClickListener.Stub {
    private final Callback2 callback;

    public CallbackWrapper(Callback2 callback2) {
        callback = callback2;
    }

    @Override
    public final void onAdClicked() {
        callback.notifyEvent();
    }
}
