package com.elvefen.android.ads.internal;

/**
 * Delivers remote click events to an EventCallback as notifyEvent.
 */
@KeepAnnotation
public final class CallbackWrapper extends AdClickListener.Stub {
    private final EventCallback callback;

    public CallbackWrapper(EventCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAdClicked() {
        callback.notifyEvent();
    }
}
