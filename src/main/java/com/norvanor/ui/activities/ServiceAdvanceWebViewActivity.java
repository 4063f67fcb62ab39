/*
 * Builds the launch Intent for a service web page and shows that page in a WebView with JavaScript
 * turned on. getStartIntent packs its ten arguments as string and boolean extras. onCreate reads
 * back url, title, showTitle and stateCookie, stores the cookie for the url in the shared
 * CookieManager, and then loads the url.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

/**
 * A service's web page, opened by StoreUtils through getStartIntent: the "url" page under the
 * "title" in the toolbar, with the service's state cookie set for that page first.
 */
public class ServiceAdvanceWebViewActivity extends BaliChildActivity {
    // Filled in by getActivityComponent().inject(this).
    BbmdsModel account;
    EventTracker tracker;
    WalletUi walletUi;
    DanaWalletConfig walletConfig;

    /**
     * Each extra key here must match the key onCreate reads back, or the value arrives as its
     * default (null for strings, the given fallback for booleans).
     */
    public static Intent getStartIntent(final Context context, final String url, final String title, final boolean showTitle, final boolean showToolbarTitle, final boolean autoInvoke, final boolean isAdvance, final String invocationBaseUrl, final String stateCookie, final String invocationToken) {
        final Intent intent = new Intent(context, ServiceAdvanceWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showTitle", showTitle);
        intent.putExtra("showToolbarTitle", showToolbarTitle);
        intent.putExtra("autoInvoke", autoInvoke);
        intent.putExtra("isAdvance", isAdvance);
        intent.putExtra("invocationBaseUrl", invocationBaseUrl);
        intent.putExtra("stateCookie", stateCookie);
        intent.putExtra("invocationToken", invocationToken);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_advance_web_view);
        getActivityComponent().inject(this);
        final Intent intent = getIntent();
        // showTitle defaults to true, so an Intent without it still shows the title, while false
        // gives an empty toolbar title.
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), intent.getBooleanExtra("showTitle", true) ? intent.getStringExtra("title") : "");
        final String url = intent.getStringExtra("url");
        final String stateCookie = intent.getStringExtra("stateCookie");
        // An empty or absent cookie sets nothing, so any cookie already stored for this url stays
        // as it is.
        if (!TextUtils.isEmpty(stateCookie)) {
            // The cookie is stored before loadUrl so that the first request for the page already
            // carries it.
            CookieManager.getInstance().setCookie(url, stateCookie);
        }
        final WebView webView = (WebView) findViewById(R.id.service_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
