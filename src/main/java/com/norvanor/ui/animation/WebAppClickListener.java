/*
 * Opens a web app when its view is clicked, taking everything from the web app's JSON description.
 * onClick parses the "invocation" object, id, name and type, and checks whether any invocation
 * cookie asks for PayPal authorization. If one does, it starts PartnerWebViewActivity with a
 * registration URL and token flags. Otherwise it opens the invocation URL through
 * StoreUtils.openServiceWebView.
 */
package com.norvanor.ui.animation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.ui.activities.PartnerWebViewActivity;
import com.norvanor.util.PartnerAppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebAppClickListener implements View.OnClickListener {
    private Context    context;
    private JSONObject webAppJson; // wrapper object for invocation of web app
    private UserProfile conversation;
    private String conversationUri;

    public WebAppClickListener(Context context, JSONObject webAppJson, UserProfile conversation, String conversationUri) {
        this.context = context;
        this.webAppJson = webAppJson;
        this.conversation = conversation;
        this.conversationUri = conversationUri;
    }

    @Override
    public final void onClick(View v) {
        JSONObject invocation;
        String appId;
        boolean partnerToken;
        boolean paypalToken;
        String name;
        boolean isAdvancedWeb;

        // "invocation", "id" and "name" are required: a missing one throws JSONException, which is
        // logged, and the click ends with nothing opened.
        try {
            invocation = this.webAppJson.getJSONObject("invocation");
            appId = webAppJson.getString("id");
            // ARE WE REQUESTING A PARTNER TOKEN?
            partnerToken = PartnerAppUtils.hasSingleAutoSend(webAppJson);

            name = webAppJson.getString("name");
            // A missing "type" gives an empty string; "ADVANCED_WEB" is matched ignoring case.
            String t = webAppJson.optString("type", "");
            isAdvancedWeb = t
                    .equalsIgnoreCase("ADVANCED_WEB");

            paypalToken = false;

            // ARE WE REQUESTING A PAYPAL TOKEN?
            JSONArray cookies = invocation.optJSONArray("cookies");
            if (cookies != null) {
                // Any one cookie whose authorizationType is exactly "PAYPAL" sets the flag. A
                // cookie entry that is not an object, or that lacks authorizationType, aborts the
                // whole click through the catch below.
                for (int i = 0; i < cookies.length(); ++i) {
                    JSONObject cookie = cookies.getJSONObject(i);
                    if ("PAYPAL".equals(cookie.getString("authorizationType"))) {
                        paypalToken = true;
                    }
                }
            }   
        } catch (JSONException e) {
            Logger.logJson(e);
            return;
        }

        if (paypalToken) {
            // Only this branch uses partnerToken; it goes out as an intent extra alongside
            // paypalToken and appId.
            String initialUrl = PartnerAppUtils.buildRegisterUrl(invocation, Long.valueOf(conversation.regId), "");
            Intent intent = new Intent(context, PartnerWebViewActivity.class);
            intent.putExtra("initialUrl", initialUrl);
            if (conversationUri != null) {
                intent.putExtra("conversationUri", conversationUri);
            }
            intent.putExtra("partnerToken", partnerToken);
            intent.putExtra("paypalToken", paypalToken);
            intent.putExtra("appId", appId);
            context.startActivity(intent);

            Logger.debug("webapp " + appId + " onClick - initial url passed: " + initialUrl + " - requires partner token? "
                    + partnerToken + " - requires paypal token? " + paypalToken);
        }
        else {
            // A missing "url" is passed as an empty string.
            StoreUtils.openServiceWebView(context, invocation.optString("url"), name, isAdvancedWeb, "", "",
                                          "Attachment Menu");
        }
    }
}
