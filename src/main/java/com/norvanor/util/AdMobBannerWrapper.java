/*
 * Wraps a banner AdView. The constructor sets its size, unit id and view id and installs a
 * listener whose overridden callbacks record state in the public flags. When d or a(int) runs,
 * loaded is set or cleared, and the AdLoadCallback in listener is told the result only while
 * refreshing is true. refreshing is then reset to false. Callers set refreshing and adId directly,
 * and c sends a click event built from adId to the tracker.
 */
package com.norvanor.util;

import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdLoadCallback;
import com.norvanor.ads.AdUtils;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.feeds.FeedsTrackerEvents;
import com.norvanor.log.Logger;
import com.elvefen.android.gms.ads2.AdView;

import java.lang.ref.WeakReference;

public final class AdMobBannerWrapper {
  public String adId;
  public com.elvefen.android.gms.ads2.AdRequest adRequest;
  public AdUtils.AdSizeType adSize;
  public AdView adView;
  final EventTracker tracker;
  public boolean closed;
  /**
   * Held weakly so the wrapper does not keep the callback alive; it can be cleared at any time,
   * hence the get() != null checks before each notify.
   */
  public WeakReference<AdLoadCallback> listener;
  public boolean loaded;
  public boolean opened;
  public boolean leftApplication;
  public boolean refreshing;

  public AdMobBannerWrapper(Context context, String adUnitId, AdUtils.AdSizeType adSizeType) {
    this(context, adUnitId, adSizeType, Alaskaki.getInstance().getAppComponent().getEventTracker());
  }

  /**
   * tracker is assigned before the null check because it is final; on any null argument the method
   * returns early and adView stays null, so getAdView then returns null.
   */
  private AdMobBannerWrapper(Context context, String adUnitId, AdUtils.AdSizeType adSizeType, EventTracker eventTracker) {
    tracker = eventTracker;
    if (context == null || adUnitId == null || adSizeType == null) {
      Logger.warn("AdMob Banner wrapper: Invalid parmeteres", new Object[0]);
      return;
    }

    adView = new AdView(context);
    adSize = adSizeType;
    adView.setAdSize(AdUtils.AdSizeType.getAdSize(adSizeType));
    adView.setAdUnitId(adUnitId);
    adView.setId(R.id.ad_mob_adview_layout);
    adView.setAdListener(new com.elvefen.android.gms.ads2.AdListener() {
      @Override
      public final void c() {
        super.c();
        opened = true;
        tracker.initialize(FeedsTrackerEvents.buildAdClickEvent(adId));
      }

      @Override
      public final void d() {
        super.d();
        loaded = true;
        // The listener hears of a load only while refreshing is true; otherwise the load is just
        // logged, and refreshing ends false either way.
        if (refreshing) {
          if (listener != null && listener.get() != null) {
            Logger.debug("AdMob Banner successfully loaded with publisherId: %s", adView.getAdUnitId());
            listener.get().onLoaded(AdMobBannerWrapper.this);
          } else {
            Logger.debug("AdMob Banner loaded but failed to notify a listener; no listener set or user left context");
          }
        } else {
          Logger.debug("Refreshed AdMob Banner with publisherId=%s and adId=%s", adView.getAdUnitId(), StringUtils.nullToEmpty(adId));
        }

        refreshing = false;
      }

      @Override
      public final void a(int errorCode) {
        super.a(errorCode);
        loaded = false;
        String reason = null;
        // Codes 0 to 3 get a readable reason; any other code leaves reason null for the log, while
        // the raw code is still logged and forwarded to onError.
        switch (errorCode) {
          case 0:
            reason = "Internal Error";
            break;
          case 1:
            reason = "Invalid Request";
            break;
          case 2:
            reason = "Network Error";
            break;
          case 3:
            reason = "No Fill";
            break;
          default:
            break;
        }
        Logger.warn("Failed to load AdMob Banner, reason: %s; errorCode: %d", StringUtils.nullToEmpty(reason), Integer.valueOf(errorCode));
        if (refreshing) {
          if (listener != null && listener.get() != null) {
            listener.get().onError(errorCode);
          } else {
            Logger.debug("AdMob Banner loaded  with errors but failed to notify a listener; no listener set. User left context");
          }
        } else {
          Logger.warn("AdMob Banner with publisherId=%s and adId=%s failed to refresh", adView.getAdUnitId(), StringUtils.nullToEmpty(adId));
        }

        refreshing = false;
      }

      @Override
      public final void a() {
        super.a();
        closed = true;
      }

      @Override
      public final void b() {
        super.b();
        leftApplication = true;
      }
    });
  }

  public final AdView getAdView() {
    return adView;
  }

  /**
   * Passing null clears the current weak reference, so later callbacks log instead of notifying; a
   * non-null callback replaces the reference.
   */
  public final void setListener(AdLoadCallback adLoadCallback) {
    if (adLoadCallback == null) {
      if (listener != null) {
        listener.clear();
      }
    } else {
      listener = new WeakReference<>(adLoadCallback);
    }
  }
}
