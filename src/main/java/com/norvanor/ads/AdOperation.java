/*
 * Runs one tracking action (rendered, viewed or browsed) for a promotion by loading that action's
 * script into a hidden JavaScript web view, then reports the outcome through OperationCallback.
 * run builds the script, creates the web view and installs a client whose page-finished hook posts
 * back to the executor. It then loads the script and posts a 60-second timeout. The inProgress
 * flag is the state these paths share: the first of page-finished or timeout to find it true
 * clears it, destroys the web view and fires the callback. An unknown action or a web view that
 * fails to build goes straight to onFailed through finish.
 */
package com.norvanor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdOperation implements Runnable {
    static final String logTag;
    /**
     * Pending timeout runnable; null before run schedules it and after cancelTimeout clears it.
     */
    private Runnable timeoutTask;
    /**
     * True only from web view creation until completion or failure; the client callbacks and the
     * timeout read it to decide whether to act.
     */
    boolean inProgress;
    OperationCallback callback;
    AdRepository.EventFactory.TrackAd.AdContext adPlacement;
    AdRepository.EventFactory.TrackAd.AdAction action;
    TaskExecutor handler;
    private boolean webViewFlag;
    private JsAdWebView jsWebView;
    private Context context;
    AdCountingState countingState;
    private long timeoutMillis;
    private int slotPosition;

    public AdOperation(final AdCountingState countingState, final AdRepository.EventFactory.TrackAd.AdAction action, final AdRepository.EventFactory.TrackAd.AdContext adPlacement, final OperationCallback callback, final TaskExecutor handler, final Context context, final int slotPosition) {
        this.inProgress = false;
        this.webViewFlag = false;
        this.countingState = countingState;
        this.action = action;
        this.adPlacement = adPlacement;
        // Timeout is fixed at 60000 ms, and webViewFlag stays false, so the web view is built with
        // network blocking off.
        this.timeoutMillis = 60000L;
        this.callback = callback;
        this.handler = handler;
        this.context = context;
        this.webViewFlag = false;
        this.slotPosition = slotPosition;
    }

    @Override
    public void run() {
        Logger.info(AdOperation.logTag + "Operation started for " + this.countingState);
        String js = null;
        // Actions are compared by reference to the AdsModel constants; anything else fails at once
        // through finish, which copes with a null web view.
        if (this.action == AdsModel.rendered) {
            js = this.buildJs(this.countingState.adRecord, AdsModel.rendered);
        } else if (this.action == AdsModel.viewed) {
            js = this.buildJs(this.countingState.adRecord, AdsModel.viewed);
        } else if (this.action == AdsModel.browsed) {
            js = this.buildJs(this.countingState.adRecord, AdsModel.browsed);
        } else {
            Logger.error(AdOperation.logTag + "Invalid action=" + this.action + " for " + this, new Object[0]);
            this.finish();
            return;
        }
        Logger.info(AdOperation.logTag + "Executing js for " + this);
        try {
            // If building the web view throws, an unusual-error count is bumped when an event
            // tracker exists, and the operation fails.
            this.jsWebView = new JsAdWebView(this.context, this.webViewFlag);
        } catch (Exception ex) {
            Logger.error(AdOperation.logTag + "Got exception when initializing JsAdWebView: " + ex.getMessage(), new Object[0]);
            if (Alaskaki.getEventTracker() != null) {
                Alaskaki.getEventTracker().incrementUnusualError(EventTracker.BannerError.BBMCH13683.toString());
            }
            this.finish();
            return;
        }
        // Set before the client is installed and the data loaded, so the page-finished callback
        // for this load is not ignored.
        this.inProgress = true;
        this.jsWebView.webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the navigation; this happens only once the request is over.
            // While in progress, false lets the web view load the url itself.
            public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean override = false;
                if (!AdOperation.this.inProgress) {
                    Logger.info(AdOperation.logTag + "Ignoring url for " + String.valueOf(AdOperation.this.countingState) + " since no request in progress");
                    override = true;
                } else {
                    Logger.info(AdOperation.logTag + "Should override url callback for " + String.valueOf(AdOperation.this.countingState));
                }
                return override;
            }

            public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                Logger.info(AdOperation.logTag + "Page started callback for " + String.valueOf(AdOperation.this.countingState));
            }

            public final void onPageFinished(final WebView webview, final String url) {
                // Completion work is posted to the same executor the timeout uses instead of
                // running on the web view callback.
                AdOperation.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!AdOperation.this.inProgress) {
                            Logger.info(AdOperation.logTag + "Ignoring page finished callback for " + String.valueOf(AdOperation.this.countingState) + " since request not in progress");
                            return;
                        }
                        Logger.info(AdOperation.logTag + "Page finished callback for " + String.valueOf(AdOperation.this.countingState));
                        AdOperation.this.inProgress = false;
                        AdOperation.this.cancelTimeout();
                        AdOperation.this.destroyWebView();
                        if (AdOperation.this.callback != null) {
                            AdOperation.this.callback.onSucceeded(AdOperation.this);
                        }
                    }
                });
            }

            public final void onLoadResource(final WebView view, final String url) {
                Logger.info(AdOperation.logTag + "Load resource callback for " + String.valueOf(AdOperation.this.countingState));
            }

            public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                Logger.info(AdOperation.logTag + "Received error=" + errorCode + " desc=" + description + " for " + String.valueOf(AdOperation.this.countingState));
            }
        });
        // Only the browsed action is reported through AdUtils here, before the script loads.
        if (this.action == AdsModel.browsed) {
            AdUtils.trackAdEvent(this.action, this.adPlacement, this.countingState.adRecord.id);
        }
        this.jsWebView.webView.loadData(js, "text/html", "UTF-8");
        Logger.info(AdOperation.logTag + "Finished loading data for " + this);
        // Fires after timeoutMillis; if the page has not finished by then, finish marks the
        // operation failed.
        this.timeoutTask = new Runnable() {
            @Override
            public final void run() {
                if (AdOperation.this.inProgress) {
                    Logger.info(AdOperation.logTag + "Time-out task fired, so terminating " + this);
                    AdOperation.this.finish();
                }
            }
        };
        this.handler.postDelayed(this.timeoutTask, this.timeoutMillis);
    }

    /**
     * Fetches the action's script and replaces every occurrence of each "position" key with the
     * slot position. For example, script "p=%P%" with replacement {"t":"position","k":"%P%"} and
     * slot 3 gives "p=3". With null replacements or an empty script, the script returns unchanged
     * and may be null.
     */
    private String buildJs(final Promotion promotion, final AdRepository.EventFactory.TrackAd.AdAction adAction) {
        String js = AdUtils.getAdScript(promotion, adAction);
        final JSONArray replacements = AdUtils.getReplacements(promotion, adAction);
        if (replacements != null && !StringUtils.isEmpty(js)) {
            Logger.debug(AdOperation.logTag + "Original js = " + js);
            for (int i = 0; i < replacements.length(); ++i) {
                try {
                    final JSONObject jsonObject = replacements.getJSONObject(i);
                    final String type = jsonObject.getString("t");
                    final String key = jsonObject.getString("k");
                    if (type.equals("position")) {
                        Logger.debug(AdOperation.logTag + "Replacing " + key + " with " + this.slotPosition);
                        // Pattern.quote makes the key literal, so regex characters in it match as
                        // plain text.
                        js = js.replaceAll(Pattern.quote(key), Integer.toString(this.slotPosition));
                    } else {
                        Logger.warn(AdOperation.logTag + "Unexpected type=" + type + " in replacements. keyword=" + key);
                    }
                } catch (Exception ex) {
                    // A malformed entry is logged and skipped; the loop goes on with the next one.
                    Logger.error(AdOperation.logTag + "JSON parsing error in replacements " + replacements.toString(), new Object[0]);
                }
            }
            Logger.debug(AdOperation.logTag + "Replaced js = " + js);
        }
        return js;
    }

    /**
     * Drops the stored timeout task so a second call does nothing. Callers clear inProgress first,
     * and the task only acts while inProgress is true.
     */
    final void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.handler.execute(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    /**
     * inProgress is cleared first so late page callbacks and the timeout find nothing to do, then
     * the web view goes and onFailed is sent.
     */
    private void finish() {
        this.inProgress = false;
        this.cancelTimeout();
        this.destroyWebView();
        if (this.callback != null) {
            this.callback.onFailed(this);
        }
    }

    private void destroyWebView() {
        // Nulling the reference makes repeated teardown calls harmless.
        if (this.jsWebView != null) {
            this.jsWebView.webView.destroy();
            this.jsWebView = null;
        }
    }

    public String toString() {
        return AdOperation.logTag + "adId=" + this.countingState.adRecord.id + " operationType=" + this.action + " executing=" + this.inProgress;
    }
    static {
        logTag = AdOperation.class.getName() + ": ";
    }

    public interface OperationCallback {
        void onSucceeded(AdOperation operation);

        void onFailed(AdOperation operation);
    }
}
