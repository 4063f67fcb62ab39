/*
 * Drives channel subscribe and unsubscribe, group invitations and a one-time games-channel
 * autosubscribe against the data model. Subscribe and unsubscribe tag their request with a cookie
 * made of the channel URI plus a random UUID, register a callback under that cookie, then send the
 * request. The callback updates the Channel object and the passed view, and shows a snackbar or
 * toast. subscribeWithDialog and subscribeFeatured lead into subscribeOnce, which a single static
 * flag limits to one subscription in flight. sendInvites and autosubscribeToGames instead hand
 * ConditionalMonitor a Condition that is retested until the data it needs is known.
 */
package com.norvanor.util;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.ApiClient.Requests.ChannelUnsubscribe;
import com.norvanor.d.text.ConversationText;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.animation.ChannelSubscribeCallback;
import com.norvanor.ui.animation.ChannelUnsubscribeCallback;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChannelSubscriber {
    /**
     * Set when subscribeOnce sends a request and cleared only in its callback's showError or
     * onSubscribed; while it is set, further subscribeOnce calls return without doing anything.
     */
    private static boolean subscribing = false;

    public static void subscribeFeatured(Channel channel, Activity activity, ImageView view) {
        subscribeWithDialog(channel, activity, view, ChannelSubscribe.Reason.FeaturedChannel);
    }

    /**
     * showToast decides whether success and error messages appear, isNsfw is passed to the
     * callback, and reason travels with the request.
     */
    static void subscribeOnce(final Channel channel, final Activity activity, final ImageView view, ChannelSubscribe.Reason reason, final boolean showToast, boolean isNsfw){
        if (!subscribing) {
            subscribing = true;
            // The random UUID makes the cookie unique per request, so a reply is matched to this
            // callback even when the same channel is subscribed again later.
            String cookie = channel.uri + UUID.randomUUID().toString();
            ChannelSubscribe request = BbmdsModel.DefaultModel.channelSubscribe(channel.uri, reason);
            request.subscribeTarget(channel.subscribeTarget);
            request.cookie(cookie);

            // The callback is registered under the cookie before the request is sent at the end,
            // so it is already listening when the reply arrives.
            new ChannelSubscribeCallback(activity, channel.uri, isNsfw) {
                @Override
                public void showError(final int msgId) {
                    // A failure resets the channel's subscribed state and releases the guard, so
                    // the user can try again.
                    channel.subscribed = false;
                    subscribing = false;
                    if (showToast) {
                        // Posted through a Handler bound to the calling thread's looper, so the
                        // snackbar is shown after this callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showSnackbarWithDuration(activity, activity.getString(msgId), Snackbar.LENGTH_SHORT);
                            }
                        });
                    }
                }

                @Override
                public void onSubscribed() {
                    channel.subscribed = true;
                    subscribing = false;
                    // The passed view is hidden on success; unsubscribeFromChannel makes it
                    // visible and clickable again.
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    if (showToast) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showSnackbarWithAction(activity,
                                    activity.getString(R.string.search_subscribe_success, channel.name),
                                    activity.getString(R.string.search_subscribe_undo),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Undo unsubscribes with teardown false, so the
                                            // current activity stays open.
                                            unsubscribeFromChannel(channel, view, activity, false);
                                        }
                                    });
                            }
                        });
                    }
                }
            }.subscribe(cookie, activity);

            Alaskaki.getDataModel().sendRequest(request);
        }
    }

    /**
     * Errors show a long toast. Success shows a confirmation, restores the view and resets the
     * channel's post image URL. When teardownAfterUnsubscribe is true, the activity is finished on
     * either outcome unless it is a MainActivity.
     */
    public static void unsubscribeFromChannel(final Channel channel, final ImageView view, final Activity activity, final boolean teardownAfterUnsubscribe) {
        String cookie = channel.uri + UUID.randomUUID().toString();
        String channelUri = channel.uri;
        ChannelUnsubscribe request = new ChannelUnsubscribe(channelUri);
        request.cookie(cookie);

        ChannelUnsubscribeCallback callback =  new ChannelUnsubscribeCallback() {
            @Override
            public void showError(final int errorId) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToastWithDuration(activity, activity.getString(errorId), Toast.LENGTH_LONG);
                    }
                });
                if (!(activity instanceof MainActivity) && teardownAfterUnsubscribe) {
                    activity.finish();
                }
            }

            @Override
            public void onUnsubscribed() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format(activity.getString(R.string.leave_channel_success), channel.name);
                        UiUtils.showToast(activity, message);
                    }
                });
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setClickable(true);
                }
                if (teardownAfterUnsubscribe && !(activity instanceof MainActivity)) {
                    activity.finish();
                }
                Alaskaki.getDataModel().resetPostImageUrl(channel.uri);
            }
        };
        callback.unsubscribeHandled = false;
        callback.subscriptionKey = activity;

        // Registered under the cookie before the request is sent, as on the subscribe path.
        Alaskaki.getDataModel().inboxAdapter.registerCookieListener(cookie, callback, activity);

        Alaskaki.getDataModel().sendRequest(request);
    }

    /**
     * Opens a conversation with each user id and waits until every attempt has finished and each
     * user's pin and profile existence is known. It then sends one group invitation to the
     * resolved profile URIs plus the given group entries.
     */
    public static void sendInvites(final String groupUri, final String groupName, final List<String> userIds, final List<String> groups) {
        final Map<String, ObservableValue<Optional>> targetToConvUri = new HashMap<>();
        for (final String userId : userIds) {
            ObservableValue<Optional> holder = new ObservableValue<Optional>(Optional.absent());
            targetToConvUri.put(userId, holder);

            final ObservableValue<Optional> finalHolder = holder;
            final ListenableFuture future = ConversationText.createConversationWithOptions(userId, 0L, false, null);
            future.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        String convUri = (String) future.get();
                        // Success and failure both fill the holder, a failure or null URI with an
                        // empty string, so an absent holder only means the future is still
                        // running. The URI value itself is never read afterwards.
                        finalHolder.setValue(Optional.of(convUri != null ? convUri : ""));
                    } catch (Exception e) {
                        Logger.logJson(e);
                        finalHolder.setValue(Optional.of(""));
                    }
                }
            }, MoreExecutors.directExecutor());
        }
        // Each test rebuilds the target list from scratch, so repeated evaluations cannot add a
        // profile twice; returning false keeps waiting.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                boolean waitForMore = false;

                List<String> targets = new ArrayList<>();
                for (String target : targetToConvUri.keySet()) {
                    ObservableValue<Optional> holder = targetToConvUri.get(target);
                    if (!holder.get().isPresent()) {
                        waitForMore = true;
                    }

                    BbmdsModel storeToUse = Alaskaki.getDataModel();
                    ContactEntry pin = storeToUse.getPinToUser(target);
                    // Only a pin and profile that both exist add a target. NO on either drops that
                    // user silently, and MAYBE on either keeps the monitor waiting.
                    if (pin.exists == TriState.YES) {
                        UserProfile profile = storeToUse.getUser(pin.userUri);
                        if (profile.getExists() == TriState.YES) {
                            targets.add(profile.uri);
                        } else if (profile.getExists() == TriState.MAYBE) {
                            waitForMore = true;
                        }
                    } else {
                        if (pin.exists == TriState.MAYBE) {
                            waitForMore = true;
                        }
                    }
                }

                // Groups are appended only once no user is pending; for example, two resolved
                // users and one group give three targets.
                if (!waitForMore) {
                    targets.addAll(groups);
                    InviteHelper.getInstance(Alaskaki.getInstance());
                    InviteHelper.sendGroupInvitation(groupUri, groupName, targets);
                }
                return !waitForMore;
            }
        });
    }

    /**
     * The setup flag is marked when the subscription succeeds or when the channel is already
     * subscribed, after which calls only log and return.
     */
    public static void autosubscribeToGames(final Activity activity){
        if (Alaskaki.getSetupConfig().isBbmGamesChannelAutosubscribed()) {
            Logger.warn("Not autosubscribing to games channel since previously done");
        }
        else {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    if (activity == null)
                    {
                        Logger.info("Terminating autosubscribe monitor due to null activity");
                        return true;
                    }

                    String bbmChannelChannelUri = ChannelUtil.buildChannelUri("C002778EE");
                    Channel bbmChannelChannel = Alaskaki.getDataModel().getChannel(bbmChannelChannelUri);
                    // MAYBE returns false to wait for the channel to load. NO logs and stops
                    // without marking the flag, so a later call tries again.
                    if(bbmChannelChannel.exists == TriState.MAYBE) {
                        return false;
                    } else if(bbmChannelChannel.exists == TriState.NO) {
                        Logger.info("Failed to autosubscribe to games channel since channelUri " + bbmChannelChannelUri + " doesn't exist");
                        return true;
                    } else {
                        if(!bbmChannelChannel.subscribed && !bbmChannelChannel.subscriptionPending) {
                            // This callback only marks the flag on success and ignores errors. The
                            // subscribe itself goes through subscribeOnce with no view, no
                            // messages and isNsfw false; if another subscription is in flight,
                            // that call does nothing, yet the monitor still ends.
                            new ChannelSubscribeCallback(activity, bbmChannelChannel.uri, false){
                                @Override
                                public void showError(int errorResId) {}

                                @Override
                                public void onSubscribed() {
                                    Alaskaki.getSetupConfig().markBbmGamesChannelAutosubscribed();
                                }
                            }.subscribe("autosubscribeToBbmGamesChannelIfNeverBeforeCookie", activity);

                            Logger.warn("Autosubscribing to games channel");
                            subscribeOnce(bbmChannelChannel, activity, null, ChannelSubscribe.Reason.AutoSubscribe, false, false);
                        } else {
                            Logger.warn("Not autosubscribing to games channel since already subscribed");
                            Alaskaki.getSetupConfig().markBbmGamesChannelAutosubscribed();
                        }
                        return true;
                    }
                }

            });
        }
    }

    /**
     * When ChannelUtil requires age confirmation, it subscribes only after the date-of-birth
     * dialog reports completion, and otherwise subscribes at once. Both paths show messages and
     * pass isNsfw true.
     */
    public static void subscribeWithDialog(final Channel channel, final Activity activity, final ImageView view, final ChannelSubscribe.Reason reason) {
        if (ChannelUtil.needsAgeConfirmation()){
            final DateOfBirthDialog dialog = new DateOfBirthDialog(activity, false);
            dialog.listener = new DateOfBirthDialog.OnVerificationCompleteListener() {
                @Override
                public void onComplete() {
                    subscribeOnce(channel, activity, view, reason, true, true);
                    dialog.dismiss();
                }
            };
            dialog.show();
        } else {
            subscribeOnce(channel, activity, view, reason, true, true);
        }
    }
}
