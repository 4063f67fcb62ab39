/*
 * Builds a hidden web view with JavaScript and in-page caching on. The single flag turns network
 * image blocking and all-network blocking on or off together; AdOperation passes false.
 */
package com.norvanor.ads;

import android.content.Context;
import android.view.View;

import com.norvanor.ui.BbmWebView;

public final class JsAdWebView {
    BbmWebView webView;

    public JsAdWebView(final Context context, final boolean b) {
        this.webView = new BbmWebView(context);
        this.webView.setIsTextEditor(false);
        this.webView.setOption(BbmWebView.OPTION_ALLOW_JAVASCRIPT, true);
        this.webView.setOption(BbmWebView.OPTION_CACHE_WITHIN_PAGE, true);
        this.webView.setOption(BbmWebView.OPTION_BLOCK_NETWORK_IMAGES, b);
        this.webView.setOption(BbmWebView.OPTION_BLOCK_ALL_NETWORK, b);
        // GONE keeps the view out of layout, so it runs the script without being drawn.
        this.webView.setVisibility(View.GONE);
    }
}
