package com.norvanor.ads;

import android.content.Context;
import android.view.View;

import com.norvanor.ui.BbmWebView;

public final class JsAdWebView {
    BbmWebView webView;

    /**
     * Builds a web view that is never shown; the flag sets options 100 and 110 together.
     */
    public JsAdWebView(final Context context, final boolean b) {
        this.webView = new BbmWebView(context);
        this.webView.setIsTextEditor(false);
        this.webView.setOption(140, true);
        this.webView.setOption(160, true);
        this.webView.setOption(100, b);
        this.webView.setOption(110, b);
        this.webView.setVisibility(View.GONE);
    }
}
