// Stand-in for the Play services ads SDK's native ad host (no registry serves it): what a native ad
// tells its host, and what the host reads back from the ad.
package com.elvefen.android.ads.internal;

import android.view.View;

public interface NativeAdListener {

    /** The side of a native ad its host talks to. */
    interface Callback {
        void setListener(NativeAdListener listener);

        String getVersion();

        String getAdType();

        ImageAdOptions getImageOptions();

        View getMediaViewInstance();
    }
}
