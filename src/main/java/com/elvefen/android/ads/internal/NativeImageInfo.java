/*
 * Serves one native ad image over Binder as a drawable, its URI and a scale value, all fixed at
 * construction.
 */
package com.elvefen.android.ads.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;
import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;

@KeepAnnotation
public class NativeImageInfo extends NativeAdImage.Stub {

  private final Drawable drawable;
  private final Uri uri;
  private final double scale;

  public NativeImageInfo(Drawable drawable, Uri uri, double scale) {
    this.drawable = drawable;
    this.uri = uri;
    this.scale = scale;
  }

  @Override
  public final IObjectWrapper getDrawableWrapper() throws RemoteException {
    // The drawable is wrapped so it can cross the Binder interface as an IObjectWrapper; the URI
    // and scale are returned as they are.
    return ObjectWrapperHelper.wrap(drawable);
  }

  @Override
  public final Uri getUri() throws RemoteException {
    return this.uri;
  }

  @Override
  public final double getScale() {
    return this.scale;
  }
}
