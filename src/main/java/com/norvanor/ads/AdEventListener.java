package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;

/**
 * Sink for ad reports, with one method each for events, impressions, clicks and errors.
 */
public interface AdEventListener {
    void reportAdEvent(String str, String str2, int i, int i2, String str3, int i3, boolean z);

    void reportAdImpression(String str, String str2, int i, String str3, NetworkErrorListener.ErrorType errorType, int i2, String str4, String str5, boolean z, int i3, boolean z2);

    void reportAdClick(String str, String str2, int i, boolean z);

    void reportAdError(String str, String str2, int i, String str3);
}
