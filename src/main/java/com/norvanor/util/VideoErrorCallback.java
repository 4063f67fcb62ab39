/*
 * Passes an evaluateJavascript result, cast to String, to AdWebView.handleVideoErrorResult;
 * checkVideoAdReady uses it for the error check.
 */
package com.norvanor.util;

import android.webkit.ValueCallback;

public final class VideoErrorCallback implements ValueCallback {

    final AdWebView adWebView;

    public VideoErrorCallback(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public final void onReceiveValue(final Object isVideoError) {
        AdWebView.handleVideoErrorResult(this.adWebView, (String)isVideoError);
    }
}
