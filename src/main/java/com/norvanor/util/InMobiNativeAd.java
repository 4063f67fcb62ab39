/*
 * Wraps an InMobi native ad in the same way as the banner wrapper. The constructor checks the
 * placement id, keeps a weak reference to the activity, and creates the InMobiNative with a
 * listener that forwards load results to a weakly held AdLoadListener. getView returns the
 * InMobiNative object itself rather than an Android View. destroy detaches the native listener and
 * drops the ad.
 */
package com.norvanor.util;

import android.app.Activity;
import android.view.View;

import com.norvanor.log.Logger;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;

/*
 * Wrapper for an InMobi native ad with support for loading and ad status
 */
public final class  InMobiNativeAd implements Ad {
    private View nativeView = null;
    public InMobiNative nativeAd;
    WeakReference<AdLoadListener> listener;
    public boolean loading;
    public String placementId;

    private WeakReference<Activity> activityRef;

    public InMobiNativeAd(Activity context, final String placementId) {
        // A null activity or blank id leaves nativeAd and placementId null, so later calls see an
        // empty wrapper.
        if (context == null || StringUtils.isBlank(placementId)) {
            return;
        }
        // Digits only, since Long.valueOf parses the id. "987" passes, while "9x" is logged and
        // nothing is created.
        if (!placementId.matches("[0-9]+")) {
            Logger.error("Invalid InMobi placement Id");
        } else {
            activityRef = new WeakReference<Activity>(context);
            this.placementId = placementId;
            nativeAd = new InMobiNative(context,
                    Long.valueOf(placementId), new InMobiAdListenerAdapter() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                    // Success is forwarded only while loading is true, and loading is reset
                    // afterwards in every case.
                    if (loading) {
                        if (listener != null && listener.get() != null) {
                            listener.get().onAdLoaded(InMobiNativeAd.this);
                            Logger.info("InMobi Native successfully loaded with publisherId: %s, proceeding with Assets loading", placementId);
                        } else {
                            Logger.info("InMobi Native loaded but failed to notify a listener; no listener set or user left context");
                        }
                    }
                    loading = false;
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // Failure forwards the status code's enum ordinal and clears loading even when
                    // no listener remains.
                    loading = false;
                    Logger.info("InMobi Native failed to load with error code " + inMobiAdRequestStatus.getStatusCode() + " - " + inMobiAdRequestStatus.getMessage());
                    if (listener != null && listener.get() != null) {
                        listener.get().onAdFailed(inMobiAdRequestStatus.getStatusCode().ordinal());
                    }
                }
            });

        }
    }

    @Override
    public final Object getView() {
        return nativeAd;
    }

    @Override
    public final String getPlacementId() {
        return placementId;

    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    @Override
    public final void setListener(AdLoadListener listener) {
        // Passing null clears the current weak reference rather than replacing it.
        if (listener == null) {
            if (this.listener != null) {
                this.listener.clear();
            }
        } else {
            this.listener = new WeakReference<AdLoadListener>(listener);
        }
    }

    @Override
    public final void destroy() {
        if (nativeAd != null) {
            // The native listener is removed before nativeAd is nulled, so getView returns null
            // afterwards.
            nativeAd.setNativeAdListener(null);
        }
        nativeAd = null;
    }

    @Override
    public final boolean isShown() {
        // This reports the visibility of nativeView, or false while that field is null.
        return nativeView == null ? false : nativeView.isShown();
    }
}
