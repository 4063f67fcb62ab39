/*
 * Consumes "GroupQRCode" messages from the service connection and acts only on those whose
 * "cookie" matches the one given at construction. The constructor fixes one of two modes. Built
 * with an activity and group settings, it opens an email chooser carrying invite links for the
 * group. Built with an OnSelectListener and no group, it hands the payload's "qrcode" string to
 * that listener. Other message types are ignored, and onClosed does nothing.
 */
package com.norvanor.ui.animation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupSettings;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.base.OnSelectListener;
import com.norvanor.util.TriState;

import org.json.JSONObject;

public final class GroupInviteHandler implements ConsumerListener {

    private Activity      activity;
    private final String  cookie;

    private GroupSettings group = null;
    private OnSelectListener qrCodeListener;

    private final String qrCodeKeyName = "qrcode";
    private final String cookieKeyName = "cookie";
    private final String base64CodeKeyName = "base64Code";
    private final String inviteUrlKeyName = "inviteUrl";

    /**
     * Email mode; qrCodeListener stays null.
     */
    public GroupInviteHandler(Activity activity, String cookie, GroupSettings group) {
        this.activity = activity;
        this.cookie = cookie;
        this.group = group;
    }

    /**
     * QR mode; group and activity stay null, and the null group is what selects this mode in
     * onMessage.
     */
    public GroupInviteHandler(OnSelectListener listener, String cookie) {
        this.qrCodeListener = listener;
        this.cookie = cookie;
    }

    /**
     * Handles an incoming {@link ServiceLayerMessage} received from the service connection.
     * 
     * @param message
     *            JSONish data received from the service connection.
     * 
     */
    @Override
    public void onMessage(ServiceLayerMessage message) {

        // The type is compared ignoring case, while the cookie must match exactly.
        // TextUtils.equals treats two nulls as equal.
        if (message.type.equalsIgnoreCase("GroupQRCode")) {
            JSONObject payload = message.payload;

            String cookie = payload.optString(cookieKeyName);

            if (!TextUtils.equals(cookie, this.cookie)) {
                Logger.info("ShowGroupBarCode => cookie doesn't match :  expected: %s, received: %s", this.getClass(), this.cookie, cookie);
                return;
            }

            Logger.info("ShowGroupBarCode => Message: %s", getClass(), message.toJson().toString());

            if (group == null) {
                // This is empty when the payload has no "qrcode" field. With a null listener the
                // code is only logged.
                String encoded = payload.optString(qrCodeKeyName);

                Logger.info("ShowGroupBarCode => QRCode: %s", this.getClass(), encoded);

                if (qrCodeListener != null) {
                    qrCodeListener.onSelect(encoded);
                }

                return;
            }

            // Email mode needs the group's visibility to be TriState.YES and its uri to be
            // non-empty; otherwise only an error is logged.
            if ((group.visibility == TriState.YES) && !TextUtils.isEmpty(group.uri)) {
                String base64Code = payload.optString(base64CodeKeyName);
                // optString returns an empty string for a missing key, so the links are still
                // built, just with empty parts.
                String inviteUrl = payload.optString(inviteUrlKeyName);

                Logger.info("ShowGroupBarCode => base64Code: %s ", this.getClass(), base64Code);

                Logger.info("ShowGroupBarCode => inviteUrl: %s", this.getClass(), inviteUrl);
                if (TextUtils.equals(cookie, this.cookie)) {

                    InviteHelper helper = InviteHelper.getInstance(Alaskaki.getInstance().getApplicationContext());
                    String groupName = group.name;
                    String subject = helper.context.getResources().getString(R.string.group_invite_email_subject,
                            Alaskaki.getDataModel().getSelfUser().displayName);
                    // The body fills the group_invite_email_message template with the group name
                    // and two link strings, each formatted from one payload value.
                    String body = helper.context.getResources().getString(R.string.group_invite_email_message, groupName,
                            helper.context.getResources().getString(R.string.group_invite_www_uri, inviteUrl),
                            helper.context.getResources().getString(R.string.group_invite_bbg_uri, base64Code));
                    // ACTION_SENDTO with a bare "mailto:" uri limits the chooser to email apps and
                    // leaves the recipient for the user to fill in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    // The intent starts on the activity passed to the email-mode constructor,
                    // wrapped in a chooser titled from invite_menu_choose_email_client.
                    activity.startActivity(Intent.createChooser(intent,
                            helper.context.getResources().getString(R.string.invite_menu_choose_email_client)));
                }
            }
            else {
                Logger.error("Cannot send the group: existence=%s, uri=%s", group.visibility.toString(),
                        (group.uri == null) ? "" : group.uri);
            }
        }
    }

    @Override
    public void onClosed() {
        // no op
    }
}
