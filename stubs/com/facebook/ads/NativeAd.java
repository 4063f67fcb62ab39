// Stand-in for the Facebook Audience Network SDK (no registry serves it): a native ad for a placement. There is no ad
// server here, so loadAd reports NO_FILL to the listener on the main thread and the ad stays without content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.EnumSet;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        NONE,
        ICONS,
        IMAGE,
        VIDEO,
        ALL
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private boolean loadRequested;
    private boolean destroyed;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    @Override
    public void loadAd() {
        loadAd(EnumSet.of(MediaCacheFlag.NONE));
    }

    /**
     * mediaCacheFlags is ignored, since nothing is fetched or cached, and onAdLoaded is never
     * called.
     */
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        if (loadRequested) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        loadRequested = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Only keeps the view; the SDK also tracks clicks and impressions on it, so here neither
     * onAdClicked nor onLoggingImpression is ever called.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    @Override
    public void destroy() {
        destroyed = true;
        adListener = null;
        impressionListener = null;
        registeredView = null;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
