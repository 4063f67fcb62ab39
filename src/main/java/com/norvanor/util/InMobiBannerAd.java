/*
 * Wraps an InMobi banner view. The constructor validates the placement id, sizes the view from an
 * AdSizeType and centres it horizontally, then installs a listener that forwards load results to a
 * weakly held AdLoadListener. loading is a public field. A load success is forwarded only while it
 * is true, a failure is forwarded regardless, and both clear it. destroy detaches the InMobi
 * listener and drops the view, after which getView, getBanner and isShown see null.
 */
package com.norvanor.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.norvanor.ads.AdUtils;
import com.norvanor.log.Logger;
import com.elvefen.android.gms.ads2.AdSize;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.lang.ref.WeakReference;

/*
 * Wrapper for an InMobi banner ad with support for loading and ad status
 */
public final class InMobiBannerAd implements Ad {
    public InMobiBanner bannerView;
    /**
     * The listener is held weakly so the wrapper does not keep it alive, so every callback checks
     * get() for null before using it.
     */
    WeakReference<AdLoadListener> listener;
    public boolean loading;
    public String placementId;

    @Override
    public final Object getView() {
        return bannerView;
    }

    /**
     * @param context     activity hosting the banner
     * @param placementId numeric InMobi placement id
     * @param adSizeType  size of the banner
     */
    public InMobiBannerAd(Activity context,
                          final String placementId, AdUtils.AdSizeType adSizeType) {
        // A null activity or blank id returns early with every field null, so getView returns null
        // and destroy does nothing.
        if (context == null || StringUtils.isBlank(placementId)) {
            return;
        }
        // Only digit strings pass because the id is parsed with Long.valueOf. For example, "12345"
        // is accepted, while "12a" is logged and leaves the wrapper empty. A digit string beyond
        // the long range still throws NumberFormatException.
        if (!placementId.matches("[0-9]+")) {
            Logger.error("Invalid InMobi placement Id");

        } else {
            this.placementId = placementId;

            bannerView = new InMobiBanner(context,
                    Long.valueOf(placementId));

            final AdSize adSize = AdUtils.AdSizeType.getAdSize(adSizeType);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    adSize.b(context), adSize.a(context));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            bannerView.setLayoutParams(layoutParams);
            bannerView.setListener(new InMobiAdListenerAdapter() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    // Success is reported only while a load is marked in progress, so a callback
                    // arriving after loading was cleared is dropped. loading is reset either way.
                    if (loading) {
                        if (listener != null && listener.get() != null) {
                            listener.get().onAdLoaded(InMobiBannerAd.this);
                            Logger.info("InMobi Banner successfully loaded with publisherId: %s", placementId);
                        } else {
                            Logger.info("InMobi Banner loaded but failed to notify a listener; no listener set or user left context");
                        }
                    }
                    loading = false;
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // Failure clears loading first, then reports the ordinal of the status code
                    // enum rather than a raw numeric code.
                    loading = false;
                    Logger.info("InMobi Banner failed to load with error code " + inMobiAdRequestStatus.getStatusCode() + " - " + inMobiAdRequestStatus.getMessage());
                    if (listener != null && listener.get() != null) {
                        listener.get().onAdFailed(inMobiAdRequestStatus.getStatusCode().ordinal());
                    }
                }
            });

        }
    }

    @Override
    public final void setListener(AdLoadListener listener) {
        // A null argument clears the existing weak reference instead of replacing it, so callbacks
        // then see get() return null.
        if (listener == null) {
            if (this.listener != null) {
                this.listener.clear();
            }
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    public final InMobiBanner getBanner() {
        return bannerView;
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
    public final boolean isShown() {
        // This is false after destroy or when the constructor rejected the id.
        return bannerView != null && bannerView.isShown();
    }

    @Override
    public final void destroy() {
        // The InMobi listener is detached before the view reference is dropped.
        if (bannerView != null) {
            bannerView.setListener(null);
        }
        bannerView = null;
    }
}
