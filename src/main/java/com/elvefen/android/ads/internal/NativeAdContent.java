/*
 * Carries the assets of a native app install ad and exposes them through the NativeAppInstallAd2
 * Binder stub, mostly as plain getters. Only setListener takes the lock; the other methods read
 * fields without it. getVersion always reports "2" and getAdType an empty string. recordImpression
 * nulls every asset, the lock and the listener and sets the star rating to 0, so afterwards each
 * getter returns null or 0.
 */
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.view.View;

import com.elvefen.android.gms.dynamic.IObjectWrapper;
import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;

import java.util.List;

/**
 * Holds the assets of a native app install ad.
 */
@KeepAnnotation
public class NativeAdContent extends NativeAppInstallAd2.Stub
    implements NativeAdListener.Callback {
  private String headline;
  private List<NativeImageInfo> images;
  private String body;
  private NativeAdImage icon;
  private String callToAction;
  private double starRating;
  private String store;
  private String price;
  private ImageAdOptions imageOptions;
  private Bundle extras;
  private Object lock;
  private NativeAdListener listener;
  private VideoController2 adChoicesInfo;
  private View mediaView;

  /**
   * Stores each argument by reference as given; images is a raw List, and getImages returns it
   * unchanged.
   */
  public NativeAdContent(String headline, List images, String body,
                         NativeAdImage icon, String callToAction,
                         double starRating, String store, String price,
                         ImageAdOptions imageOptions, Bundle extras,
                         VideoController2 adChoicesInfo,
                         View mediaView) {
    this.lock = new Object();
    this.headline = headline;
    this.images = images;
    this.body = body;
    this.icon = icon;
    this.callToAction = callToAction;
    this.starRating = starRating;
    this.store = store;
    this.price = price;
    this.imageOptions = imageOptions;
    this.extras = extras;
    this.adChoicesInfo = adChoicesInfo;
    this.mediaView = mediaView;
  }

  @Override
  public final String getHeadline() {
    return this.headline;
  }

  /**
   * Replacing the listener is the only write done under the lock.
   */
  @Override
  public final void setListener(NativeAdListener listener) {
    synchronized (lock) {
      this.listener = listener;
    }
  }

  @Override
  public final List getImages() {
    return this.images;
  }

  @Override
  public final String getBody() {
    return this.body;
  }

  @Override
  public final NativeAdImage getIcon() {
    return this.icon;
  }

  @Override
  public final String getCallToAction() {
    return this.callToAction;
  }

  @Override
  public final double getStarRating() {
    return this.starRating;
  }

  @Override
  public final String getStore() {
    return this.store;
  }

  @Override
  public final String getPrice() {
    return this.price;
  }

  @Override
  public final VideoController2 getVideoController() {
    return this.adChoicesInfo;
  }

  @Override
  public final IObjectWrapper getMediaView() {
    return ObjectWrapperHelper.wrap(listener);
  }

  /**
   * The version string is the constant "2" whatever the ad content.
   */
  @Override
  public final String getVersion() {
    return "2";
  }

  @Override
  public final String getAdType() {
    // The ad type is always the empty string.
    return "";
  }

  @Override
  public final ImageAdOptions getImageOptions() {
    return imageOptions;
  }

  @Override
  public final Bundle getExtras() {
    return this.extras;
  }

  @Override
  public final View getMediaViewInstance() {
    return this.mediaView;
  }

  /**
   * Clears every field, so afterwards each object getter returns null and getStarRating returns 0,
   * and this object no longer references any asset.
   */
  @Override
  public final void recordImpression() {
    this.headline = null;
    this.images = null;
    this.body = null;
    this.icon = null;
    this.callToAction = null;
    this.starRating = 0D;
    this.store = null;
    this.price = null;
    this.imageOptions = null;
    this.extras = null;
    this.lock = null;
    this.listener = null;
    this.adChoicesInfo = null;
    this.mediaView = null;
  }
}
