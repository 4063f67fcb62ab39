/*
 * Static helpers behind the channel screens. They open the right activity for a channel or post,
 * show confirmation dialogs whose buttons send flag, unflag, delete, block and subscribe requests
 * to the data model, and work out chat availability from a channel's role and weekly schedule.
 * Several helpers hand a Condition to ConditionalMonitor and act only after the channel's or
 * user's exists flag has left MAYBE, returning false until then. Conversation creation is
 * asynchronous and is followed through ListenableFuture listeners on the direct executor, which
 * then start ConversationActivity. The one shared mutable value is joinInProgress, which lets only
 * one joinChannel run at a time.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async2.LoggingSubscribers;
import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.channel.CreateChannelPostData;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelComment;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PostAccessState;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.ApiClient.Requests.ChannelRemoveOwned;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.ApiClient.Requests.FlagChannelPostComment;
import com.norvanor.chat.ApiClient.Requests.FlagChannelPost;
import com.norvanor.chat.ApiClient.Requests.FlagChannel;
import com.norvanor.chat.ApiClient.Requests.InviteToConference;
import com.norvanor.chat.ApiClient.Requests.UnflagChannelPostComment;
import com.norvanor.chat.ApiClient.Requests.UnflagChannelPost;
import com.norvanor.chat.ApiClient.Requests.UnflagChannel;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.PartnerAppRequest;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.ChannelPickerActivity;
import com.norvanor.ui.activities.ChannelSettingsActivity;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.OwnedChannelLobbyActivity;
import com.norvanor.ui.activities.PreviewChannelActivity;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.ui.activities.ViewSubscribedChannelActivity;
import com.norvanor.ui.animation.ChannelDeleteCallback;
import com.norvanor.ui.animation.ChannelSubscribeCallback;
import com.norvanor.ui.dialogs.InfoDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelUtil {
    /**
     * Prefix for uris built by buildChannelUri; the pin is appended after it in upper case.
     */
    private static String channelUriPrefix = "bbmpim://channel/ex/";
    /**
     * Shared by every caller of joinChannel. It is set when a join starts and cleared on each
     * outcome: no such channel, rejected join reason, subscribed, or error. A second tap in the
     * meantime is ignored, and the flag stays set while the channel is still MAYBE.
     */
    private static boolean joinInProgress = false;

    /**
     * Selects which channel field {@link #copyChannelField} copies to the clipboard.
     */
    public static final class CopyField {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        private static final int[] VALUES = new int[]{ONE, TWO, THREE, FOUR};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected CopyField() {
        }
    }

    /**
     * States of the channels service as text labels; fromLabel maps a label back to its constant.
     */
    public enum ServiceStatus {
        STATUS_NOT_ALLOWED("NotAllowed"),
        STATUS_ENABLED("Enabled"),
        STATUS_DISABLED("Disabled"),
        STATUS_INITIALIZING("Initializing"),
        STATUS_BLOCKED_BY_POLICY("BlockedByPolicy");
        
        private final String label;

        private ServiceStatus(String label) {
            this.label = label;
        }

        /**
         * Matching ignores case, so "enabled" and "ENABLED" both give STATUS_ENABLED. A null or
         * unknown label yields null rather than a default constant.
         */
        public static ServiceStatus fromLabel(String label) {
            if (label != null) {
                for (ServiceStatus serviceStatus : values()) {
                    if (label.equalsIgnoreCase(serviceStatus.label)) {
                        return serviceStatus;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Locale.ENGLISH keeps the upper-casing independent of the device locale; under Turkish rules
     * 'i' would become a dotted capital. Example: pin "ab12cd" gives the prefix followed by
     * "AB12CD". A null pin throws.
     */
    public static String buildChannelUri(String channelPin) {
        return channelUriPrefix + channelPin.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Joins two values with '|': ("uri", "post7") gives "uri|post7". handleSharedPostResult uses
     * this to build the channel-uri|post-id context id.
     */
    public static String pipeJoin(String left, String right) {
        return new StringBuffer(left).append('|').append(right).toString();
    }

    /**
     * 32 is the space character, so everything after the first space is returned. "say hi there"
     * gives "hi there"; text with no space comes back unchanged.
     */
    public static String stripFirstWord(String text) {
        int indexOf = text.indexOf(32);
        return indexOf != -1 ? text.substring(indexOf + 1) : text;
    }

    /**
     * Shows a post's full date: the date view's content description (where a row keeps the full
     * date beside the short one it shows), else its text; logged under the caller's class.
     */
    public static void showDateDetails(TextView dateText, Context context, Class<?> caller) {
        Logger.infoWithClass("date details clicked", caller);
        CharSequence details = TextUtils.isEmpty(dateText.getContentDescription()) ? dateText.getText() : dateText.getContentDescription();
        android.widget.Toast.makeText(context, details, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * Convenience overloads: missing arguments default to no redirect toast, RefreshMode.NONE and
     * playVideo false.
     */
    public static void openPreview(Context context, String channelUri, com.google.common.base.Optional<ChannelSubscribe.Reason> optional, PreviewChannelActivity.RefreshMode refreshMode, boolean playVideo) {
        openPreview(context, channelUri, false, optional, refreshMode, playVideo);
    }

    public static void openPreview(Context context, String channelUri, com.google.common.base.Optional<ChannelSubscribe.Reason> optional) {
        openPreview(context, channelUri, false, optional, PreviewChannelActivity.RefreshMode.NONE, false);
    }

    public static void openPreview(Context context, String channelUri, boolean showRedirectToast, com.google.common.base.Optional<ChannelSubscribe.Reason> optional) {
        openPreview(context, channelUri, showRedirectToast, optional, PreviewChannelActivity.RefreshMode.NONE, false);
    }

    /**
     * Once the channel has loaded, opens the screen that fits the viewer: owners go to the lobby,
     * subscribers to the subscribed view, and everyone else to the preview. showRedirectToast
     * shows a toast explaining the redirect, and playVideo is passed on as the play_video extra.
     */
    public static void openPreview(final Context context, final String channelUri, final boolean showRedirectToast, final com.google.common.base.Optional<ChannelSubscribe.Reason> optional, final PreviewChannelActivity.RefreshMode refreshMode, final boolean playVideo) {
        // Each time the test runs it reads the channel and the service state. It returns false
        // only while exists is MAYBE, so no screen opens before the channel is known.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done;
                Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                ServiceStatus channelsState = Alaskaki.getDataModel().getChannelsState();
                if (channel.exists == TriState.MAYBE) {
                    done = false;
                } else if (channelsState == ServiceStatus.STATUS_NOT_ALLOWED || channelsState == ServiceStatus.STATUS_BLOCKED_BY_POLICY) {
                    done = true;
                } else {
                    // Ownership is checked before subscription, so an owner who is also marked
                    // subscribed still lands in the lobby.
                    if (channel.isOwner) {
                        if (showRedirectToast) {
                            UiUtils.showToast(context, context.getResources().getString(R.string.channel_join_is_channel_owner));
                        }
                        Intent intent = new Intent(context, OwnedChannelLobbyActivity.class);
                        intent.putExtra("bbm_channel_uri", channelUri);
                        // NEW_TASK lets a non-Activity context start the screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else if (channel.subscribed) {
                        if (showRedirectToast) {
                            UiUtils.showToast(context, context.getResources().getString(R.string.channel_join_already_subscribed));
                        }
                        Intent intent = new Intent(context, ViewSubscribedChannelActivity.class);
                        intent.putExtra("bbm_channel_uri", channelUri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        // A service-role channel with no owner uri yet gets a list-element request
                        // for this channel uri, sent before the preview opens.
                        if (ChannelUtil.isServiceRole(channel.role) && StringUtils.isBlank(channel.ownerUri)) {
                            Alaskaki.getDataModel().sendRequest(DefaultModel.requestListElements(Collections.singletonList(new JSONObject(Collections.singletonMap("uri", channelUri))), "channel"));
                        }
                        Intent intent = new Intent(context, PreviewChannelActivity.class);
                        intent.putExtra("bbm_channel_uri", channelUri);
                        if (optional.isPresent()) {
                            // The reason and the refresh mode travel as extras; joinChannel later
                            // reads both back from the preview activity's intent.
                            intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.join_reason", (Serializable) optional.get());
                        }
                        intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.invoke_type", refreshMode);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.play_video", playVideo);
                        context.startActivity(intent);
                    }
                    // Whichever of the three screens was started, the watch ends here.
                    done = true;
                }
                return done;
            }
        });
    }

    public static void openChannelPost(Context context, String postKey, String channelUri, boolean startComment) {
        openChannelPost(context, postKey, channelUri, startComment, false, null, null);
    }

    /**
     * sharedTextId and previewData may be null, as the short overload passes them; they are put as
     * extras either way.
     */
    public static void openChannelPost(Context context, String postKey, String channelUri, boolean startComment, boolean preview, String sharedTextId, String previewData) {
        Intent intent = new Intent(context, ViewChannelPostActivity.class);
        intent.putExtra("bbm_channel_uri", channelUri);
        intent.putExtra("PostKey", postKey);
        intent.putExtra("startComment", startComment);
        intent.putExtra("com.norvanor.ui.activities.extra_channel_post_preview", preview);
        intent.putExtra("com.norvanor.ui.activities.shared_channel_post_text_id", sharedTextId);
        intent.putExtra("com.norvanor.ui.activities.extra_channel_post_preview_data", previewData);
        // CLEAR_TOP reuses a post viewer already on the back stack instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openChannelSettings(Context context, String id) {
        Intent intent = new Intent(context, ChannelSettingsActivity.class);
        intent.putExtra("bbm_channel_uri", id);
        context.startActivity(intent);
    }

    /**
     * The leave confirmation appears only after LeaveChannelListener finds that the channel
     * exists.
     */
    public static void leaveChannel(String channelUri, android.support.v4.app.FragmentActivity lifeCycle) {
        ConditionalMonitor.startWatching(new LeaveChannelListener(channelUri, lifeCycle));
    }

    /**
     * Confirming unsubscribes through ChannelSubscriber with a null second argument and the given
     * deleteOnLeave; cancelling does nothing.
     */
    public static void leaveChannelDialog(final Channel channel, final android.support.v4.app.FragmentActivity fragment, final boolean deleteOnLeave) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.leave_channel).setFirstInfo(fragment.getResources().getString(R.string.leave_channel_warning)).setNegativeText(R.string.cancel).setPositiveText(fragment.getResources().getString(R.string.leave_label)).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ChannelSubscriber.unsubscribeFromChannel(channel, null, fragment, deleteOnLeave);
            }
        };
        infoDialog.showDialog(fragment);
    }

    public static void deleteChannelDialog(final String channelUri, final android.support.v4.app.FragmentActivity fragment, final boolean returnToChannels) {
        // The cookie is fixed when the dialog is built, and the ChannelDeleteCallback below is
        // subscribed under it so it matches the removal reply for this channel.
        final String requestId = channelUri + UUID.randomUUID().toString();
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.delete_channel).setFirstInfo(fragment.getResources().getString(R.string.delete_channel_warning)).setNegativeText(R.string.cancel).setPositiveText(fragment.getResources().getString(R.string.delete)).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ChannelRemoveOwned request = DefaultModel.channelRemoveOwned(channelUri);
                request.cookie(requestId);
                // The callback is subscribed before the request is sent, so a reply carrying
                // requestId already has a listener in place.
                new ChannelDeleteCallback() {
                    @Override
                    public final void onChannelDeleted() {
                        if (returnToChannels) {
                            Intent intent = new Intent(fragment, ChannelsMainActivity.class);
                            fragment.startActivity(intent);
                            if (!(fragment instanceof ChannelsMainActivity)) {
                                fragment.finish();
                            }
                        }
                    }

                    @Override
                    public final void showError(int messageText) {
                        // Failures show the callback's message resource as a long snackbar on the
                        // calling activity.
                        UiUtils.showSnackbarWithDuration(fragment, fragment.getString(messageText), Snackbar.LENGTH_LONG);
                    }
                }.subscribe(requestId, fragment);
                Alaskaki.getDataModel().sendRequest(request);
            }
        };
        infoDialog.showDialog(fragment);
    }

    /**
     * Unavailable days give the fixed unavailable string. Otherwise, when the device is not set to
     * 24-hour time, start and end are converted to 12-hour form, and the zone's short name is
     * chosen by whether daylight time applies now. range selects the range string instead of the
     * today string.
     */
    public static String formatScheduleText(Context context, JSONObject schedule, TimeZone timeZone, boolean range) {
        String text;
        if (!schedule.optBoolean("available", false)) {
            text = context.getResources().getString(R.string.channel_chat_schedule_unavailable);
        } else {
            String startTime = schedule.optString("startTime");
            String endTime = schedule.optString("endTime");
            if (!DateFormat.is24HourFormat(context)) {
                startTime = formatTime12(startTime);
                endTime = formatTime12(endTime);
            }
            text = String.format(context.getResources().getString(range ? R.string.channel_chat_schedule_available_range : R.string.channel_chat_schedule_available_today), startTime, endTime, timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT));
        }
        return text;
    }

    /**
     * Expects "H:mm" or "HH:mm"; a string without ':' or with non-digits throws. The hour and
     * minute are set on today's date and formatted in the default locale, so "14:05" gives "02:05
     * PM" under an English locale.
     */
    private static String formatTime12(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        String[] parts = time.split(":");
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        Date date = new Date();
        date.setHours(hours);
        date.setMinutes(minutes);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns today's schedule in the channel's zone only if it is available and the current time
     * lies inside it; otherwise returns null.
     */
    private static JSONObject findCurrentSchedule(List<JSONObject> schedules, TimeZone timeZone) {
        Calendar now = Calendar.getInstance(timeZone);
        // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 1 gives 0 for Sunday
        // through 6 for Saturday, the same numbering sortSchedules assumes for dayOfWeek.
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        timeFormat.setTimeZone(timeZone);
        String currentTime = timeFormat.format(now.getTime());
        JSONObject schedule = findScheduleForDay(schedules, dayOfWeek);
        // A day with no entry, or one marked unavailable, returns null before any time check.
        if (schedule == null || !schedule.optBoolean("available", false)) return null;
        // Times are compared as "HH:mm" strings, which orders correctly only because both sides
        // are zero-padded 24-hour values. Example: at 09:30, start "09:00" and end "17:00" pass
        // both checks, while 17:01 fails the end check. Both bounds are inclusive, and missing
        // bounds default to the whole day.
        if (currentTime.compareTo(schedule.optString("startTime", "00:00")) < 0) return null;
        if (currentTime.compareTo(schedule.optString("endTime", "23:59")) > 0) return null;
        return schedule;
    }

    /**
     * The first match wins. A day with no entry gives null, which the caller treats as
     * unavailable.
     */
    private static JSONObject findScheduleForDay(List<JSONObject> schedules, int dayOfWeek) {
        for (int index = 0; index < schedules.size(); index++) {
            JSONObject schedule = schedules.get(index);
            if (dayOfWeek == schedule.optInt("dayOfWeek")) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * A disabled channel, or one whose role is neither Owner nor Service, is never available. An
     * Owner or Service channel is always available when alwaysAvailable is set, and otherwise only
     * inside today's schedule window.
     */
    public static boolean isAvailableNow(Channel channel) {
        boolean available = false;
        if (!channel.disabled) {
            boolean ownerOrService = isOwnerOrServiceRole(channel.role);
            if (channel.alwaysAvailable && ownerOrService) {
                available = true;
            } else if (ownerOrService) {
                List<JSONObject> schedules = channel.schedules;
                // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad timeZoneId
                // shifts the window instead of failing.
                TimeZone timeZone = TimeZone.getTimeZone(channel.timeZoneId);
                // An empty schedule list means the channel is not available.
                if (!schedules.isEmpty() && findCurrentSchedule(schedules, timeZone) != null) {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * A repost is blocked when its source is a private channel. An empty uri (not a repost) or a
     * source not known yet blocks nothing.
     */
    public static boolean isRepostBlocked(String sourceChannelUri) {
        if (StringUtils.isEmpty(sourceChannelUri)) {
            return false;
        }
        Channel source = Alaskaki.getDataModel().getChannel(sourceChannelUri);
        return source.exists == TriState.YES && source.isPrivate;
    }

    /** Channel.chatSetting "Hidden": the channel offers no chat, so there is nothing to switch. */
    public static boolean isChatHidden(String chatSetting) {
        return "Hidden".equals(chatSetting);
    }

    public static boolean isChatEnabled(String chatSetting) {
        return "Enabled".equals(chatSetting);
    }

    /**
     * A null role counts as neither owner nor service.
     */
    public static boolean isOwnerOrServiceRole(Channel.Role role) {
        return role != null && (isOwnerRole(role) || isServiceRole(role));
    }

    public static boolean isServiceRole(Channel.Role role) {
        return role != null && role == Channel.Role.Service;
    }

    public static boolean isOwnerRole(Channel.Role role) {
        return role != null && role == Channel.Role.Owner;
    }

    /**
     * Waits until the user record's exists flag leaves MAYBE. A missing user and a user who is not
     * a chat service representative both end with the same start-chat-failed snackbar.
     */
    public static void startContactChat(final UserProfile userProfile, final Activity activity) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done;
                UserProfile user = Alaskaki.getDataModel().getUser(userProfile.uri);
                if (user.getExists() != TriState.MAYBE) {
                    if (user.getExists() == TriState.NO) {
                        UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.start_chat_failed), Snackbar.LENGTH_SHORT);
                        Logger.info("Failed to start chat because User could not be found", new Object[0]);
                    } else if (!ChannelUtil.startChatIfChatbot(user, activity)) {
                        UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.start_chat_failed), Snackbar.LENGTH_SHORT);
                    }
                    done = true;
                } else {
                    done = false;
                }
                return done;
            }
        });
    }

    /**
     * Opens the chat with the channel owner's uri only when isAvailableNow holds, and returns that
     * same result.
     */
    public static boolean startChatIfScheduled(Channel channel, Activity activity) {
        boolean isAvailableNow = isAvailableNow(channel);
        if (isAvailableNow) {
            openChannelChatForUri(channel.ownerUri, activity);
        }
        return isAvailableNow;
    }

    /**
     * Only chat service representatives get a chat; for anyone else nothing opens and false is
     * returned.
     */
    public static boolean startChatIfChatbot(UserProfile userProfile, Activity activity) {
        if (!userProfile.chatServiceRepresentative) {
            return false;
        }
        openChannelChatForUri(userProfile.uri, activity);
        return true;
    }

    /**
     * The listener runs on the direct executor, so it runs on whichever thread completes the
     * future, or at once if the future is already done. A failed creation surfaces from get() and
     * is only logged.
     */
    private static void openChannelChatForUri(String identifier, final Activity activity) {
        Logger.info("Requesting chat");
        final ListenableFuture conversationUri = ConversationText.createConversationWithIdentifier(identifier);
        conversationUri.addListener(new Runnable() {
            @Override
            public final void run() {
                try {
                    String uri = (String) conversationUri.get();
                    Logger.info("Starting chat");
                    Intent intent = new Intent(activity, ConversationActivity.class);
                    intent.putExtra("conversation_uri", uri);
                    activity.startActivity(intent);
                    Logger.info("open", "Conversation");
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Owners cannot chat with their own channel. Otherwise the chat opens when a pending group
     * conversation with the owner already exists or the schedule says the channel is available
     * now; if neither holds, a snackbar explains that it is unavailable.
     */
    public static void openChannelChat(final Channel channel, final Activity activity) {
        if (channel.isOwner) {
            UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.channel_chat_cannot_chat_with_self_dialog_message), Snackbar.LENGTH_LONG);
            return;
        }
        final ListenableFuture existingConversation = ConversationText.findPendingGroupConversation(channel.ownerUri);
        existingConversation.addListener(new Runnable() {
            @Override
            public final void run() {
                try {
                    // An empty or null result means there is no pending conversation, so the
                    // schedule alone decides.
                    if (!TextUtils.isEmpty((String) existingConversation.get()) || ChannelUtil.isAvailableNow(channel)) {
                        ListenableFuture<String> chatConversation = ConversationText.createConversationWithIdentifier(channel.ownerUri);
                        // OpenChannelChatRunnable opens the conversation once creation completes.
                        chatConversation.addListener(new OpenChannelChatRunnable(chatConversation, activity), MoreExecutors.directExecutor());
                    } else {
                        UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.channel_chat_dialog_message), Snackbar.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    Logger.error(e, "Failed to start or open channel chat", new Object[0]);
                }
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Returns the always-available string, the today string for the current schedule window, or ""
     * when neither applies. Unlike isAvailableNow it does not check disabled, and only the
     * alwaysAvailable branch depends on the role.
     */
    public static String channelScheduleStatus(Context context, Channel channel) {
        List<JSONObject> schedules = channel.schedules;
        TimeZone timeZone = TimeZone.getTimeZone(channel.timeZoneId);
        String status;
        if (channel.alwaysAvailable && isOwnerOrServiceRole(channel.role)) {
            status = context.getResources().getString(R.string.channel_chat_schedule_available);
        } else {
            if (!schedules.isEmpty()) {
                JSONObject currentSchedule = findCurrentSchedule(schedules, timeZone);
                if (currentSchedule != null) {
                    return formatScheduleText(context, currentSchedule, timeZone, false);
                }
            }
            status = "";
        }
        return status;
    }

    /**
     * Sorts in place, Monday first and Sunday last. An entry without dayOfWeek counts as 1 and
     * sorts with Monday. Example: days 0, 3, 1 end up as 1, 3, 0.
     */
    public static void sortSchedules(List<JSONObject> schedules) {
        Collections.sort(schedules, new Comparator<JSONObject>() {
            @Override
            public final int compare(JSONObject first, JSONObject second) {
                int firstOrder = dayOrder(first);
                int secondOrder = dayOrder(second);
                if (firstOrder < secondOrder) {
                    return -1;
                }
                return firstOrder == secondOrder ? 0 : 1;
            }

            // Sunday (0) sorts after Saturday.
            private int dayOrder(JSONObject schedule) {
                int day = schedule.optInt("dayOfWeek", 1);
                return day == 0 ? 7 : day;
            }
        });
    }

    /**
     * Once exists is YES or NO, opens the invite flow. A blank inviteMessage is replaced by a
     * default: owners get the private or public owner text, others get the subscriber text, each
     * filled with the channel name.
     */
    public static void openChannelInviteFor(final String channelUri, final Activity activity) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done = false;
                Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                if (channel.exists != TriState.MAYBE) {
                    String inviteMessage = channel.inviteMessage;
                    if (StringUtils.isBlank(inviteMessage)) {
                        if (channel.isOwner) {
                            inviteMessage = String.format(activity.getResources().getString(channel.isPrivate ? R.string.owned_channel_invite_default_message_private : R.string.owned_channel_invite_default_message_public), new Object[]{channel.name});
                        } else {
                            inviteMessage = String.format(activity.getResources().getString(R.string.subscribed_channel_invite_default_message), new Object[]{channel.name});
                        }
                    }
                    InviteHelper.openChannelInvite(activity, channel.uri, inviteMessage);
                    done = true;
                }
                return done;
            }
        });
    }

    /**
     * Private channels the user subscribes to cannot be shared, and a snackbar says so. Shareable
     * posts go to the contact picker under request code 100, with the channel and post ids as
     * extras; handleSharedPostResult reads the same two keys back.
     */
    public static void shareChannelPost(final Activity activity, final String channelUri, final String postId) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done;
                Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                if (channel.exists == TriState.MAYBE) {
                    done = false;
                } else if (channel.exists == TriState.NO) {
                    Logger.debug("Cannot share a channel post since channelUri=%s does not exist", channelUri);
                    done = true;
                } else if (channel.isPrivate && channel.subscribed) {
                    UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.channel_post_cannot_share_dialog_message), Snackbar.LENGTH_LONG);
                    done = true;
                } else {
                    Intent intent = new Intent(activity, SelectContactActivity.class);
                    intent.putExtra("com.norvanor.ui.activities.ViewSubscribedChannelActivity.channel_id", channelUri);
                    intent.putExtra("com.norvanor.ui.activities.ViewSubscribedChannelActivity.post_id", postId);
                    activity.startActivityForResult(intent, 100);
                    done = true;
                }
                return done;
            }
        });
    }

    /**
     * Handles the contact picker's result. The first selected uri, or else the first selected pin,
     * gets a conversation, and the remaining contacts are invited into it. Nothing happens if the
     * channel or post id is blank or no contact was picked.
     */
    public static void handleSharedPostResult(final Activity activity, Intent intent) {
        String pin = null;
        final String channelUri = intent.getExtras().getString("com.norvanor.ui.activities.ViewSubscribedChannelActivity.channel_id");
        final String postId = intent.getExtras().getString("com.norvanor.ui.activities.ViewSubscribedChannelActivity.post_id");
        // getStringArrayListExtra returns null for an absent extra, so each list is null-checked
        // below.
        final ArrayList contactUris = intent.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
        final ArrayList contactPins = intent.getStringArrayListExtra("com.norvanor.selectedcontactspins");
        if (!StringUtils.isBlank(channelUri) && !StringUtils.isBlank(postId)) {
            ListenableFuture<String> conversation;
            String contactUri;
            if (contactUris != null && contactUris.size() > 0) {
                // remove(0) takes the first contact out of the list, so what remains is exactly
                // the set to invite.
                contactUri = (String) contactUris.remove(0);
                conversation = ConversationText.createConversationForContact(contactUri);
            } else if (contactPins != null && contactPins.size() > 0) {
                pin = (String) contactPins.remove(0);
                // A contact known only by pin gets its conversation through the pin and the user
                // id looked up for it.
                conversation = ConversationText.createConversationWithOptions(pin, UiHelpers.lookupUserId(pin), false, null);
                contactUri = null;
            } else {
                contactUri = null;
                conversation = null;
            }
            if (conversation != null) {
                // Counted after the removal. Example: 3 uris and 1 pin leave 2 + 1 = 3 to invite;
                // a single contact leaves 0, so no conference invite is sent.
                final int size = (contactUris == null ? 0 : contactUris.size()) + (contactPins == null ? 0 : contactPins.size());
                final ListenableFuture future = conversation;
                final String userUri = contactUri;
                final String userPin = pin;
                conversation.addListener(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            String conversationUri = (String) future.get();
                            Logger.info("Starting chat with shared channel post");
                            Intent intent = new Intent(activity, ConversationActivity.class);
                            intent.putExtra("conversation_uri", conversationUri);
                            if (userUri != null) {
                                intent.putExtra("contextUserUri", userUri);
                            } else if (userPin != null) {
                                intent.putExtra("contextUserPin", userPin);
                            }
                            intent.putExtra("contextContentType", "contextContentType_sharePost");
                            // The conversation opens with the post as its context, identified as
                            // channelUri|postId.
                            intent.putExtra("contextContentId", ChannelUtil.pipeJoin(channelUri, postId));
                            if (size > 0) {
                                InviteToConference newInviteToConferenceRequest = DefaultModel.inviteToConference(conversationUri, PartnerAppRequest.buildRequests(contactPins, contactUris));
                                Alaskaki.getDataModel().sendRequest(newInviteToConferenceRequest);
                            }
                            activity.startActivity(intent);
                            Logger.info("open", "Conversation");
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }, MoreExecutors.directExecutor());
            }
        }
    }

    /**
     * Builds the payload for a shared post. sharedText is added only when it is not blank, and
     * images keep their list order. Any JSONException makes the method return null, so callers
     * must handle a null result.
     */
    public static JSONObject buildSharedPostJson(PostAccessState postAccessState, Channel channel, String sharedText) {
        JSONObject sharedPost;
        try {
            sharedPost = new JSONObject();
            sharedPost.put("channelUri", postAccessState.channelUri);
            sharedPost.put("postId", postAccessState.id);
            if (!StringUtils.isBlank(sharedText)) {
                sharedPost.put("sharedText", sharedText);
            }
            sharedPost.put("channelDisplayName", channel.name);
            sharedPost.put("channelBadge", channel.badge);
            sharedPost.put("postContent", postAccessState.content);
            JSONArray postImages = new JSONArray();
            for (int i = 0; i < postAccessState.images.size(); i++) {
                postImages.put(postAccessState.images.get(i));
            }
            sharedPost.put("postImages", postImages);
            sharedPost.put("postTitle", postAccessState.title);
        } catch (JSONException e) {
            Logger.warn("Error sending shared channel post");
            Logger.error(e);
            sharedPost = null;
        }
        return sharedPost;
    }

    /**
     * The post is flagged only after the user confirms; cancel sends nothing.
     */
    public static void reportPost(android.support.v4.app.FragmentActivity fragment, final String channelUri, final String postId) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.channel_repost_report_post_dialog_title).setFirstInfo(R.string.channel_repost_report_post_dialog_info_text).setNegativeText(R.string.cancel_narrowbutton).setPositiveText(R.string.channel_repost_report_post_yes).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Alaskaki.getDataModel().sendRequest(new FlagChannelPost(channelUri, postId));
            }
        };
        infoDialog.showDialog(fragment);
    }

    public static void unflagPost(String channelUri, String postId) {
        Alaskaki.getDataModel().sendRequest(new UnflagChannelPost(channelUri, postId));
    }

    /**
     * The title is trimmed, and the content loses trailing newlines and surrounding whitespace
     * before the store creates the post, so "Hi\n\n" becomes "Hi". The result goes to a logging
     * subscriber, and a synchronous exception, such as one from a null title, is logged rather
     * than thrown.
     */
    public static void addChannelPost(String title, String content, String imagePath, String channelUri, String md5) {
        try {
            Alaskaki.getInstance().getAppComponent().getChannelStore().createChannelPost(new CreateChannelPostData(channelUri, imagePath, title.trim(), content.replaceAll("[\n]+$", "").trim(), md5)).subscribe(LoggingSubscribers.createLoggingSubscriber("ChannelUtil.addChannelPost"));
        } catch (Exception e) {
            Logger.error(e, "ChannelUtil.addChannelPost shouldn't have any error", new Object[0]);
        }
    }

    /**
     * optString returns "" for a missing key, so a call-to-action counts only when both its text
     * and its url are non-empty.
     */
    public static boolean hasTextAndUrl(JSONObject cta) {
        if (cta == null) {
            return false;
        }
        String text = cta.optString("text");
        String url = cta.optString("url");
        return (text.isEmpty() || url.isEmpty()) ? false : true;
    }

    public static String ctaText(JSONObject cta) {
        return cta.optString("text");
    }

    public static String ctaUrl(JSONObject cta) {
        return cta.optString("url");
    }

    /**
     * A url the store can route to a service opens there and the method returns; any other url
     * opens in the in-app browser.
     */
    public static void openCtaUrl(String url, Context context, Class cls) {
        Logger.debug("ctaButtonOnClickListener Clicked", cls);
        if (StoreUtils.navigateToService(url, context, Alaskaki.getSetupConfig(), "On Channel CTA Button Clicked")) {
            Logger.warn("ChannelUtil  url = " + url + " clicked launched as advanced service");
            return;
        }
        BrowserActivity.openLink(url, context, "Channel");
        Logger.warn("ChannelUtil  url = " + url + " clicked launched as in-app browser without service");
    }

    /**
     * Media is never playable before Jelly Bean. Otherwise it needs a non-empty playlistUrl and a
     * positive duration; a missing duration reads as 0 and fails.
     */
    public static boolean hasPlayableMedia(JSONObject media) {
        if (UiUtils.isBeforeJellyBean() || media == null) {
            return false;
        }
        String playlist = media.optString("playlistUrl");
        int duration = media.optInt("duration");
        return (playlist.isEmpty() || duration <= 0) ? false : true;
    }

    public static String playlistUrl(JSONObject media) {
        return media.optString("playlistUrl");
    }

    public static int duration(JSONObject media) {
        return media.optInt("duration");
    }

    public static long id(JSONObject media) {
        return media.optLong("id");
    }

    /**
     * Only devices before Jelly Bean, which hasPlayableMedia never lets play, get "browserUrl"
     * appended, padded by three newlines on each side. Later versions get content back unchanged.
     */
    public static String appendBrowserUrl(String content, JSONObject media) {
        if (!UiUtils.isBeforeJellyBean() || media == null) {
            return content;
        }
        CharSequence browserUrl = media.optString("browserUrl");
        if (!TextUtils.isEmpty(browserUrl)) {
            content = (content + "\n\n\n") + media.optString("browserUrl") + "\n\n\n";
        }
        return content;
    }

    /**
     * The title carries the commenter's name and the message carries the channel name. Confirming
     * hands off to BlockSubscriberListener with the given reason.
     */
    public static void blockSubscriber(android.support.v4.app.FragmentActivity fragment, ChannelComment subscriber, Channel channel, String reasonText) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.title = String.format(fragment.getString(R.string.channel_block_subscriber), new Object[]{subscriber.userName});
        infoDialog.setFirstInfo(String.format(fragment.getResources().getString(R.string.channel_block_subscriber_dialog_message), new Object[]{channel.name})).setNegativeText(R.string.cancel).setPositiveText(fragment.getResources().getString(R.string.channel_block_subscriber_dialog_label)).positiveListener = new BlockSubscriberListener(channel, subscriber, reasonText);
        infoDialog.showDialog(fragment);
    }

    /**
     * Confirming hands off to DeletePostListener, which sends the delete and watches for its
     * error.
     */
    public static void deletePost(String channelUri, String postId, android.support.v4.app.FragmentActivity fragment) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.delete_post).setFirstInfo(fragment.getResources().getString(R.string.delete_post_warning)).setNegativeText(R.string.cancel).setPositiveText(fragment.getResources().getString(R.string.delete));
        infoDialog.positiveListener = new DeletePostListener(channelUri, postId, fragment);
        infoDialog.showDialog(fragment);
    }

    /**
     * Confirming hands off to DeleteCommentListener, which sends the delete and watches for its
     * error.
     */
    public static void deleteComment(String channelUri, String postId, String commentId, android.support.v4.app.FragmentActivity activity) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.delete_comment).setFirstInfo(activity.getResources().getString(R.string.delete_comment_warning)).setNegativeText(R.string.cancel).setPositiveText(activity.getResources().getString(R.string.delete));
        infoDialog.positiveListener = new DeleteCommentListener(channelUri, postId, commentId, activity);
        infoDialog.showDialog(activity);
    }

    public static void copyPinToClipboard(Activity activity, Context context, String pin) {
        UiUtils.setClipboardData(context, ClipData.newPlainText("bbmUserPin", pin));
        UiUtils.showSnackbarWithDuration(activity, String.format(activity.getString(R.string.channel_post_secondary_slidemenu_copied_to_clip_board), new Object[]{pin}), Snackbar.LENGTH_SHORT);
    }

    /**
     * Nothing opens unless content and postID are both non-blank; title and imagePath may be
     * blank. Results come back under request code 0.
     */
    public static void openChannelPicker(Activity activity, String title, String content, String imagePath, String postID) {
        if (!StringUtils.isBlank(content) && !StringUtils.isBlank(postID)) {
            Intent intent = new Intent(activity, ChannelPickerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("postID", postID);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * The repost prefix, built from the source channel's name and owner name, goes before the
     * content, and the whole text is cut to 400 characters, so a long prefix leaves less content.
     * The target channel comes from the "picked channel" extra; channel is the source. The sent
     * toast shows without waiting for the store.
     */
    public static void sendRepost(Intent buildIntent, String imagePath, Channel channel, Context context) {
        String content = buildIntent.getStringExtra("content");
        String format = String.format(context.getString(R.string.channel_repost_content_prefix), new Object[]{channel.name, channel.ownerName});
        content = format + content;
        format = content.length() > 400 ? content.substring(0, 400) : content;
        addChannelPost(buildIntent.getStringExtra("title"), format, imagePath, buildIntent.getStringExtra("picked channel"), null);
        UiUtils.showToast(context, context.getString(R.string.channel_repost_repost_sent));
    }

    /**
     * Without an image the repost is sent at once. With one, the image is loaded and written to a
     * temporary file, and the repost uses that path; a null load result or a failed write shows
     * the failure toast instead.
     */
    public static void repostWithImage(final Intent intent, final Context context, final Channel sourceChannel) {
        final String imagePath = intent.getStringExtra("imagePath");
        if (StringUtils.isBlank(imagePath)) {
            sendRepost(intent, null, sourceChannel, context);
        } else {
            new UrlImageLoadTask(context) {
                @Override
                public final void deliverResult(DrawableHolder drawableHolder) {
                    super.deliverResult(drawableHolder);
                    String extension = ChannelUtil.extractExtension(imagePath);
                    // Writing with isTemp true overwrites the same name each time, so successive
                    // reposts reuse one temporary file per extension.
                    String fileName = extension != null ? "repostTempImg" + extension : "repostTempImg";
                    String tempFilePath = null;
                    if (drawableHolder != null) {
                        tempFilePath = ChannelUtil.writeTempFile(drawableHolder.getBytes(), fileName, context, true);
                    }
                    if (tempFilePath != null) {
                        ChannelUtil.sendRepost(intent, tempFilePath, sourceChannel, context);
                    } else {
                        UiUtils.showToastWithDuration(context, context.getString(R.string.channel_repost_failure_message), Toast.LENGTH_SHORT);
                    }
                }
            }.execute(new String[]{imagePath});
        }
    }

    // Writes into files/tmp/transfer; an existing file is only overwritten when isTemp is set.
    private static String writeTempFile(byte[] bytes, String fileName, Context context, boolean isTemp) {
        // Null bytes give null; an IOException is logged and also gives null.
        String path = null;
        if (bytes != null) {
            File file = new File(context.getFilesDir().getAbsolutePath(), "tmp/transfer");
            if (!file.exists()) {
                // mkdirs creates the nested tmp/transfer path in one call. Its result is not
                // checked, so a failure shows up later as an IOException.
                file.mkdirs();
            }
            String absolutePath = file.getAbsolutePath();
            absolutePath = absolutePath + File.separator + fileName;
            try {
                File transferFile = new File(absolutePath);
                // When an existing file is left unwritten, its path is still returned below.
                if (transferFile.createNewFile() && !isTemp || isTemp) {
                    FileOutputStream fileOutputStream = new FileOutputStream(transferFile);
                    try {
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                    } finally {
                        // finally closes the stream even if write or flush throws; that
                        // IOException then reaches the outer catch.
                        fileOutputStream.close();
                    }
                }
                path = transferFile.getAbsolutePath();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return path;
    }

    // Returns the extension of the last path segment, cut at the query string; null without a query string.
    public static String extractExtension(String url) {
        // 47 is '/', 46 is '.' and 63 is '?'. Trace for ".../img.jpg?v=2": the last segment is
        // "/img.jpg?v=2", the text from the last '.' up to but not including the final character
        // is ".jpg?v=", and cutting at '?' gives ".jpg". A null url throws.
        if (url.lastIndexOf(47) != -1) {
            url = url.substring(url.lastIndexOf(47));
        }
        if (url.indexOf(46) != -1) {
            String extension = url.substring(url.lastIndexOf("."), url.length() - 1);
            if (extension.indexOf(63) != -1) {
                return extension.substring(0, extension.indexOf(63));
            }
        }
        return null;
    }

    /**
     * This public form never overwrites: an existing file with that name is kept.
     */
    public static String writeTempFile(byte[] bytes, String fileName, Context context) {
        return writeTempFile(bytes, fileName, context, false);
    }

    /**
     * The channel is flagged only after confirmation; cancel sends nothing.
     */
    public static void reportChannel(android.support.v4.app.FragmentActivity fragment, final String channelUri) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.channel_report_dialog_title).setFirstInfo(R.string.channel_report_dialog_info_text).setNegativeText(R.string.cancel_narrowbutton).setPositiveText(R.string.channel_repost_report_post_yes).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Alaskaki.getDataModel().sendRequest(new FlagChannel(channelUri));
            }
        };
        infoDialog.showDialog(fragment);
    }

    public static void unflagChannel(String channelUri) {
        Alaskaki.getDataModel().sendRequest(new UnflagChannel(channelUri));
    }

    /**
     * The flag request takes commentId before postId, the reverse of this method's parameter
     * order; unflagChannelComment does the same.
     */
    public static void reportChannelComment(android.support.v4.app.FragmentActivity fragment, final String channelUri, final String postId, final String commentId) {
        InfoDialog infoDialog = InfoDialog.newInstance(true);
        infoDialog.setTitle(R.string.channel_posts_comment_report_title).setFirstInfo(R.string.channel_posts_comment_report_warning).setNegativeText(R.string.cancel_narrowbutton).setPositiveText(R.string.channel_repost_report_post_yes).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Alaskaki.getDataModel().sendRequest(new FlagChannelPostComment(channelUri, commentId, postId));
            }
        };
        infoDialog.showDialog(fragment);
    }

    public static void unflagChannelComment(String channelUri, String postId, String commentId) {
        Alaskaki.getDataModel().sendRequest(new UnflagChannelPostComment(channelUri, commentId, postId));
    }

    /**
     * Owners see the button once the count is above 0, but the number
     * only above 1, so a single subscriber shows the button alone. Non-owners see the button when
     * notifications are enabled, whatever the count.
     */
    public static void showSubscriberBadge(Channel channel, long subscriberBadge, boolean notificationsEnabled, ImageView subscribersButton, TextView subscriberBadgeText) {
        // Hiding the count first means a view that showed a number on an earlier call hides it
        // when the count drops to 0 or 1.
        subscriberBadgeText.setVisibility(View.GONE);
        if (channel.isOwner) {
            subscribersButton.setVisibility(subscriberBadge > 0 ? View.VISIBLE : View.GONE);
            if (subscriberBadge > 1) {
                subscriberBadgeText.setVisibility(View.VISIBLE);
                subscriberBadgeText.setText(Long.toString(subscriberBadge));
            }
        } else {
            subscribersButton.setVisibility(!notificationsEnabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only conversations with an expiry can be stale. Unpinned ones are stale at once; pinned ones
     * become stale more than 259200000 ms (72 hours) after their last activity. Example: a pinned
     * chat idle for 80 hours is stale, one idle for 10 hours is not.
     */
    public static boolean isStale(Conversation conversationInfo) {
        if (conversationInfo.hasExpiry) {
            // lastActivitySeconds is scaled to milliseconds before the subtraction, to match
            // currentTimeMillis.
            long elapsed = System.currentTimeMillis() - conversationInfo.lastActivitySeconds * 1000L;
            if (!conversationInfo.pinned || elapsed > 259200000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * The no-argument form checks connectivity through the application instance.
     */
    public static boolean isNetworkUp() {
        return NetworkUtils.isNetworkConnected(Alaskaki.getInstance());
    }

    public static boolean isNetworkUp(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    /**
     * field follows CopyField: ONE copies the owner name, TWO the description, THREE the share
     * link and FOUR the name; any other value copies null. The copy and the toast wait until the
     * channel is known.
     */
    public static void copyChannelField(final String channelUri, final Activity activity, final int field) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done = true;
                Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                if (channel.exists == TriState.MAYBE) {
                    done = false;
                } else {
                    String copiedText;
                    switch (field) {
                        case 1:
                            copiedText = channel.ownerName;
                            break;
                        case 2:
                            copiedText = channel.description;
                            break;
                        case 3:
                            copiedText = channel.shareLink;
                            break;
                        case 4:
                            copiedText = channel.name;
                            break;
                        default:
                            copiedText = null;
                            break;
                    }
                    ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.channel_posts_comment), copiedText));
                    UiUtils.showToastWithDuration(activity.getApplicationContext(), activity.getString(R.string.channel_posts_comment_copy_message, new Object[]{copiedText}), Toast.LENGTH_SHORT);
                }
                return done;
            }
        });
    }

    /**
     * Any state other than STATUS_ENABLED, including null, counts as unavailable. An
     * ObservableException while reading the state counts as available.
     */
    public static boolean isUnavailableChannelService() {
        try {
            if (Alaskaki.getDataModel().getChannelsState() != ServiceStatus.STATUS_ENABLED) {
                return true;
            }
            return false;
        } catch (ObservableException e) {
            return false;
        }
    }

    /**
     * Shows that a post or comment was reported: the mark always, and the number of reports only
     * to the channel's owner.
     */
    public static void showReportedState(Channel channel, long reportCount, ImageView reportedIcon, TextView reportedCountView) {
        reportedIcon.setVisibility(android.view.View.VISIBLE);
        reportedCountView.setText(String.valueOf(reportCount));
        reportedCountView.setVisibility(channel.isOwner ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Removes the channel's notification entry by id. If building the key fails, the list stays
     * empty and the remove request is still sent.
     */
    public static void removeNotification(String channelID) {
        List<JSONObject> notificationKeys = new ArrayList<>();
        try {
            JSONObject key = new JSONObject();
            key.put("id", channelID);
            notificationKeys.add(key);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Alaskaki.getDataModel().sendRequest(DefaultModel.requestListRemove(notificationKeys, "channelNotification"));
    }

    /**
     * duration is in seconds, and millis holds seconds throughout. Example: 3725 gives 1 hour, 62
     * - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, so "01:02:05"; 125 gives "02:05". Hours
     * appear only when non-zero, and zero or negative input gives "00:00".
     */
    public static String formatDuration(int duration) {
        if (duration <= 0) {
            return "00:00";
        }
        long millis = (long) duration;
        long hours = TimeUnit.SECONDS.toHours(millis);
        long minutes = TimeUnit.SECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        millis -= TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes);
        return hours > 0 ? String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(millis)}) : String.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(millis)});
    }

    /**
     * Joining from here passes returnResult true, so after subscribing the channel chat opens and
     * the activity finishes with RESULT_OK.
     */
    public static void showJoinPrompt(final Channel channel, final Activity activity) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.subscribe_channel_prompt, new Object[]{channel.name}));
        builder.setPositiveButton(R.string.join_channel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelUtil.joinChannel(true, channel.uri, activity);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Only one join runs at a time across the app; a call made while joinInProgress is set is
     * logged and dropped.
     */
    public static void joinChannel(final boolean returnResult, final String channelUri, final Activity activity) {
        if (joinInProgress) {
            Logger.warn("PreviewChannelActivity join channel already in progress. Ignoring duplicate");
            return;
        }
        // The flag is set before the watch starts, so it also covers the time the channel is still
        // MAYBE.
        joinInProgress = true;
        BadgeCounts appModel = Alaskaki.getAppModel();
        Alaskaki.getAppModel();
        final BbmdsModel dataModel = Alaskaki.getDataModel();
        // The random id becomes the request cookie and the key the ChannelSubscribeCallback
        // listens on, tying the reply to this join.
        final String requestId = UUID.randomUUID().toString();
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                boolean done = true;
                Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                if (channel.exists == TriState.MAYBE) {
                    return false;
                }
                // A channel that does not exist clears the flag and ends the watch without sending
                // a request.
                if (channel.exists == TriState.NO) {
                    joinInProgress = false;
                    Logger.info("PreviewChannelActivity tried to join channel %s that does not exist", new Object[]{channelUri});
                } else {
                    // Both extras are the ones openPreview puts on the preview screen's intent; an
                    // activity without them yields a null reason.
                    PreviewChannelActivity.RefreshMode refreshMode = (PreviewChannelActivity.RefreshMode) activity.getIntent().getSerializableExtra("com.norvanor.ui.activities.PreviewChannelActivity.invoke_type");
                    ChannelSubscribe.Reason subscribeReason = (ChannelSubscribe.Reason) activity.getIntent().getSerializableExtra("com.norvanor.ui.activities.PreviewChannelActivity.join_reason");
                    // A true result from checkCondition abandons the join: the flag is cleared and
                    // no request is sent.
                    if (UiUtils.checkCondition(subscribeReason != null && subscribeReason != ChannelSubscribe.Reason.Unknown && subscribeReason != ChannelSubscribe.Reason.Unspecified, "Channel join reason is not set")) {
                        joinInProgress = false;
                    } else {
                        if (refreshMode == PreviewChannelActivity.RefreshMode.UPDATE) {
                            // Joins started from a preview opened in UPDATE mode are counted as
                            // featured-channel joins.
                            Alaskaki.getEventTracker().featuredChannelJoinCount++;
                        }
                        ChannelSubscribe newSubscribeRequest = DefaultModel.channelSubscribe(channel.uri, subscribeReason);
                        // The channel's joinToken is sent along with the subscribe request.
                        newSubscribeRequest.joinToken(channel.joinToken);
                        newSubscribeRequest.cookie(requestId);
                        final String subscribedUri = channel.uri;
                        // The third argument is the opposite of returnResult.
                        new ChannelSubscribeCallback(activity, channel.uri, returnResult ? false : true) {
                            @Override
                            public final void onSubscribed() {
                                joinInProgress = false;
                                if (returnResult) {
                                    // The channel is read again after subscribing. If it is not
                                    // YES the chat is skipped, but the result is still set.
                                    Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
                                    if (channel.exists == TriState.YES) {
                                        ChannelUtil.openChannelChat(channel, activity);
                                    } else {
                                        Logger.info("After successfully subscribe the channel, unexpected channel data not available.", new Object[0]);
                                    }
                                    // The activity finishes on both branches.
                                    activity.setResult(Activity.RESULT_OK);
                                } else {
                                    // Without returnResult, the subscribed channel view opens
                                    // before this activity finishes.
                                    Intent intent = new Intent(activity, ViewSubscribedChannelActivity.class);
                                    intent.putExtra("bbm_channel_uri", subscribedUri);
                                    activity.startActivity(intent);
                                }
                                activity.finish();
                            }

                            @Override
                            public final void showError(int messageText) {
                                // Errors clear the flag too, so the user can try again.
                                joinInProgress = false;
                                UiUtils.showSnackbarWithDuration(activity, activity.getString(messageText), Snackbar.LENGTH_SHORT);
                            }
                        }.subscribe(requestId, this);
                        // The request is sent only after the callback is subscribed under
                        // requestId.
                        dataModel.sendRequest(newSubscribeRequest);
                    }
                }
                return done;
            }
        });
    }

    /**
     * Falls back from the display name to the first pin. With neither, a non-fatal report is
     * logged through Crashlytics and "" is returned.
     */
    public static String contactName(UserProfile contact) {
        String name;
        if (!TextUtils.isEmpty(contact.displayName)) {
            name = contact.displayName;
        } else if (contact.pins.size() > 0) {
            name = contact.pins.get(0);
        } else {
            Crashlytics.logException(new IllegalStateException("Empty chatbot name: " + contact.uri));
            name = "";
        }
        return name;
    }

    /**
     * True while the channels service is not enabled for this user: creating or joining a channel
     * then goes through DateOfBirthDialog first, whose listener runs once the service is enabled.
     */
    public static boolean needsAgeConfirmation() {
        return Alaskaki.getDataModel().getChannelsState() != ServiceStatus.STATUS_ENABLED;
    }
}
