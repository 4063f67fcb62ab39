/*
 * Adapts an AdListener to the IAdListener binder stub, so that ad lifecycle calls arriving through
 * the stub reach the listener. Each override forwards its event, and any error code, unchanged.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.AdListener;

@KeepAnnotation
public final class AdListenerWrapper extends IAdListener.Stub {
    /**
     * Never checked for null, so a null listener fails only when an event arrives.
     */
    private final AdListener adListener;

    public AdListenerWrapper(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public final void onAdClosed() {
        adListener.onAdClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        adListener.onAdFailedToLoad(errorCode);
    }

    @Override
    public final void onAdLeftApplication() {
        adListener.onAdLeftApplication();
    }

    @Override
    public final void onAdLoaded() {
        adListener.onAdLoaded();
    }

    @Override
    public final void onAdOpened() {
        adListener.onAdOpened();
    }
}
