/*
 * Hosts one promotion in a web view and, for video promotions, tracks whether the page's player is
 * ready or has failed by running the promotion's own JavaScript expressions. On KitKat or later
 * the results come back through evaluateJavascript callbacks; on older releases the expressions
 * are wrapped in alert calls that the chrome client intercepts and parses as name=value pairs.
 * Either path feeds the three static handle methods, which update the shared flags videoReady,
 * videoError and resumePending. loadAd resets those flags and arms a timeout that removes the ad
 * if neither result arrives, and a video error deletes the ad and tells the weakly held listener.
 */
package com.norvanor.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.ui.BbmWebView;

import java.lang.ref.WeakReference;

public final class AdWebView extends BbmWebView {

    /**
     * Static, so every view posts and removes its timeout runnable on the one main-thread
     * executor.
     */
    private static final HandlerExecutor mainExecutor = HandlerExecutor.createMainThreadExecutor();
    public boolean dataPending;
    public boolean dataLoaded;
    public boolean videoReady;
    public boolean videoError;
    public boolean resumePending;
    private boolean loadStarted = false;
    private String pauseJs;
    String resumeJs;
    public String readyJs;
    public String errorJs;
    public boolean isVideoAd;
    public String adId;
    public ObservableMonitor videoAdMonitor;
    public int adPosition;
    /**
     * Set only for video ads while the load timeout is armed; cancelTimeout removes it and clears
     * it to null.
     */
    private Runnable timeoutRunnable;

    private final int videoTimeoutMs = 120000;
    private final int pollIntervalMs = 1000;
    private final Handler handler = new Handler();
    private long startTime = 0l;

    /**
     * Weakly held so the view does not keep its listener alive; null when the constructor received
     * no listener.
     */
    WeakReference<AdWebView.Listener> listener;

    static void handleVideoErrorResult(final AdWebView adWebView, final String isVideoError) {
        new StringBuilder("AdWebView - adId ").append(adWebView.adId).append(" isVideoError = ").append(isVideoError);
        Logger.noOp();

        // Once an error has been recorded, later results are ignored, so the ad is deleted and the
        // listener notified at most once per load.
        if (adWebView.videoError) {
            return;
        }

        if ("true".equals(isVideoError)) {
            adWebView.videoError = true;
            // Cancelling here drops the pending timeout runnable for this load.
            adWebView.cancelTimeout();
        } else {
            adWebView.videoError = false;
        }

        if (adWebView.videoError) {
            Logger.info("AdWebView - Video error detected. Removing error video ad " + adWebView.adId);
            // The monitor is stopped and cleared, so onAttachedToWindow will not restart it for
            // this removed ad.
            if (adWebView.videoAdMonitor != null) {
                adWebView.videoAdMonitor.stop();
                adWebView.videoAdMonitor = null;
            }

            EventTracker eventTracker = Alaskaki.getEventTracker();
            eventTracker.adVideoErrors++;
            Logger.debug("Mixpanel Updated " + EventTracker.EventProperty.AdVideoErrors + " to " + eventTracker.adVideoErrors);
            // The ad is deleted by id, then the listener is told only if the weak reference still
            // reaches it.
            AdUtils.deleteAd(adWebView.adId);

            if (adWebView.listener != null && adWebView.listener.get() != null) {
                adWebView.listener.get().onVideoAdRemoved(adWebView);
            }
        }
    }

    /**
     * Handles the ready check issued before a resume: when the player reports ready and a resume
     * is still pending, it runs resumeJs and starts watching an AdRenderCheck, which records
     * render and view events once the ad's shareability is decided.
     */
    static void handleVideoReadyResume(final AdWebView adWebView, final String isVideoReady) {
        new StringBuilder("AdWebView - adId ").append(adWebView.adId).append(" isVideoReady = ").append(isVideoReady);
        Logger.noOp();

        if ("true".equals(isVideoReady)) {
            adWebView.videoReady = true;
            adWebView.cancelTimeout();
        } else {
            adWebView.videoReady = false;
        }

        if (adWebView.videoReady && adWebView.resumePending) {
            Logger.noOp();
            adWebView.loadUrl("javascript:" + adWebView.resumeJs);
            ConditionalMonitor.startWatching(new AdRenderCheck(adWebView));
        }
        // Cleared whether or not the resume ran, so one ready result consumes one pending resume;
        // a not-ready result drops the resume rather than retrying.
        adWebView.resumePending = false;
    }

    /**
     * Unlike handleVideoReadyResume, this only records readiness and disarms the timeout; it never
     * resumes playback.
     */
    static void handleVideoReadyCheck(final AdWebView adWebView, final String isVideoReady) {
        new StringBuilder("AdWebView - adId ").append(adWebView.adId).append(" isVideoReady = ").append(isVideoReady);
        Logger.noOp();

        if ("true".equals(isVideoReady)) {
            adWebView.videoReady = true;
            adWebView.cancelTimeout();
        } else {
            adWebView.videoReady = false;
        }
    }

    /**
     * Any previous monitor is stopped before being replaced; passing null leaves no monitor, which
     * is only logged for video ads.
     */
    public final void setVideoAdOnOffScreenMonitorAndActivate(final ObservableMonitor videoAdOnOffScreenMonitor) {
        if (this.videoAdMonitor != null) {
            this.videoAdMonitor.stop();
            this.videoAdMonitor = null;
        }

        if (videoAdOnOffScreenMonitor != null) {
            this.videoAdMonitor = videoAdOnOffScreenMonitor;
            this.videoAdMonitor.start();
        } else if (this.isVideoAd) {
            Logger.info("Expected non-null videoAdOnOffScreenMonitor for video ad " + this.adId);
        }
    }

    interface Listener {
        void onVideoAdRemoved(AdWebView adWebView);
    }

    /**
     * loadAd runs before the settings below, so adId, the video JS and the timeout are set up by
     * the end of construction.
     */
    public AdWebView(final Context context,
                     final Promotion ad,
                     final Listener listener) {
        super(context);
        if (listener != null) {
            this.listener = new WeakReference<AdWebView.Listener>(listener);
        }
        this.loadAd(ad);
        this.setIsTextEditor(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        setId(R.id.ad_webview_layout);

        if (UiUtils.isKitKatOrLater()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (!UiUtils.isKitKatOrLater()) {
            // On KitKat or later, we will use evaluateJavascript to check the return values
            this.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                    String normalizedMessage = StringUtils.normalize(message);
                    // The message must split into exactly two parts, e.g.
                    // "isVideoReady_CheckCallback=true" gives the name and "true"; a value that
                    // itself contains "=" yields more parts and falls through to the log.
                    String[] values = normalizedMessage.split("=");

                    if (values.length == 2 && values[0].equals("isVideoError")) {
                        AdWebView.handleVideoErrorResult(AdWebView.this, values[1]);
                    } else if (values.length == 2 && values[0].equals("isVideoReady_ResumeCallback")) {
                        AdWebView.handleVideoReadyResume(AdWebView.this, values[1]);
                    } else if (values.length == 2 && values[0].equals("isVideoReady_CheckCallback")) {
                        AdWebView.handleVideoReadyCheck(AdWebView.this, values[1]);
                    } else {
                        Logger.info("AdWebView - Unexpected javascript return value " + message);
                    }

                    // Confirming and returning true tells the WebView the alert was handled, so no
                    // dialog is shown and the page's script continues.
                    result.confirm();
                    return true;
                }
            });
        }

    }

    @SuppressWarnings("deprecation")
    public final void loadAd(final Promotion ad) {
        // adId is stored before validation, so a blank id is kept even though the method then
        // returns without resetting the flags or the timeout.
        this.adId = ad.id;

        if (ad.shareability == TriState.MAYBE) {
            Logger.info("AdWebView - Unexpected ad TriState.MAYBE");
        }

        if (StringUtils.isBlank(this.adId)) {
            // this should never happen
            Logger.info("AdWebView - Unexpected ad with an invalid ad id. This should never happen.");
            return;
        }

        // All result flags are cleared and any timeout left from a previous ad is cancelled before
        // a new one can be armed, so a stale runnable cannot remove the new ad.
        this.videoReady = false;
        this.videoError = false;
        this.resumePending = false;
        this.cancelTimeout();

        // An ad counts as video when AdUtils finds ready JS in it; readyJs and errorJs default to
        // empty strings when the content lacks them.
        if (AdUtils.hasReadyJs(ad)) {
            this.isVideoAd = true;
            this.readyJs = ad.nonNativeContent.optString("readyJs", "");
            this.errorJs = ad.nonNativeContent.optString("errorJs", "");
            this.pauseJs = AdUtils.getActionJs(ad, "Pause");
            this.resumeJs = AdUtils.getActionJs(ad, "Resume");

            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Acts only if neither result arrived within the delay; it then takes the same
                    // path as a reported error, which deletes the ad.
                    if (!videoError && !videoReady) {
                        // act like we got an error
                        AdWebView.handleVideoErrorResult(AdWebView.this, "true");
                        Logger.warn("AdWebView - Removing video ad " + adId + "  because it is taking too long to load");
                    }
                }
            };

            // The timeout fires 60000 ms, one minute, after loadAd.
            mainExecutor.postDelayed(this.timeoutRunnable, 60000L);

        } else {
            this.isVideoAd = false;
            this.readyJs = "";
            this.errorJs = "";
            this.pauseJs = "";
            this.resumeJs = "";
        }
        // dataLoaded becomes true again only when loadData is called.
        this.dataPending = false;
        this.dataLoaded = false;

    }

    public final void cancelTimeout() {

        // Removing the runnable and nulling the field makes a second call do nothing.
        if (this.timeoutRunnable != null) {
            mainExecutor.remove(this.timeoutRunnable);
            this.timeoutRunnable = null;
        }
    }

    @Override
    public final void loadData(final String data, final String mimeType, final String encoding) {
        super.loadData(data, mimeType, encoding);
        this.dataLoaded = true;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The monitor reference survives detachment, so a reattached video ad restarts the same
        // monitor.
        if (this.isVideoAd && this.videoAdMonitor != null) {
            this.videoAdMonitor.start();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.isVideoAd) {
            // Leaving the window pauses playback and stops the monitor, but keeps the monitor for
            // the next attach.
            this.pauseVideo();
            if (this.videoAdMonitor != null) {
                this.videoAdMonitor.stop();
            }
        }
    }

    public final void pauseVideo() {
        // Clearing resumePending means a ready result arriving after the pause will not resume the
        // video.
        this.resumePending = false;
        this.loadUrl("javascript:" + this.pauseJs);
    }

    public final void checkVideoAdReady() {

        // No checks run once an error is known or when the ad has no ready JS, which includes
        // every non-video ad since loadAd sets it empty.
        if (this.videoError) {
            new StringBuilder("AdWebView - Ignoring checkVideoAdReady since video ad ").append(this.adId).append(" has error");
            Logger.noOp();
            return;
        }

        if (this.readyJs == null || this.readyJs.length() == 0) {
            new StringBuilder("AdWebView - Ignoring checkVideoAdReady since video ad ").append(this.adId).append(" has no video ready JS");
            Logger.noOp();
            return;
        }

        new StringBuilder("AdWebView - checking video ad ready ").append(this.adId);
        Logger.noOp();

        // The error check is issued before the ready check. Before KitKat each expression's result
        // is concatenated onto a prefix, e.g. an errorJs that yields false produces the alert
        // "isVideoError=false", which onJsAlert routes by that prefix.
        if (!UiUtils.isKitKatOrLater()) {
            // add javascript to check if video is in error condition
            this.loadUrl("javascript:alert(\"isVideoError=\"+" + this.errorJs + ".toString())");

            // add javascript to check if video is ready and call the video ready callback
            this.loadUrl("javascript:alert(\"isVideoReady_CheckCallback=\"+" + this.readyJs + ".toString())");
        } else {
            // On KitKat or later the results arrive as JSON-encoded strings, so a boolean true
            // comes back as "true" and matches the handlers' comparison.
            this.evaluateJavascript(this.errorJs, new VideoErrorCallback(this));
            this.evaluateJavascript(this.readyJs, new ValueCallback() {
                @Override
                public final void onReceiveValue(final Object isVideoReady) {
                    // Uses the check handler, so this path records readiness without resuming.
                    AdWebView.handleVideoReadyCheck(AdWebView.this, (String)isVideoReady);
                }
            });
        }
    }
}
