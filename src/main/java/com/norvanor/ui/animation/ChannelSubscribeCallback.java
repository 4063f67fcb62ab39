/*
 * Drives joining a channel. subscribe registers the instance under a cookie and starts a
 * ConditionalMonitor whose check succeeds once the data model reports the channel accessible and
 * the user a member. On success the check unregisters the callback and either shows a join dialog
 * or calls onSubscribed directly. A "channelSubscribeError" response instead stops the monitor,
 * unregisters and passes a chosen message id to showError. Other response types are ignored, so
 * success is detected through the model rather than through a message.
 */
package com.norvanor.ui.animation;

import android.app.Activity;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Channel;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

import org.json.JSONObject;

public abstract class ChannelSubscribeCallback implements ResponseListener {
    private final String listAddName = "listAdd";
    private final String subscribeErrorName = "channelSubscribeError";
    private final String generalFailureName = "GeneralFailure";
    private final String alreadySubscribedName = "AlreadySubscribed";
    private final String subscriptionChangingName = "SubscriptionChanging";
    private final String channelNotFoundName = "ChannelNotFound";
    private final String privateLimitReachedName = "PrivateChannelLimitReached";
    private final String minAgeFailureName = "ChannelMinAgeVerificationFailure";

    private final ConditionalMonitor subscribeTask;
    /**
     * Package-private; subscribe sets it, and both the monitor check and onResponse read it.
     */
    Object subscriptionKey; // key used for registering and unregistering the listener

    /**
     * Called once the channel has been joined.
     */
    public abstract void onSubscribed();

    /**
     * Called with the string resource of the error.
     * @param errorMsgId    errorMsg to show
     */
    public abstract void showError(int errorMsgId);

    /**
     * Sets up a monitor that waits until the channel is accessible and joined.
     */
    public ChannelSubscribeCallback(
        final Activity activity,
        final String channelUri,
        final boolean showDialog
    ) {
        // The check reads the model on each run. accessState and membership must both be
        // TriState.YES; anything else returns false.
        this.subscribeTask =  new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                boolean result = false;
                if (Alaskaki.getDataModel().getChannel(channelUri).accessState == TriState.YES) {
                    Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                    if (channel.membership == TriState.YES) {
                        // Unregistering comes before any step the user sees, which drops the owner
                        // set's reference to this callback.
                        Alaskaki.getDataModel().inboxAdapter.unregister(
                            ChannelSubscribeCallback.this.subscriptionKey,
                            ChannelSubscribeCallback.this
                        );

                        if (showDialog) {
                            ChannelSubscribeCallback.this.showJoinDialog(activity, channel);
                        } else {
                            onSubscribed();
                        }

                        result = true;
                    }
                }

                return result;
            }
        };
    }

    /**
     * The listener is registered before start, so an error response is already routed here while
     * the monitor runs.
     */
    public final void subscribe(String cookie, Object key) {
        this.subscriptionKey = key;
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(
            cookie,
            this,
            key
        );

        this.subscribeTask.start();
    }

    @Override
    public final void onResponse(ServiceLayerMessage message) {
        String type = message.type;
        JSONObject payload = message.payload;

        if (type.equals(this.subscribeErrorName)) {
            String errorType = payload.optString("error");
            int errorMsgId;

            // Stopping the monitor first keeps a later membership change from calling onSubscribed
            // after the error has been shown.
            this.subscribeTask.stop();

            Alaskaki.getDataModel().inboxAdapter.unregister(
                this.subscriptionKey,
                this
            );

            if (errorType.equals(this.alreadySubscribedName)) {
                errorMsgId = R.string.channel_subscribe_already_subscribed;
            } else if (errorType.equals(this.channelNotFoundName)) {
                errorMsgId = R.string.channel_cannot_be_found_error;
            } else if (errorType.equals(this.minAgeFailureName)) {
                errorMsgId = R.string.channel_subscribe_age_verification_error;
            } else {
                // Unrecognised errors, including "SubscriptionChanging" and an empty string,
                // become channel_network_error when ChannelUtil.isNetworkUp returns false, and
                // channel_subscribe_error otherwise.
                if (!ChannelUtil.isNetworkUp()) {
                    errorMsgId =  R.string.channel_network_error;
                } else {
                    errorMsgId =  R.string.channel_subscribe_error;
                }
            }

            this.showError(errorMsgId);
        }
    }

    /**
     * Shows the join channel dialog.
     * @param activity  Context to show the dialog
     */
    private void showJoinDialog(Activity activity, Channel channel) {
        // With no usable activity the method returns without calling onSubscribed, so the subclass
        // gets no success call in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // An already subscribed channel skips the dialog.
        if (channel.subscribed) {
            onSubscribed();
            return;
        }

        // The message is built from the channel name and pin; the listener broadcasts it only when
        // the positive button is pressed.
        String message = activity.getString(
            R.string.channel_join_notification_message,
            channel.name,
            channel.pin
        );

        // The listener calls onSubscribed for either button, so success is reported once the
        // dialog is dismissed.
        SubscribeDialogClickListener listener = new SubscribeDialogClickListener(this, message);

        new android.support.v7.app.AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog)
            .setTitle(activity.getString(R.string.sticker_store_sticker_purchase_notification_dialog_heading))
            .setMessage(activity.getString(R.string.channel_join_dialog_line, channel.name))
            .setNegativeButton(R.string.button_skip, listener)
            .setPositiveButton(R.string.ok, listener)
            .create()
            .show();
    }
}
