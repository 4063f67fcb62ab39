/*
 * Hosts a partner web page inside an embedded web view, optionally waiting for token requests
 * before loading it. onCreate builds the view and passes the launch intent's extras to
 * handleExtras, and onNewIntent does the same for later intents. handleExtras either reloads the
 * current page or rebuilds the view behind a loading panel, then loads initialUrl directly or
 * registers a PartnerTokenListener and sends cookie-tagged token requests. partnerListener holds
 * the single registered consumer: it is replaced on each such load and removed in onDestroy. The
 * close button, the error dialog and the back key all leave through returnToBbm, which opens
 * OpenInBbmActivity and finishes.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.WebAppView;

import java.util.UUID;

public class PartnerWebViewActivity extends Activity
{
    WebAppView webView;
    LinearLayout webViewContainer;
    LinearLayout loadingContainer;
    private Button closeButton;
    private String conversationUri;
    /**
     * Consumer registered with the primary data store while tokens are awaited; kept so it can be
     * removed before a replacement is added and when the activity is destroyed.
     */
    ConsumerListener partnerListener;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the listener so the data store stops holding a consumer that belongs to a
        // destroyed activity.
        if (partnerListener != null)
        {
            Alaskaki.getPrimaryDataStore().removeConsumer(partnerListener);
            partnerListener = null;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_partner_web_view);
        webViewContainer = (LinearLayout)findViewById(R.id.partnerWebView);
        loadingContainer = (LinearLayout)findViewById(R.id.loading_container);
        closeButton = (Button)findViewById(R.id.closePartnerWebViewButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                returnToBbm();
                finish();
            }
        });
        initWebView();
        if (getIntent() != null)
        {
            handleExtras(getIntent().getExtras());
        }
    }

    /**
     * Swaps any existing web view for a fresh one filling the container, so a new partner load
     * never reuses the previous page's view.
     */
    private void initWebView()
    {
        if (webView != null)
        {
            webViewContainer.removeView(webView);
        }
        webView = new WebAppView(this);
        BbmWebView.applyDefaults(webView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewContainer.addView(webView);
    }

    final void showErrorDialog()
    {
        loadingContainer.setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                .setMessage(getString(R.string.partner_app_general_error_dialog_message))
                .setNegativeButton(R.string.partner_app_register_failed_dialog_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.cancel();
                        returnToBbm();
                        finish();
                    }
                }).create();
        // Touching outside cannot dismiss the dialog, so the user must press its button, which
        // returns to the conversation and closes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            handleExtras(intent.getExtras());
        }
    }

    private void handleExtras(Bundle bundle) {
        if (bundle != null) {
            // A bundle with an "rwv" string only reloads the current page, and only when a view
            // already exists; a missing "rwv" or a missing view runs the full load sequence.
            if ((bundle.getString("rwv") == null) || (this.webView == null)) {
                initWebView();
                conversationUri = bundle.getString("conversationUri");
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
                // The page stays hidden behind the loading panel until a URL is loaded, either
                // below or once the tokens arrive.
                webViewContainer.setVisibility(View.INVISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
                // A new random cookie is made for each request on every load, and the same values
                // are given to the listener along with the flags and initialUrl.
                final String partnerCookie = UUID.randomUUID().toString();
                final String paypalCookie = UUID.randomUUID().toString();
                final boolean needsPartnerToken = bundle.getBoolean("partnerToken");
                final boolean needsPaypalToken = bundle.getBoolean("paypalToken");
                final String initialUrl = bundle.getString("initialUrl");
                // A missing initialUrl is treated as an error, so nothing is loaded and the
                // loading panel is replaced by the dialog.
                if (initialUrl == null) {
                    showErrorDialog();
                } else {
                    String appId = bundle.getString("appId");
                    Logger.info("Starting the PartnerWebview, %s , %s", needsPartnerToken, needsPaypalToken);
                    final BbmdsModel dataModel = Alaskaki.getDataModel();
                    if (needsPartnerToken || needsPaypalToken) {
                        // Waits for the requested tokens before loading the partner page
                        if (partnerListener != null) {
                            // The previous listener is removed before the new one is added, so at
                            // most one is registered across repeated intents.
                            Alaskaki.getPrimaryDataStore().removeConsumer(partnerListener);
                        }
                        partnerListener = new PartnerTokenListener(this, partnerCookie, paypalCookie,
                                needsPartnerToken, needsPaypalToken, initialUrl, dataModel);
                        Alaskaki.getPrimaryDataStore().addConsumer(partnerListener);
                        // Only the tokens flagged in the extras are requested; with both flags
                        // set, two requests go out, each tagged with its own cookie.
                        if (needsPartnerToken) {
                            dataModel.sendRequest(BbmdsModel.DefaultModel.generatePartnerToken(appId).cookie(partnerCookie));
                        }
                        if (needsPaypalToken) {
                            dataModel.sendRequest(new ApiClient.Requests.GetWebAccessToken().cookie(paypalCookie));
                        }
                    } else {
                        // With no tokens needed, the page loads at once and the view replaces the
                        // loading panel.
                        webView.loadUrl(initialUrl);
                        webViewContainer.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                webView.reload();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // A back press opens the conversation target first, then falls through to the default back
        // handling.
        returnToBbm();
        super.onBackPressed();
    }

    private void returnToBbm()
    {
        Intent intent;
        if (getIntent() != null)
        {
            if (this.conversationUri != null)
            {
                Uri.Builder uriBuilder = Uri.parse("bbmi:///api/openConversation").buildUpon();
                uriBuilder.appendQueryParameter("conversationUri", this.conversationUri);
                intent = new Intent("android.intent.action.VIEW", Uri.parse(uriBuilder.toString()), this, OpenInBbmActivity.class);
            }
            else
            {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("bbmi:///"), this, OpenInBbmActivity.class);
            }
        }
        else
        {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("bbmi:///"), this, OpenInBbmActivity.class);
        }
        startActivity(intent);
        // The activity finishes itself after starting the target, whichever caller triggered the
        // return.
        finish();
    }
}
