/*
 * Hosts a carrier-billing payment page in a WebView and turns the page's final redirect into an
 * activity result. onCreate builds the WebView, loads the billing base URL plus the content id,
 * and installs two clients: one sizes the window when loading completes, the other watches
 * redirects and errors. A redirect to the return host, or a load error, reaches showResult, which
 * parses query parameters into bangoResult and either finishes at once or shows a dialog whose
 * listeners finish later. The static fields are shared between the activity, those callbacks and
 * later instances.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker.SubscriptionPurchaseData;
import com.norvanor.log.Logger;
import com.norvanor.store.billing.carrier.CarrierBillingHandler;
import com.norvanor.store.billing.carrier.CarrierBillingResult;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.UiUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarrierBillingActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Set once the payment host's confirmation path is requested; onCreate does not reset it, so
     * it stays true for later instances in the same process and blocks back navigation there.
     */
    private static boolean confirmationReached = false;
    /**
     * Static so setProgressBarVisible works without an instance; it holds the bar of the most
     * recently created activity.
     */
    private static ProgressBar progressBar;
    /**
     * True once a result redirect or load error arrives; the progress callback then collapses the
     * window instead of sizing it for the page.
     */
    static boolean paymentFinished;
    private String contentId;
    BbmWebView webView;
    private LinearLayout mainLayout;
    /**
     * Filled by showResult; package-private so the dialog listeners can read it.
     */
    CarrierBillingResult bangoResult;
    private InfoDialog resultDialog;

    /**
     * Does nothing until onCreate has looked up the bar.
     */
    public static void setProgressBarVisible(boolean enabled) {
        if (progressBar != null) {
            if (enabled) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_billing);
        getWindow().setSoftInputMode(2);
        // Reset on each launch because the static value survives an earlier payment.
        paymentFinished = false;
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_payment);
        setProgressBarVisible(true);
        this.mainLayout = (LinearLayout) findViewById(R.id.cb_main_layout);
        this.webView = new BbmWebView(this);
        this.webView.setVisibility(View.GONE);
        updateWebViewVisibility(false);
        // CookieSyncManager.getInstance fails unless createInstance ran first, so this order is
        // required; accepting cookies lets the payment session carry across pages.
        CookieSyncManager.createInstance(this.webView.getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
        // Without the container the WebView is never attached, though it still loads.
        if (this.mainLayout != null) {
            this.mainLayout.addView(this.webView, 0);
        }
        setFinishOnTouchOutside(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.contentId = extras.getString("bangoContentID");
        }
        // The payment pages rely on JavaScript.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setLayerType(1, null);
        this.webView.setWebChromeClient(new WebChromeClient() {
            public final void onProgressChanged(WebView view, int newProgress) {
                int i = 0;
                // Sizing waits for a full load. Example: a visible frame 2000 pixels tall gives a
                // window and WebView 1900 pixels tall; after payment the window height becomes -2
                // and the WebView is hidden with height 0.
                if (newProgress == 100) {
                    CarrierBillingActivity.setProgressBarVisible(false);
                    Window window = CarrierBillingActivity.this.getWindow();
                    if (window != null) {
                        Rect rectangle = new Rect();
                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                        WindowManager.LayoutParams params = CarrierBillingActivity.this.getWindow().getAttributes();
                        int height = CarrierBillingActivity.paymentFinished ? -2 : (int) (((float) rectangle.height()) * 0.95f);
                        params.height = height;
                        CarrierBillingActivity.this.getWindow().setAttributes(params);
                        if (CarrierBillingActivity.this.webView != null) {
                            CarrierBillingActivity.this.webView.setVisibility(CarrierBillingActivity.paymentFinished ? View.GONE : View.VISIBLE);
                            ViewGroup.LayoutParams webViewParams = CarrierBillingActivity.this.webView.getLayoutParams();
                            if (!CarrierBillingActivity.paymentFinished) {
                                i = params.height;
                            }
                            webViewParams.height = i;
                        }
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Only this lowercased copy is used for host and path checks; showResult gets
                    // the original url because query names such as ResponseCode are matched
                    // case-sensitively.
                    URL uri = new URL(url.toLowerCase());
                    Logger.info("Redirect URL from Bango: %s", uri);
                    String host = uri.getHost();
                    if (host.equals("www.vendor.example")) {
                        CarrierBillingActivity.this.showResult(url);
                        CarrierBillingActivity.paymentFinished = true;
                        Logger.debug("CarrierBillingActivity:show result of url:" + uri);
                        // Returning true stops the WebView from loading the return page itself.
                        return true;
                    }
                    if (host.equals("payment.bango.net")) {
                        // Reaching the confirmation path marks the payment as past the point where
                        // back may cancel it.
                        if (uri.getPath().equals("/confirmation/")) {
                            CarrierBillingActivity.confirmationReached = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                return false;
            }

            public final void onPageFinished(WebView view, String url) {
                // Persists the session cookies after every page.
                CookieSyncManager.getInstance().sync();
            }

            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // With no query parameters, showResult takes its unexpected-error path.
                CarrierBillingActivity.this.showResult("");
                CarrierBillingActivity.paymentFinished = true;
                UiUtils.showToastWithDuration((Context) CarrierBillingActivity.this, "Error: " + description, 0);
                SubscriptionPurchaseData subData = Alaskaki.getEventTracker().getSubscriptionData();
                // The tracker may hand back no subscription data; the resulting exception is only
                // logged.
                try {
                    subData.webViewError = errorCode;
                } catch (NullPointerException e) {
                    Logger.error(e);
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        Locale locale = getResources().getConfiguration().locale;
        String languageToUse = UiUtils.localeToTag(locale);
        Logger.info("Locale set for CB request is: " + languageToUse);
        // The header is sent only for a non-empty tag.
        if (!(languageToUse == null || languageToUse.isEmpty())) {
            headers.put("Accept-Language", languageToUse);
        }
        // String.concat throws on null, so the launching intent must carry the bangoContentID
        // extra.
        this.webView.loadUrl(CarrierBillingHandler.getBaseUrl().concat(this.contentId), headers);
    }

    /**
     * Back cancels with 1002 only before the confirmation page and before any result code arrives;
     * otherwise the press is ignored, since the superclass is never called.
     */
    public void onBackPressed() {
        if (!confirmationReached && (this.bangoResult == null || this.bangoResult.resultCode == null)) {
            setResult(1002, new Intent());
            finish();
        }
    }

    /**
     * Returns 1001 when bangoResult has a non-empty successful code, else 1002; the result is
     * attached whenever its code is non-empty, even on failure. Any open result dialog is
     * dismissed before finishing.
     */
    final void finishWithResult() {
        Intent data = new Intent();
        int result = 1002;
        if (!(this.bangoResult == null || this.bangoResult.resultCode == null || this.bangoResult.resultCode.length() <= 0)) {
            if (this.bangoResult.isSuccessful()) {
                result = 1001;
            }
            data.putExtra("bangoResult", this.bangoResult);
        }
        setResult(result, data);
        if (this.resultDialog != null) {
            this.resultDialog.dismiss();
        }
        finish();
    }

    // Reads the query parameters of the Bango redirect and shows the purchase outcome.
    private void showResult(String url) {
        Uri uri = Uri.parse(url);
        String responseCode = uri.getQueryParameter("ResponseCode");
        String bangoTransactionId = uri.getQueryParameter("BangoTransactionId");
        String bangoUserId = uri.getQueryParameter("BangoUserId");
        String bangoSubscriptionId = uri.getQueryParameter("BangoSubscriptionId");
        this.bangoResult = new CarrierBillingResult(responseCode, bangoTransactionId, this.contentId, bangoUserId, bangoSubscriptionId);
        // A usable redirect needs at least two query parameters including ResponseCode, as in
        // ?ResponseCode=X&BangoTransactionId=Y; anything less is treated as unexpected.
        if (uri.getQueryParameterNames().size() >= 2 && uri.getQueryParameter("ResponseCode") != null) {
            if (!this.bangoResult.isSuccessful()) {
                // Failure offers Cancel, which finishes through finishWithResult with 1002 and the
                // result, and Continue, which returns 1000.
                this.resultDialog = InfoDialog.newInstance(true);
                this.resultDialog.setFirstInfo(R.string.purchase_failed_message);
                this.resultDialog.setNegativeText(R.string.cancel);
                this.resultDialog.negativeListener = new CarrierBillingActivity$3(this);
                this.resultDialog.showPositive = true;
                this.resultDialog.setPositiveText(R.string.button_continue);
                this.resultDialog.positiveListener = new CarrierBillingActivity$4(this);
                this.resultDialog.showDialog(this);
                // Hiding the WebView also hides the progress bar, leaving only the dialog.
                updateWebViewVisibility(true);
                Alaskaki.getEventTracker().recordCarrierBillingResult(responseCode, bangoTransactionId, false, false, null);
            } else {
                UiUtils.showToastWithDuration((Context) this, getString(R.string.purchase_success_message), 1);
                // finish only takes effect after this method returns, so the event below is still
                // recorded.
                finishWithResult();
                Alaskaki.getEventTracker().recordCarrierBillingResult(responseCode, bangoTransactionId, true, false, null);
            }
        } else {
            String message = getString(R.string.purchase_unexpected_error_message);
            this.resultDialog = InfoDialog.newInstance(false);
            this.resultDialog.setFirstInfo(message);
            this.resultDialog.setNegativeText(R.string.ok);
            this.resultDialog.negativeListener = new CarrierBillingActivity$5(this);
            this.resultDialog.showPositive = false;
            this.resultDialog.showDialog(this);
            updateWebViewVisibility(true);
            // Only this path passes the subscription id and sets the unexpected flag.
            Alaskaki.getEventTracker().recordCarrierBillingResult(responseCode, bangoTransactionId, false, true, bangoSubscriptionId);
        }
    }

    private void updateWebViewVisibility(boolean hideWebView) {
        // The progress bar and WebView are shown or hidden together.
        setProgressBarVisible(!hideWebView);
        if (this.webView != null) {
            this.webView.setVisibility(hideWebView ? View.GONE : View.VISIBLE);
        }
    }
}
