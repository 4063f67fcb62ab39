/*
 * Handles the Allow button by sending the second authorizeApp request. It carries the caller's
 * identity and the serviceId that SdkInterfaceActivity gathered in the first round, and the
 * activity's listener handles the reply, which should contain the authorization code.
 */
package com.norvanor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvanor.ads.AdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;

final class SdkInterfaceAllowClickListener implements View.OnClickListener {
    final SdkInterfaceActivity activity;

    SdkInterfaceAllowClickListener(SdkInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("SdkInterfaceActivity: User allow button tapped. Attempting to send authorizeApp2");
        // The listener removed itself after the grant-required response, so it is registered again
        // before the request goes out.
        Alaskaki.getPrimaryDataStore().addConsumer(this.activity.bbmListener);
        Intent intent = this.activity.getIntent();
        String appId = intent.getStringExtra("appId");
        String appContext = intent.getStringExtra("context");
        Alaskaki.getSessionModel();
        String browserUserAgent = AdsModel.getUserAgent(this.activity);
        Logger.debug("SdkInterfaceActivity: authorizeApp2 appId=" + appId);
        Logger.debug("SdkInterfaceActivity: authorizeApp2 context=" + appContext);
        Logger.debug("SdkInterfaceActivity: authorizeApp2 browserUserAgent=" + browserUserAgent);
        ApiClient.Requests.AuthorizeApp authorizeAppRequest = BbmdsModel.DefaultModel.authorizeApp(appId, "1");
        authorizeAppRequest.put("context", appContext);
        authorizeAppRequest.browserUserAgent(browserUserAgent);
        // fingerprint, packageName and serviceId are checked in that order; any empty one finishes
        // with GeneralError and nothing is sent.
        if (TextUtils.isEmpty(this.activity.fingerprint)) {
            Logger.error("SdkInterfaceActivity: Unexpected null or empty fingerprint", new Object[0]);
            this.activity.finishWithError("GeneralError");
            return;
        }
        authorizeAppRequest.fingerprint(this.activity.fingerprint);
        if (TextUtils.isEmpty(this.activity.packageName)) {
            Logger.error("SdkInterfaceActivity: Unexpected null or empty package name", new Object[0]);
            this.activity.finishWithError("GeneralError");
            return;
        }
        authorizeAppRequest.packageName(this.activity.packageName);
        if (TextUtils.isEmpty(this.activity.serviceId)) {
            Logger.error("SdkInterfaceActivity: Unexpected null or empty service id", new Object[0]);
            this.activity.finishWithError("GeneralError");
            return;
        }
        authorizeAppRequest.put("serviceId", this.activity.serviceId);
        // Clearing serviceId makes a second tap fail the empty check instead of sending the same
        // request again.
        this.activity.serviceId = null;
        Alaskaki.getDataModel().sendRequest(authorizeAppRequest);
    }
}
