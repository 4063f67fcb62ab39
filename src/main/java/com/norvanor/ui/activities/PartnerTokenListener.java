/*
 * Waits for service-layer responses that carry the tokens a partner web page needs, and loads the
 * page once every needed token has arrived. onMessage matches each response to this request by its
 * cookie, stores the token, and then checks readiness; a token that is not needed counts as
 * present. When ready, it unregisters itself, clears the activity's partnerListener, sets the
 * cookie and Cookie header, and swaps the loading view for the web view. A malformed response also
 * unregisters it and shows the activity's error dialog.
 */
package com.norvanor.ui.activities;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

final class PartnerTokenListener implements ConsumerListener
{
    final PartnerWebViewActivity activity;
    final String partnerCookie;
    final String paypalCookie;
    final boolean needsPartnerToken;
    final boolean needsPaypalToken;
    final String initialUrl;
    final BbmdsModel bbmdsModel;
    /**
     * Each token stays null until its matching response arrives.
     */
    String paypalToken;
    String partnerToken;

    PartnerTokenListener(PartnerWebViewActivity activity, String partnerCookie, String paypalCookie, boolean needsPartnerToken, boolean needsPaypalToken, String initialUrl, BbmdsModel bbmdsModel)
    {
        this.activity = activity;
        this.partnerCookie = partnerCookie;
        this.paypalCookie = paypalCookie;
        this.needsPartnerToken = needsPartnerToken;
        this.needsPaypalToken = needsPaypalToken;
        this.initialUrl = initialUrl;
        this.bbmdsModel = bbmdsModel;
        this.paypalToken = null;
        this.partnerToken = null;
    }

    @Override
    public final void onClosed()
    {
    }

    @Override
    public final void onMessage(ServiceLayerMessage message)
    {
        try
        {
            if (message.type.equals("generatePartnerTokenResponse"))
            {
                // Messages for other requests fail the cookie match and are ignored, but the
                // readiness check below still runs.
                if (this.partnerCookie.equals(message.payload.get("cookie")))
                {
                    // org.json's get throws JSONException for a missing key, and the catch below
                    // handles it.
                    this.partnerToken = message.payload.get("token").toString();
                    Logger.info("We have the partnertoken");
                }
            }
            else if (message.type.equals("webAccessTokenResponse") && this.paypalCookie.equals(message.payload.get("cookie")))
            {
                this.paypalToken = message.payload.getJSONObject("response").get("webToken").toString();
                Logger.info("We have the paypalToken");
            }
            // Example: needsPartnerToken true and needsPaypalToken false means the first matching
            // partner response completes the wait.
            if ((!this.needsPartnerToken || partnerToken != null)
                    && (!this.needsPaypalToken || paypalToken != null)) {
                Logger.info("got what we need, loading web view");
                Uri.Builder uriBuilder = Uri.parse(this.initialUrl).buildUpon();
                // Only the partner token goes into the URL, as the "token" query parameter; the
                // paypal token travels as cookie "t".
                if (this.partnerToken != null) {
                    uriBuilder.appendQueryParameter("token", this.partnerToken);
                }
                // Unregistering before the load means a later message cannot load the page again.
                Alaskaki.getPrimaryDataStore().removeConsumer(this);
                this.activity.partnerListener = null;
                String finalUrl = uriBuilder.toString();
                Logger.info("PartnerWebViewActivity - finish finalUrl: %s", this.initialUrl);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                cookieManager.setAcceptCookie(true);
                Map<String, String> headers = new HashMap<>();
                if (paypalToken != null) {
                    cookieManager.setCookie(finalUrl, "t=" + this.paypalToken);
                    headers.put("Cookie", "t=" + this.paypalToken);
                } else {
                    // Without a paypal token, the cookie and the header are both set to empty.
                    cookieManager.setCookie(finalUrl, "");
                    headers.put("Cookie", "");
                }
                // Before Lollipop, cookie writes are synced through CookieSyncManager; later
                // versions flush them directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(this.activity).startSync();
                } else {
                    cookieManager.flush();
                }
                this.activity.webView.loadUrl(finalUrl, headers);
                this.activity.webViewContainer.setVisibility(View.VISIBLE);
                this.activity.loadingContainer.setVisibility(View.GONE);
            }
        }
        catch (JSONException | NullPointerException exception)
        {
            // Any JSON or null failure ends the wait for good, because the listener is removed and
            // the error dialog is shown.
            Logger.error(exception);
            this.bbmdsModel.repository.connection.removeConsumer(this);
            this.activity.partnerListener = null;
            this.activity.showErrorDialog();
        }
    }

}
