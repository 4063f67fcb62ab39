// Stand-in for the Play services ads SDK's native AdLoader (no registry serves it): the stand-in
// network serves no ads, so every load ends in the listener's failure (no fill) on the main thread.
package com.elvefen.android.gms.ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvefen.android.gms.ads2.formats.NativeAdOptions;
import com.elvefen.android.gms.ads2.formats.NativeAppInstallAd;
import com.elvefen.android.gms.ads2.formats.NativeContentAd;

public final class AdLoader {
    final String adUnitId;
    final AdListener listener;

    AdLoader(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /** Loads ads for the request. */
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder a(NativeContentAd.OnContentAdLoadedListener contentAdListener) {
            return this;
        }

        public Builder a(NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener) {
            return this;
        }

        public Builder a(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}
