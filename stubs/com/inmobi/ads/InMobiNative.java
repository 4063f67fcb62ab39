// Stand-in for the InMobi ads SDK: a native ad for one placement. No ad network is reached, so no ad content ever arrives.
package com.inmobi.ads;

import android.content.Context;

public final class InMobiNative {
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }

    private final Context context;
    private final long placementId;
    private NativeAdListener listener;
    private String iconUrl;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Requests an ad; no ad network is reached, so the listener hears NO_FILL on the main thread. */
    public void load() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No ad network"));
                }
            }
        });
    }

    /** The icon of the loaded ad; null while no ad has loaded. */
    public String getAdIconUrl() {
        return iconUrl;
    }

    /** Reports a click to the listener; there is no landing page without a loaded ad. */
    public void reportAdClickAndOpenLandingPage() {
        if (listener != null && iconUrl != null) {
            listener.onAdClicked(this);
        }
    }
}
