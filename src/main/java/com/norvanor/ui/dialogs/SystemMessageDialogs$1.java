package com.norvanor.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.R;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.activities.BrowserActivity;

public final class SystemMessageDialogs$1 extends WebViewClient {
    final Context val$context;
    final BbmWebView val$browser;
    final View val$container;

    public SystemMessageDialogs$1(Context context, BbmWebView bbmWebView, View view) {
        this.val$context = context;
        this.val$browser = bbmWebView;
        this.val$container = view;
    }

    /**
     * Every link goes to BrowserActivity.openUrl. Returning true keeps this WebView from loading
     * it.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        BrowserActivity.openLink(url, this.val$context, "System Alert Jellybean or Lower");
        return true;
    }

    /**
     * The browser stays hidden until a page finishes, then takes the progress bar's place.
     */
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.val$browser.setVisibility(0);
        this.val$container.findViewById(R.id.system_message_progressbar).setVisibility(8);
    }

    /**
     * Each new load shows the progress bar again, even if the browser is already visible.
     */
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.val$container.findViewById(R.id.system_message_progressbar).setVisibility(0);
    }
}
