/*
 * Receives AdMob load failures, logs them with a readable reason and forwards the code to
 * ClientAdLoader.onError.
 */
package com.norvanor.ads;

import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;
import com.elvefen.android.gms.ads2.AdListener;

/**
 * AdListener
 */
final class AdMobNativeAdListener extends AdListener {
    final ClientAdLoader loader;

    AdMobNativeAdListener(ClientAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void a(int errorCode) {
        String reason;
        // Codes 0 to 3 get a fixed label; any other code leaves reason null, which nullSafe
        // handles in the log call, so code 3 logs "No Fill" while code 7 logs no label.
        switch (errorCode) {
            case 0:
                reason = "Internal error";
                break;
            case 1:
                reason = "Invalid request";
                break;
            case 2:
                reason = "Network Error";
                break;
            case 3:
                reason = "No Fill";
                break;
            default:
                reason = null;
        }

        Logger.error("%sFailed to load AdMob NativeAd, reason: %s; errorCode: %d", new Object[]{this.loader.logTag, StringUtils.nullSafe(reason), errorCode});
        this.loader.onError(errorCode, null);
    }
}
