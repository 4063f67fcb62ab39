/*
 * Shows a full-screen BbmWebView with JavaScript on, accepting five URL schemes, and loads the URL
 * from the "url" extra.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;

import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.ui.BbmWebView;

public class AppWebViewActivity extends BaliWatchedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BbmWebView view = new BbmWebView(this);
        view.setOption(BbmWebView.OPTION_ALLOW_JAVASCRIPT, true);
        view.addSupportedScheme("bbm");
        view.addSupportedScheme("bbmi");
        view.addSupportedScheme("pin");
        view.addSupportedScheme("http");
        view.addSupportedScheme("https");
        setContentView(view);
        // Loading starts after the view is attached and all its options and schemes are set.
        view.loadUrl(getIntent().getStringExtra("url"));
    }
}
