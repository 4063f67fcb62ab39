/*
 * Passes an evaluateJavascript result to AdWebView.handleVideoReadyResume, so a ready result also
 * resumes the video if a resume is pending.
 */
package com.norvanor.util;

import android.webkit.ValueCallback;

public final class VideoReadyCallback implements ValueCallback {

    final AdWebView adWebView;

    public VideoReadyCallback(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public final void onReceiveValue(final Object isVideoReady) {
        AdWebView.handleVideoReadyResume(this.adWebView, (String)isVideoReady);
    }
}
