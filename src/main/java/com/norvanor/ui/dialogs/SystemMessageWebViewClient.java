/*
 * Drives the WebView that shows a system message. A progress bar inside container is shown while a
 * page loads. Once loading finishes, the browser view is made visible and the bar is hidden. Links
 * are never followed inside the view itself.
 */
package com.norvanor.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.R;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.activities.BrowserActivity;

public final class SystemMessageWebViewClient extends WebViewClient {
    final Context context;
    final BbmWebView browser;
    final View container;

    public SystemMessageWebViewClient(Context context, BbmWebView browser, View container) {
        this.context = context;
        this.browser = browser;
        this.container = container;
    }

    /**
     * Every link goes to BrowserActivity.openLink with a fixed source label. Returning true stops
     * the WebView from loading the URL itself.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        BrowserActivity.openLink(url, this.context, "System Alert Jellybean or Lower");
        return true;
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.browser.setVisibility(View.VISIBLE);
        // The progress bar is looked up through container on each call, not cached.
        this.container.findViewById(R.id.system_message_progressbar).setVisibility(View.GONE);
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.container.findViewById(R.id.system_message_progressbar).setVisibility(View.VISIBLE);
    }
}
