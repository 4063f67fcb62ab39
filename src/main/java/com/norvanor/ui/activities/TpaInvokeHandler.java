/*
 * Handles a message carrying a map of partner app request data and either opens the partner app
 * through an ACTION_VIEW intent or shows a dialog. The receiver id must parse to a non-zero long;
 * a resolvability check on the plain invoke URL then decides between the not-installed dialog and
 * launching the built invoke URI.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.PartnerAppUtils;

import java.util.Map;

/**
 *  A message handler that reads the partner app invoke data from the message and launches the
 *  partner app, or shows a dialog if that is not possible
 */
public final class TpaInvokeHandler extends ActivityMessageHandler {

    /**
     * The activity is passed on to ActivityMessageHandler; dispatchMessage receives its activity
     * as an argument and acts on that one.
     */
    public TpaInvokeHandler(Activity instance) {
        super(instance);
    }

    @Override
    public final void dispatchMessage(Message msg, Activity instance) {
        // msg.obj must be a Map with String values under these keys; any other object throws
        // ClassCastException here or at the String casts below.
        Map<String,Object> data = (Map<String,Object>) msg.obj;
        String invokeUrl = (String) data.get("invokeUrl");
        String appId = (String) data.get("receiverId");
        String accountId = (String) data.get("senderId");
        String tpaToken = (String) data.get("token");
        String displayName = (String) data.get("displayName");
        String storeUrl = (String) data.get("installUrl");

        // Parsing the appId
        long longAppId = 0;
        // Long.parseLong throws NumberFormatException for null or non-numeric input, so "abc" or a
        // missing receiverId leaves longAppId at 0 after the warning.
        try {
            longAppId = Long.parseLong(appId);
        } catch (Exception e) {
            Logger.warn("Received invalid receiver:" + e);
        }
        // Zero is the single rejection value: "0" and unparsable ids both take the dialog branch,
        // while "12345" or even "-5" go on to launch.
        if (longAppId == 0) {
            PartnerAppUtils.showMessageDialog(instance,
                    instance.getString(R.string.partner_app_invalid_request_dialog_title),
                    instance.getString(R.string.partner_app_contact_no_regid_message));
        } else {
            // The intent first carries the raw invokeUrl, only to test whether some installed app
            // can handle it.
            Intent invokeTpaIntent = new Intent();
            invokeTpaIntent.setAction(Intent.ACTION_VIEW);
            invokeTpaIntent.setData(Uri.parse(invokeUrl));
            boolean isInstalled = PartnerAppUtils.canResolveIntent(
                    Alaskaki.getInstance().getApplicationContext(), invokeTpaIntent);
            if (!isInstalled) {
                Logger.debug("TPA: app is not installed: " + displayName + " in " + ConversationActivity.class.getName());
                PartnerAppUtils.showNotInstalledDialog(instance, displayName, storeUrl);
            } else {
                // Only after the check passes is the data replaced with the URI built from the
                // invoke URL, sender id, receiver id and token.
                String invokeUri = PartnerAppUtils.buildInvokePartnerUrl(invokeUrl, accountId, appId, tpaToken);
                Logger.debug("Invoke TPA Uri: " + invokeUri + " in " + ConversationActivity.class.getName());
                invokeTpaIntent.setData(Uri.parse(invokeUri));
                // If the target disappears between the check and the launch, the exception is only
                // logged and no dialog is shown.
                try {
                    instance.startActivity(invokeTpaIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.error("Invoke TPA failed in " + ConversationActivity.class.getName());
                    Logger.error(e);
                }
            }
        }
    }
}
