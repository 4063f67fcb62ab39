/*
 * Serves a custom-rendered ad over Binder by holding an id and a description and forwarding view
 * registration, impressions and clicks to the AdInternal host it was built with. It keeps no state
 * beyond its three final fields.
 */
package com.elvefen.android.ads.internal;

import android.view.View;

import com.elvefen.android.gms.ads2.internal.AdInternal;
import com.elvefen.android.gms.dynamic.IObjectWrapper;
import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;

@KeepAnnotation
public final class CustomRenderedAdImpl extends ICustomRenderedAd.Stub {
  private final String description;
  private final String id;
  private final AdInternal host;

  public CustomRenderedAdImpl(AdInternal host, String id, String description) {
    this.host = host;
    this.id = id;
    this.description = description;
  }

  @Override
  public final String getId() {
    return id;
  }

  @Override
  public final void attachView(IObjectWrapper view) {
    // A null wrapper is dropped here rather than unwrapped and passed to the host.
    if (view != null) {
      host.registerView(((View) ObjectWrapperHelper.unwrap(view)));
    }
  }

  @Override
  public final String getDescription() {
    return this.description;
  }

  @Override
  public final void recordImpression() {
    host.onImpression();
  }

  @Override
  public final void recordClick() {
    host.onClick();
  }
}
