/*
 * Maps the error messages of channel block, invite and owner-profile-update requests to a toast
 * for the user. ChannelCallbackDispatcher registers one instance under every type in
 * blockErrorTypes, so onResponse only sees those types. It picks a message id from the message
 * type, and for block errors also from the payload's "error" field, then shows it through UiUtils.
 */
package com.norvanor.ui.animation;

import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.UiUtils;

import org.json.JSONObject;

public final class ChannelBlockUserCallback implements ResponseListener {
    private final String notSubscribedName = "NotSubscribed";
    private final String listChangingName = "ChannelListChanging";
    private final String channelNotFoundName = "ChannelNotFound";

    /**
     * ChannelCallbackDispatcher's constructor reads this array. Each entry becomes a type
     * registration pointing at the same instance, and onResponse tells them apart by these same
     * strings.
     */
    String[] blockErrorTypes = new String[] {
        "channelBlockUserError",
        "channelInvitationSendError",
        "channelOwnerProfileUpdateError"
    };

    public ChannelBlockUserCallback() {}

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String messageType = message.type;
        JSONObject payload = message.payload;
        // optString yields an empty string when "error" is absent, so a block error without it
        // falls through to the general failure message.
        String errorType = payload.optString("error");

        int errorMsgId;
        if (messageType.equals("channelInvitationSendError")) {
            errorMsgId = R.string.channel_invite_error;
        } else if (messageType.equals("channelBlockUserError")) {
            // elaboration of error string
            if (errorType.equals(this.notSubscribedName)) {
                errorMsgId = R.string.channel_block_subscriber_not_subscribed_failure;
            } else if (errorType.equals(this.listChangingName)) {
                errorMsgId = R.string.channel_block_subscriber_list_changing_failure;
            } else if (errorType.equals(this.channelNotFoundName)) {
                errorMsgId = R.string.channel_block_subscriber_channel_not_found_failure;
            } else {
                errorMsgId = R.string.channel_block_subscriber_general_failure;
            }
        } else if (messageType.equals("channelOwnerProfileUpdateError")) {
            errorMsgId = R.string.channel_owner_profile_update_failed;
        } else {
            errorMsgId = 0;
        }

        UiUtils.showToastFromResource(errorMsgId);
    }
}
