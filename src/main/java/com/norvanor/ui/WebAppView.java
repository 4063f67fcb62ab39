/*
 * Web view whose client intercepts two paths under the bbmi scheme and lets every other URL load
 * normally. A goExternal link hands its uri query parameter to the system as a browsable VIEW
 * intent, and a sendMessage link is forwarded whole to OpenInBbmActivity.
 */
package com.norvanor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.log.Logger;
import com.norvanor.ui.activities.OpenInBbmActivity;

public final class WebAppView extends BbmWebView {
    public WebAppView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
                Uri uri = Uri.parse(requestedUrl);
                Logger.debug("WebAppView: Requested URL is: %s", requestedUrl);
                String scheme = uri.getScheme();
                String path = uri.getPath();
                // Query parameters are only available on hierarchical URIs
                String uriToOpenString = uri.isHierarchical() ? uri.getQueryParameter("uri") : null;
                // Both scheme and path must match; an opaque URI has a null path and falls through
                // to normal loading.
                if ("bbmi".equals(scheme) && "/api/goExternal".equals(path)) {
                    if (uriToOpenString == null) {
                        // A goExternal link with no uri parameter is still consumed, so the
                        // WebView never navigates to it.
                        return true;
                    }
                    try {
                        Logger.debug("WebAppView: Got a goExternal link: %s, letting the OS handle it", uriToOpenString);
                        Uri uriToOpen = Uri.parse(uriToOpenString);
                        Intent externalIntent = new Intent("android.intent.action.VIEW", uriToOpen);
                        externalIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the intent to resolve by
                        // action, data and category only.
                        externalIntent.setComponent(null);
                        externalIntent.setSelector(null);
                        view.getContext().startActivity(externalIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can open the URI, the error is logged and the link is
                        // still consumed.
                        Logger.error(e);
                    }
                    return true;
                } else if (!"bbmi".equals(scheme) || !"/api/sendMessage".equals(path)) {
                    // Returning false lets the WebView load the URL itself.
                    return false;
                } else {
                    Logger.debug("WebAppView: Got a sendMessage internal link: %s, letting the OS handle it", uriToOpenString);
                    // Explicit intent to OpenInBbmActivity, carrying the original bbmi URI as its
                    // data.
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", uri, view.getContext(), OpenInBbmActivity.class));
                    return true;
                }
            }

            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if ("str".equals("production")) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
    }
}
