/*
 * Adapts an ICustomRenderedAd to the public CustomRenderedAd type by keeping it as a final
 * delegate.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.doubleclick.CustomRenderedAd;

@KeepAnnotation
public class CustomRenderedAdWrapper implements CustomRenderedAd {
  private final ICustomRenderedAd delegate;

  public CustomRenderedAdWrapper(ICustomRenderedAd delegate) {
    this.delegate = delegate;
  }
}
