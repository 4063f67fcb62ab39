/*
 * Drives the second stage of an HTML ad's load in an AdWebView and turns the ad's link navigations
 * into browser launches. AdWebViewPool installs it once the blank page has loaded, so
 * onPageStarted arms a 30-second timer that deletes the ad unless onPageFinished or
 * onReceivedError cancels it first; an error deletes the ad at once. Navigation is honoured only
 * after the pool's touch listener has set dataPending on a tap, and an accepted link records a
 * Browsed action once the ad's shareability resolves to YES.
 */
package com.norvanor.util;

import static com.norvanor.util.AdWebViewPool.LOG_TAG;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.BrowserActivity;

/**
 * WebViewClient that handles clicking an ad link.
 */
final class AdWebViewClient extends WebViewClient {
    final AdWebViewPool pool;
    final Promotion promotion;
    /**
     * Slot position passed on to the Browsed tracking event.
     */
    final int position;
    private final int timeoutMs = 30 * 1000; // 30s before we timeout loading
    /**
     * A default Handler is bound to the looper of the thread that creates this client;
     * removeCallbacksAndMessages(null) on it cancels every pending timeout at once.
     */
    private final Handler handler = new Handler(); // handles task to remove a broken ad from rotation

    AdWebViewClient(final AdWebViewPool pool, final Promotion promotion, final int position) {
        this.pool = pool;
        this.promotion = promotion;
        this.position = position;
    }


    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // detect and open URL in a browser rather than within the WebView

        final AdWebView webView = (AdWebView) view;
        // dataPending is true only after a finger-up on the view, so navigations the page starts
        // on its own are logged and dropped.
        if (!webView.dataPending) {
            Logger.warn(LOG_TAG + "The ad " + webView.adId + " attempts to launch browser even though the user hasn't clicked on it.");
        } else {
            // Cleared before the scheme check, so one tap allows at most one launch, even when the
            // URL is refused.
            webView.dataPending = false;
            Logger.debug("AdWebViewPool: Requested URL is: %s", url);

            if (!(url.startsWith("https://") || url.startsWith("http://") || url.startsWith("market://") || url.startsWith("bbmi://"))) {
                Logger.error(LOG_TAG + "Preventing ad " + webView.adId + " from opening non-http/https url:" + url);
            } else {
                //try to report on the click action
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        Promotion ad = Alaskaki.getSessionModel().getAd(AdWebViewClient.this.promotion.id);
                        if (ad.shareability == TriState.MAYBE) {
                            return false;
                        }
                        if (ad.shareability == TriState.YES) {
                            if (!AdUtils.hasReadyJs(ad)) {
                                Alaskaki.getSessionModel().adsCache.recordNonVideoAction(ad,
                                        EventFactory.TrackAd.AdAction.Browsed,
                                        EventFactory.TrackAd.AdContext.Banner,
                                        AdWebViewClient.this.position);
                            } else {
                                Alaskaki.getSessionModel().adsCache.recordVideoAction(ad,
                                        EventFactory.TrackAd.AdAction.Browsed,
                                        EventFactory.TrackAd.AdContext.Banner,
                                        AdWebViewClient.this.position);
                            }
                        }
                        return true;
                    }
                });

                Logger.debug(LOG_TAG + "Launching browser for ad " + webView.adId);
                BrowserActivity.openLink(url, view.getContext(), "Ads Web");
            }
        }
        // Returning true in every branch keeps the WebView itself from ever navigating away from
        // the ad.
        return true;
    }


    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view != null && view instanceof AdWebView) {
            final AdWebView webView = (AdWebView) view;

            Runnable removeBrokenAd = new Runnable() {
                @Override
                public void run() {
                    Logger.debug(LOG_TAG + "HTML Ad load timeout. Removing HTML ad " + webView.adId);
                    AdUtils.deleteAd(webView.adId);
                }
            };

            // Each page start posts another timer; onPageFinished and onReceivedError remove all
            // of them, so a load that neither finishes nor fails within 30 seconds gets its ad
            // deleted.
            handler.postDelayed(removeBrokenAd, timeoutMs);
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // Cancels the timeout before revealing the view; the removeAllViews below drops the
        // progress bar the pool added as a child.
        handler.removeCallbacksAndMessages(null);
        view.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
        // remove progress bar
        view.removeAllViews();
        Logger.debug(LOG_TAG + "HTML Ad loaded for url=" + url);
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        handler.removeCallbacksAndMessages(null);
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.error(LOG_TAG + "HTML Ad load error with errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
        // Unlike the timeout path, an error deletes the ad immediately.
        if (view != null && view instanceof AdWebView) {
            final AdWebView webView = (AdWebView) view;
            Logger.debug(LOG_TAG + "HTML Ad load error. Removing HTML error ad " + webView.adId);
            AdUtils.deleteAd(webView.adId);
        }

    }

}
