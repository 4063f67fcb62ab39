/*
 * Handles the responses to a channel unsubscribe request. A "listRemove" message means success and
 * a "channelUnsubscribeError" message means failure; other types are ignored. Both handled types
 * unregister the callback under subscriptionKey before notifying the subclass.
 */
package com.norvanor.ui.animation;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.ChannelUtil;

import org.json.JSONObject;

/**
 * Callback for the responses to a channel unsubscribe.
 */
public abstract class ChannelUnsubscribeCallback implements ResponseListener {
    private final String listRemoveName = "listRemove";
    private final String unsubscribeErrorName = "channelUnsubscribeError";
    private final String generalFailureName = "GeneralFailure";
    private final String alreadyUnsubscribedName = "AlreadyUnsubscribed";
    private final String channelListChangingName = "ChannelListChanging";
    private final String authorizationFailureName = "AuthorizationFailure";

    /**
     * Public with no setter here. It must be assigned before a response arrives, since both
     * handled branches unregister under it.
     */
    public Object subscriptionKey;
    public boolean unsubscribeHandled;

    /**
     * Called when the first listRemove message arrives for the channel;
     * unsubscribeHandled is set to true afterwards.
     */
    public abstract void onUnsubscribed();

    /**
     * Called with the string resource of the error.
     * @param errorMsgId    errorMsg to show
     */
    public abstract void showError(int errorMsgId);

    public ChannelUnsubscribeCallback() {}

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String type = message.type;
        JSONObject payload;

        if (type.equals(this.listRemoveName)) {
            Alaskaki.getDataModel().inboxAdapter.unregister(
                this.subscriptionKey,
                this
            );

            // The flag makes a repeated listRemove a no-op for the subclass. Nothing here resets
            // it, so one instance reports at most one unsubscribe.
            if (!this.unsubscribeHandled) {
                onUnsubscribed();

                this.unsubscribeHandled = true;
            }
        } else if (type.equals(this.unsubscribeErrorName)){
            payload = message.payload;
            String errorType = payload.optString("error");

            int errorMsgId;

            Alaskaki.getDataModel().inboxAdapter.unregister(
                this.subscriptionKey,
                this
            );

            if (errorType.equals(this.alreadyUnsubscribedName)) {
                errorMsgId = R.string.channel_unsubscribe_already_unsubscribed;
            } else {
                // Every error other than "AlreadyUnsubscribed", including an empty one, becomes
                // channel_network_error when the network is down and channel_unsubscribe_error
                // otherwise.
                if (!ChannelUtil.isNetworkUp()) {
                    errorMsgId =  R.string.channel_network_error;
                } else {
                    errorMsgId =  R.string.channel_unsubscribe_error;
                }
            }

            this.showError(errorMsgId);
        }
    }
}
