/*
 * Receives the Binder callback for a loaded custom-rendered ad and passes it on to a public
 * OnCustomRenderedAdLoadedListener.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.doubleclick.OnCustomRenderedAdLoadedListener;

@KeepAnnotation
public final class OnCustomRenderedAdLoadedListenerStub extends
    IOnCustomRenderedAdLoadedListener.Stub {
  private final OnCustomRenderedAdLoadedListener listener;

  public OnCustomRenderedAdLoadedListenerStub(OnCustomRenderedAdLoadedListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onCustomRenderedAdLoaded(ICustomRenderedAd content) {
    // Each callback builds a new CustomRenderedAdWrapper, so the same ad delivered twice yields
    // two wrappers.
    listener.onCustomRenderedAdLoaded(new CustomRenderedAdWrapper(content));
  }
}
