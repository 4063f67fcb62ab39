/*
 * Renders an ad in an AdWebView on the main thread and reports it to the listener once: when the
 * page finishes, or when loading is aborted or times out. startRenderTask checks the thread,
 * schedules a timeout from the configured load-timeout flag and calls the subclass's render. The
 * loading flag is cleared with getAndSet, so only the first of onPageFinished, abortRender or the
 * timeout calls finishRender and cancels the timeout. finishRender builds the AdResponseParcel
 * from the request and the current response.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;

import com.elvefen.android.gms.ads2.internal.AdSettingsManager;

import java.util.concurrent.atomic.AtomicBoolean;

@KeepAnnotation
public abstract class WebViewRenderer
        implements AdResponseResult, AdWebViewClient.WebViewClientListener {
    protected final Object lock = new Object();

    protected final AdResponseParcel.AdRequestInfo requestInfo;

    protected AdResponse response;

    protected final AdWebView webView;

    protected final Context context;

    protected final AdLoader3.AdLoadListener listener;

    /**
     * Starts true; whichever caller first swaps it to false owns the single finishRender call.
     */
    AtomicBoolean loading = new AtomicBoolean(true);

    /**
     * Set in startRenderTask; removeCallbacks in the finishing paths removes this same posted
     * instance.
     */
    private Runnable timeoutTask;

    protected WebViewRenderer(Context context, AdResponseParcel.AdRequestInfo requestInfo, AdWebView webView,
                              AdLoader3.AdLoadListener listener) {
        this.context = context;
        this.requestInfo = requestInfo;
        this.response = this.requestInfo.response;
        this.webView = webView;
        this.listener = listener;
    }

    protected abstract void render();

    // -2 keeps the current response; any other code replaces it with an error response.
    protected void finishRender(int responseCode) {
        if (responseCode != -2) {
            // Carries over the old refresh interval, so this.response must be non-null here.
            this.response = new AdResponse(responseCode, this.response.refreshIntervalMillis);
        }

        // Readies the web view before it is handed over in the parcel.
        this.webView.prepareForDisplay();
        // responseCode goes into the parcel unchanged: a successful page load passes -2 with the
        // original response, a failed load passes 0, and an abort passes -1.
        listener.onAdRendered(new AdResponseParcel(requestInfo.request.adSize,
                webView,
                response.clickUrls,
                responseCode,
                response.impressionUrls,
                response.manualImpressionUrls,
                response.orientation,
                response.refreshIntervalMillis,
                requestInfo.request.hostname,
                response.isMediation,
                null,
                null,
                null,
                null,
                null,
                response.interstitialTimeoutMillis,
                requestInfo.resolvedAdSize,
                response.fetchTimeMillis,
                requestInfo.responseTimeMillis,
                response.debugDialog,
                response.isNativeExpress,
                requestInfo.adJson,
                null,
                response.rewardItem,
                response.rewardedVideoStartUrls,
                response.rewardedVideoCompletedUrls,
                response.useDisplayedImpression,
                response.safeBrowsingReport,
                null,
                response.requestId,
                response.analyticsInfo
        ));
    }

    @Override
    public final Object startRenderTask() {
        com.elvefen.android.gms.common2.internal.Preconditions.checkMainThread("Webview render task needs to be called on UI thread.");
        // The timeout acts only while loading is still true, so it does nothing after a finish or
        // an abort.
        timeoutTask = new Runnable() {
            @Override
            public final void run() {
                if (loading.get()) {
                    AdLog.warn("Timed out waiting for WebView to finish loading.");
                    WebViewRenderer.this.abortRender();
                }
            }
        };
        // Posted before render(), so a finish reached inside render() can already remove it.
        MainThreadHandler.handler.postDelayed(this.timeoutTask,
                AdSettingsManager.getFlags().get(AdConfigKeys.webViewLoadTimeoutMillis).longValue()
        );
        render();
        return null;
    }

    @Override
    public final void onPageFinished(AdWebView webview, boolean success) {
        AdLog.debug("WebView finished loading.");

        if (loading.getAndSet(false)) {
            // A successful load keeps the current response (-2); a failed load reports code 0.
            finishRender(success ? -2 : 0);
            MainThreadHandler.handler.removeCallbacks(this.timeoutTask);
        }
    }

    @Override
    public void abortRender() {
        if (loading.getAndSet(false)) {
            // Stops and pauses the view before reporting -1, which finishRender turns into an
            // error response.
            webView.stopLoading();
            AdSettingsManager.getWebViewUtils();
            WebViewUtils.pauseWebView(webView);
            finishRender(-1);
            MainThreadHandler.handler.removeCallbacks(this.timeoutTask);
        }
    }
}
