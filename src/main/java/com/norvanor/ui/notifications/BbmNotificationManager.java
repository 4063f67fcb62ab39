/*
 * Builds and posts Android notifications: a merged summary of unread items from registered
 * sources, voice-call notifications with phone and wearable actions, private-chat notices, a setup
 * prompt shown once and a service-status notification. postNotifications pulls items from every
 * NotificationSource, orders them by timestamp in a TreeSet and posts either one detailed
 * notification or an inbox-style stack under id 2. Builders from newBuilder carry the user's
 * sound, vibration, LED and heads-up preferences plus a delete intent; when such a notification is
 * dismissed the broadcast reaches deleteReceiver, which calls onDismissed on every source. The
 * removing and pausing flags are shared between the source callbacks and postNotifications, so
 * posting is suppressed while sources are being dismissed or paused. Fixed ids keep the kinds
 * apart: 2 for the summary and wearable call views, 9000 for the ongoing call, 9001 for private
 * chat, 9002 for setup and 9003 for the sign-in notice.
 */
package com.norvanor.ui.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.call.MediaCallManager;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer.ConnectionMode;
import com.norvanor.nativeservice.ServiceLayer.ConnectionSnapshot;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.PrivateChatRequestActivity;
import com.norvanor.ui.activities.PrivateConversationActivity;
import com.norvanor.setup.AppSplashActivity;
import com.norvanor.ui.voice.MediaServiceChangeReceiver;
import com.norvanor.ui.widget.WidgetMonitor;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public final class BbmNotificationManager {
    /**
     * Android vibration pattern: start after 0 ms, vibrate 250 ms, pause 250 ms, vibrate 250 ms.
     * It is shared by newBuilder, item alerts and call notifications.
     */
    protected static final long[] VIBRATE_PATTERN = {0, 250, 250, 250};
    /**
     * Preference key that is saved as true once the setup notification has been cleared; while it
     * is true, postBbmSetup posts nothing and clearBbmSetup does nothing.
     */
    private static final String NOTIFY_SETUP_BBM_PREF = "notify_setup_bbm_done";
    /**
     * Action of the delete intent that newBuilder attaches, built there from an identical literal;
     * the constructor registers deleteReceiver for exactly this action, so the two strings must
     * stay in sync.
     */
    public static final String NOTIFICATION_DELETED_INTENT_ACTION = "com.norvanor.notification_deleted";
    /**
     * Kept in the order addSource was called; dispatchRead, pauseNotifications, notifyDeleted and
     * postNotifications all walk the sources in that order.
     */
    private final List<NotificationSource> sources;
    public final Context context;
    /**
     * Compat wrapper used for every notify and cancel call in this class.
     */
    public final NotificationManagerCompat notifier;
    /**
     * In-memory guard so that postBbmSetup posts the setup notification at most once per instance,
     * even before the preference flag is written.
     */
    private boolean setupPosted = false;
    /**
     * True only while notifyDeleted is calling onDismissed on the sources; any postNotifications
     * call made in that window, for example from a source callback, returns without posting.
     */
    private boolean removing = false;
    /**
     * True only while pauseNotifications is calling onPaused on the sources; postNotifications
     * does nothing in that window.
     */
    private boolean pausing = false;
    /**
     * Fires when a notification built by newBuilder is cleared and turns that system delete event
     * into onDismissed calls on every source.
     */
    protected final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            Logger.info("Received broadcast about deleted notification: %s", new Object[]{intent});
            BbmNotificationManager.this.notifyDeleted();
        }
    };

    /**
     * Supplier of notification items. postNotifications merges the getItems results of all
     * sources, and the manager forwards dismiss, pause and read events back to each source.
     */
    public interface NotificationSource {
        /**
         * Called on every postNotifications. Each returned item needs a non-null timestamp,
         * because the comparator and the stacking loop unbox it.
         */
        Collection<NotificationItem> getItems();

        /**
         * Called from notifyDeleted, that is after a newBuilder notification is deleted or after
         * clearAll; postNotifications is suppressed while it runs.
         */
        void onDismissed();

        /**
         * Called from pauseNotifications; postNotifications is suppressed while it runs.
         */
        void onPaused();

        /**
         * Receives the id passed to dispatchRead unchanged.
         */
        void onRead(String conversationUri);
    }

    /**
     * Orders items by ascending timestamp for the TreeSet in postNotifications, so first() is the
     * oldest item and last() the newest.
     */
    public final class NotificationComparator implements Comparator<NotificationItem> {
        /**
         * The same instance returned by two sources compares as 0 and is therefore kept only once
         * in the set.
         */
        public final int compare(NotificationItem first, NotificationItem second) {
            int result = first.getTimestamp().compareTo(second.getTimestamp());
            // Distinct items of the same timestamp are not equal, so the TreeSet keeps each; a later
            // one sorts after those already added.
            return (result != 0 || first == second) ? result : 1;
        }
    }

    public interface NotificationItem {

        /**
         * Per-item alert settings; when an item carries one, they replace the preference defaults
         * set by newBuilder.
         */
        public interface NotificationAlert {
            /**
             * Parsed as a Uri; null leaves whatever sound is already on the builder.
             */
            String getSoundUri();

            /**
             * Passed to setLedColor, so only codes 0 to 6 change the lights; any other value keeps
             * the lights the builder already has.
             */
            int getLightColor();

            /**
             * True selects VIBRATE_PATTERN; false gives an empty pattern in postNotifications and
             * a null one in showPrivateChatMessage.
             */
            boolean shouldVibrate();

            /**
             * Used directly as the NotificationCompat priority and overrides the heads-up choice
             * made in newBuilder.
             */
            int getPriority();
        }

        /**
         * Tap target for a lone item; a stacked summary uses a section intent instead.
         */
        PendingIntent getContentIntent();

        /**
         * May be null, in which case the app icon is decoded and used as the large icon.
         */
        Bitmap getAvatar();

        /**
         * Read by postNotifications: for a stack, an OR of exactly 2, 16 or 32 picks the invites,
         * groups or channels section. For a lone item, 2 adds wearable accept and ignore actions
         * and 4 or 8 add a wearable reply action.
         */
        int getFlags();

        /**
         * A value of -1 makes postNotifications use the stacked icon instead.
         */
        int getIconRes();

        /**
         * May be null, in which case the preference defaults from newBuilder stay in force.
         */
        NotificationAlert getAlert();

        /**
         * Only read on API 18 and later, and only for the wearable reply action of a lone item; an
         * UnsupportedOperationException is logged and the content intent is used instead.
         */
        PendingIntent getExpandedIntent();

        String getSubtitle();

        /**
         * An empty title stops a lone item from being posted at all.
         */
        String getTitle();

        /**
         * Must be non-null: it orders the set, and for items that are not sticky it also feeds the
         * stacking loop.
         */
        Long getTimestamp();
    }

    /**
     * Registers deleteReceiver on the given context right away, so deletion broadcasts arrive from
     * this point on even before any source has been added.
     */
    public BbmNotificationManager(Context context) {
        this.context = context;
        this.notifier = NotificationManagerCompat.from(context);
        this.sources = new ArrayList();
        context.registerReceiver(this.deleteReceiver, new IntentFilter(NOTIFICATION_DELETED_INTENT_ACTION));
    }

    /**
     * Sources are not de-duplicated: adding one twice makes it receive every callback twice,
     * though identical item instances still collapse to one in the TreeSet.
     */
    public final void addSource(NotificationSource notificationSource) {
        this.sources.add(notificationSource);
    }

    /**
     * Starting point for notifications that follow user preferences: it reads sound, vibration,
     * heads-up and LED settings from the setup config, enables auto-cancel and attaches the delete
     * broadcast. Heads-up on maps to PRIORITY_HIGH and off to PRIORITY_DEFAULT. Callers may
     * override any of these afterwards, as item alerts and silent mode do.
     */
    public final NotificationCompat.Builder newBuilder() {
        PreferenceStore config = Alaskaki.getSetupConfig();
        Uri uri = Uri.parse(config.getNotificationSoundUri());
        boolean vibrateEnabled = config.isNotificationVibrateEnabled();
        boolean headsUpEnabled = config.isNotificationHeadsUpEnabled();
        int ledColour = config.getNotificationLedColour();
        // Request code 0 with no flags and no extras: every builder shares the same delete
        // PendingIntent, so deleting any one of them dismisses all sources.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context).setAutoCancel(true).setDeleteIntent(PendingIntent.getBroadcast(this.context, 0, new Intent("com.norvanor.notification_deleted"), 0));
        builder.setPriority(headsUpEnabled ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        // "msg" is the value of the platform's message category.
        builder.setCategory("msg");
        NotificationCompat.Builder soundBuilder = builder.setSound(uri);
        if (vibrateEnabled) {
            soundBuilder.setVibrate(VIBRATE_PATTERN);
        }
        setLedColor(soundBuilder, ledColour);
        return soundBuilder;
    }

    /**
     * Maps a stored colour code to lights that blink 1000 ms on and 1000 ms off; for example, code
     * 3 gives green. Codes outside 0 to 6 return without touching the builder, so any lights set
     * earlier stay.
     */
    private static void setLedColor(NotificationCompat.Builder builder, int colour) {
        switch (colour) {
            case 0:
                builder.setLights(Color.RED, 1000, 1000);
                return;
            case 1:
                builder.setLights(Color.WHITE, 1000, 1000);
                return;
            case 2:
                builder.setLights(Color.YELLOW, 1000, 1000);
                return;
            case 3:
                builder.setLights(Color.GREEN, 1000, 1000);
                return;
            case 4:
                builder.setLights(Color.CYAN, 1000, 1000);
                return;
            case 5:
                builder.setLights(Color.BLUE, 1000, 1000);
                return;
            case 6:
                builder.setLights(-8388480, 1000, 1000);
                return;
            default:
                return;
        }
    }

    /**
     * Forwards a read event to each source in registration order; the manager itself keeps no read
     * state.
     */
    public final void dispatchRead(String entryId) {
        for (NotificationSource source : this.sources) {
            source.onRead(entryId);
        }
    }

    /**
     * Modern style picks the newer drawable; in the older style the main and stacked icons are the
     * same resource.
     */
    public static int getIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.bbm_notifications_v1 : R.drawable.ic_notification_splat;
    }

    public static int getStackedIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.multiple_notifications : R.drawable.ic_notification_splat;
    }

    /**
     * Used for the private-chat and service-status icons; in modern style it returns the same
     * drawable as getIconResId.
     */
    public static int getPrivateIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.bbm_notifications_v1 : R.drawable.ic_notification;
    }

    /**
     * Posts silently while a media call is active, so new messages do not ring over the call.
     */
    public final void postUnreadSummary() {
        postNotifications(MediaCallManager.getInstance(this.context).isInCall());
    }

    /**
     * Rebuilds the summary under id 2 from scratch on each call. It gathers all source items,
     * cancels the notification when there are none, and otherwise posts a detailed notification
     * for exactly one item or an inbox-style stack for two or more. Calls made while notifyDeleted
     * or pauseNotifications is running do nothing. silentMode is applied after all alerts and
     * therefore wins over them.
     */
    public final void postNotifications(boolean silentMode) {
        if (!this.removing) {
            if (!this.pausing) {
                NotificationItem firstItem;
                // Rebuilt on every call; nothing from the previous post is carried over.
                TreeSet<NotificationItem> items = new TreeSet(new NotificationComparator());
                for (NotificationSource source : this.sources) {
                    items.addAll(source.getItems());
                }
                // With no items the summary is cancelled and WidgetMonitor is left untouched.
                if (items.size() == 0) {
                    this.notifier.cancel(2);
                    return;
                }
                NotificationCompat.Builder builder;
                // Stack branch: the app name and icon form the header, each processed item adds
                // one inbox line, and the alert, ticker and section are chosen as the loop runs.
                if (items.size() > 1) {
                    builder = newBuilder().setSmallIcon(getStackedIconResId());
                    builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), getIconResId()));
                    builder.setContentTitle(this.context.getResources().getString(R.string.app_name));
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
                    // Overwritten by every item processed. The last item in the set always passes
                    // the filter, so the ticker ends up describing the item with the greatest
                    // timestamp.
                    String tickerText = "";
                    long latestTimestamp = 0;
                    // Bitwise OR of the flags of all processed items; the section switch below
                    // compares the combined value exactly.
                    int accumulatedFlags = 0;
                    for (NotificationItem item : items) {
                        // Timed items older than the newest one seen so far are skipped
                        if ((item instanceof StickyNotificationItem) || latestTimestamp <= item.getTimestamp().longValue()) {
                            if (!(item instanceof StickyNotificationItem)) {
                                latestTimestamp = item.getTimestamp().longValue();
                            }
                            tickerText = String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{item.getTitle(), item.getSubtitle()});
                            inboxStyle.addLine(Html.fromHtml(StringUtils.prepareForHtml(String.format(this.context.getString(R.string.stacked_notification_format), new Object[]{item.getTitle(), item.getSubtitle()}))));
                            // Alerts are applied in timestamp order, so the newest item that has
                            // an alert decides vibration, sound, priority and lights for the whole
                            // stack.
                            if (item.getAlert() != null) {
                                NotificationItem.NotificationAlert alert = item.getAlert();
                                boolean vibrate = alert.shouldVibrate();
                                // An empty array, not null, replaces the preference pattern from
                                // newBuilder when the alert turns vibration off.
                                builder.setVibrate(vibrate ? VIBRATE_PATTERN : new long[0]);
                                if (!(alert.getSoundUri() == null)) {
                                    builder.setSound(Uri.parse(alert.getSoundUri()));
                                }
                                builder.setPriority(alert.getPriority());
                                setLedColor(builder, alert.getLightColor());
                            }
                            accumulatedFlags = item.getFlags() | accumulatedFlags;
                        }
                    }
                    PendingIntent sectionIntent;
                    // Example: flags 2 and 2 combine to 2 and open invites, while flags 2 and 16
                    // combine to 18 and fall through to chats. Any other combination, including 0,
                    // also opens chats.
                    switch (accumulatedFlags) {
                        case 2:
                            sectionIntent = NotificationIntents.getSectionIntent(this.context, R.id.slide_menu_item_main_invites);
                            break;
                        case 16:
                            sectionIntent = NotificationIntents.getSectionIntent(this.context, R.id.slide_menu_item_main_groups);
                            break;
                        case 32:
                            sectionIntent = NotificationIntents.getSectionIntent(this.context, R.id.slide_menu_item_main_channels);
                            break;
                        default:
                            sectionIntent = NotificationIntents.getSectionIntent(this.context, R.id.slide_menu_item_main_chats);
                            break;
                    }
                    builder.setContentIntent(sectionIntent);
                    builder.setTicker(tickerText);
                    // In modern style the collapsed text shows the newest item, the last one in
                    // the set, and the notification is marked VISIBILITY_PRIVATE for the lock
                    // screen.
                    if (UiUtils.isModernNotificationStyle()) {
                        if (((NotificationItem) items.last()) != null) {
                            builder.setContentText(String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{((NotificationItem) items.last()).getTitle(), ((NotificationItem) items.last()).getSubtitle()}));
                        }
                        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    }
                    // Runs after the alert loop, so it overrides item alerts; Uri.EMPTY replaces
                    // the sound instead of leaving the preference sound in place.
                    if (silentMode) {
                        builder.setVibrate((long[]) null);
                        builder.setSound(Uri.EMPTY);
                    }
                    this.notifier.notify(2, builder.build());
                } else {
                    // Single-item branch: the only element in the set is the one shown.
                    firstItem = (NotificationItem) items.first();
                    if (firstItem == null) {
                        return;
                    }
                    // Returns before notify and before WidgetMonitor is updated, so whatever is
                    // already posted under id 2 stays as it is.
                    if (TextUtils.isEmpty(firstItem.getTitle())) {
                        return;
                    }
                    String tickerText = String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{firstItem.getTitle(), firstItem.getSubtitle()});
                    Bitmap img = firstItem.getAvatar();
                    PendingIntent intent = firstItem.getContentIntent();
                    // A value of -1 from getIconRes selects the stacked icon.
                    NotificationCompat.Builder singleBuilder = newBuilder().setSmallIcon(firstItem.getIconRes() == -1 ? getStackedIconResId() : firstItem.getIconRes());
                    if (img == null) {
                        img = BitmapFactory.decodeResource(this.context.getResources(), getIconResId());
                    }
                    singleBuilder.setLargeIcon(img);
                    singleBuilder.setContentTitle(firstItem.getTitle()).setContentText(firstItem.getSubtitle()).setTicker(tickerText);
                    // The content intent is fixed here, before intent may be reassigned below, so
                    // a tap always uses getContentIntent and only the wearable reply action can
                    // get the expanded intent.
                    singleBuilder.setContentIntent(intent);
                    // On API 18 and later the reply action targets the expanded intent; if the
                    // item throws UnsupportedOperationException, intent keeps the content intent.
                    if (UiUtils.isJellyBeanMr2OrLater()) {
                        try {
                            intent = firstItem.getExpandedIntent();
                        } catch (UnsupportedOperationException e) {
                            Logger.error(e.getMessage(), e);
                        }
                    }
                    int flags = firstItem.getFlags();
                    // Flags are matched as exact values here, not as bits: 2 adds watch accept and
                    // ignore actions for an InviteNotification, 4 or 8 add a reply action with
                    // quick choices, and any other value, such as 6, adds no wearable action.
                    switch (flags) {
                        case 2:
                            if (firstItem instanceof InviteNotification) {
                                NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                                PendingIntent acceptIntent = ((InviteNotification) firstItem).getActionIntent("intent_accept_action");
                                PendingIntent pendingIntent = ((InviteNotification) firstItem).getActionIntent("intent_ignore_action");
                                wearableExtender.addAction(new NotificationCompat.Action.Builder(R.drawable.watch_accept, this.context.getString(R.string.received_pending_invite_accept), acceptIntent).build()).addAction(new NotificationCompat.Action.Builder(R.drawable.watch_ignore, this.context.getString(R.string.received_pending_invite_ignore), pendingIntent).build());
                                singleBuilder.extend(wearableExtender);
                            }
                            break;
                        case 4:
                        case 8:
                            NotificationCompat.WearableExtender replyExtender = new NotificationCompat.WearableExtender();
                            // The reply text comes back under the key remoteInput in the
                            // RemoteInput results of the fired intent.
                            RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("remoteInput");
                            remoteInputBuilder.setLabel(this.context.getString(R.string.reply));
                            remoteInputBuilder.setChoices(new String[]{this.context.getString(R.string.wear_quick_response_understood), "", this.context.getString(R.string.wear_quick_response_confirmation), this.context.getString(R.string.wear_quick_response_disagree), this.context.getString(R.string.wear_quick_response_haha), this.context.getString(R.string.wear_quick_response_talk_later), this.context.getString(R.string.wear_quick_response_on_my_way), this.context.getString(R.string.wear_quick_response_see_you_soon), this.context.getString(R.string.wear_quick_response_lol), "", this.context.getString(R.string.wear_quick_response_appreciation)});
                            RemoteInput remoteInput = remoteInputBuilder.build();
                            replyExtender.addAction(new NotificationCompat.Action.Builder(R.drawable.watch_reply, this.context.getString(R.string.reply), intent).addRemoteInput(remoteInput).build());
                            singleBuilder.extend(replyExtender);
                            break;
                    }
                    // The item's alert replaces the preference defaults from newBuilder; silent
                    // mode is applied after it.
                    if (firstItem.getAlert() != null) {
                        long[] vibratePattern;
                        NotificationItem.NotificationAlert alert = firstItem.getAlert();
                        if (alert.shouldVibrate()) {
                            vibratePattern = VIBRATE_PATTERN;
                        } else {
                            vibratePattern = new long[0];
                        }
                        singleBuilder.setVibrate(vibratePattern);
                        singleBuilder.setPriority(alert.getPriority());
                        if (alert.getSoundUri() != null) {
                            singleBuilder.setSound(Uri.parse(alert.getSoundUri()));
                        }
                        setLedColor(singleBuilder, alert.getLightColor());
                    }
                    if (silentMode) {
                        singleBuilder.setVibrate((long[]) null);
                        singleBuilder.setSound(Uri.EMPTY);
                    }
                    if (UiUtils.isModernNotificationStyle()) {
                        singleBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                    }
                    this.notifier.notify(2, singleBuilder.build());
                }
                // Reached only after a notify under id 2; the empty-set path and the early returns
                // skip it.
                WidgetMonitor.setSplatEnabled(true);
            }
        }
    }

    /**
     * Base for call notifications. It is built without newBuilder, so it has no preference sound,
     * LED, auto-cancel or delete intent. When equal is true no content intent is set; otherwise a
     * tap opens the call intent for the user's uri. The avatar is fetched synchronously with get()
     * and converted into the large icon.
     */
    private NotificationCompat.Builder createVoiceBuilder(UserProfile userProfile, boolean equal) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this.context);
        PendingIntent pendingIntent;
        if (equal) {
            pendingIntent = null;
        } else {
            pendingIntent = NotificationIntents.getCallIntent(this.context, userProfile.uri);
        }
        b.setContentIntent(pendingIntent);
        b.setLargeIcon(ImageUtil.getBitmapFromDrawable(((DrawableHolder) Alaskaki.getDataModel().getAvatar(userProfile.uri, userProfile.avatarHash).get()).drawable));
        NotificationCompat.Builder named = b.setSmallIcon(R.drawable.bbm_voice_notification).setContentTitle(ConversationText.rawName(userProfile));
        named.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        named.setContentText(this.context.getString(R.string.bbm_voice_ongoing_call));
        return b;
    }

    /**
     * Chooses by callState. State 1 posts an incoming-call wearable notification under id 2, but
     * only when the wear app is installed. States 2, 3 and 4 post the ongoing call under id 9000
     * with mute and end actions, and state 4 with the wear app installed also posts a wearable
     * view under id 2. Any other state posts nothing.
     */
    public final void showCallNotification(String conversationUri, UserProfile userProfile, boolean muted, int callState, boolean protectedCall) {
        Intent intent = new Intent(this.context, MediaServiceChangeReceiver.class);
        switch (callState) {
            case 1:
                if (Alaskaki.getInstance().isWearAppInstalled) {
                    // clearAll cancels the message summary under id 2 and dismisses all sources
                    // before the incoming call takes over that id.
                    clearAll();
                    intent.setAction("com.norvanor.reject");
                    // Reject and accept share request code 2 with FLAG_CANCEL_CURRENT; their
                    // different actions keep them as separate PendingIntents.
                    PendingIntent rejectBroadcast = PendingIntent.getBroadcast(this.context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    Intent accept = new Intent(this.context, MediaServiceChangeReceiver.class);
                    accept.setAction("com.norvanor.accept");
                    PendingIntent acceptBroadcast = PendingIntent.getBroadcast(this.context, 2, accept, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationCompat.Action[] callActions = {new NotificationCompat.Action(R.drawable.bbm_voice_notification_end_call, this.context.getString(R.string.end_call), rejectBroadcast),
                            new NotificationCompat.Action(R.drawable.ic_answer, this.context.getString(R.string.incoming_call_accept), acceptBroadcast)};
                    // Passing true leaves the incoming-call notification without a tap target.
                    NotificationCompat.Builder voiceBuilder = createVoiceBuilder(userProfile, true);
                    NotificationCompat.Builder incomingBuilder = voiceBuilder.setContentTitle(this.context.getString(R.string.incoming_call_type_voice)).setContentText(ConversationText.rawName(userProfile)).setVibrate(VIBRATE_PATTERN);
                    incomingBuilder.setOngoing(false);
                    // Because the same id is reused, repeated updates of this incoming call alert
                    // only when it is first posted.
                    incomingBuilder.setOnlyAlertOnce(true);
                    NotificationCompat.WearableExtender wearBuilderExtender = buildWearBuilderExtender(conversationUri, callActions, this.context, callState);
                    wearBuilderExtender.setContentIcon(R.drawable.ic_answer);
                    voiceBuilder.extend(wearBuilderExtender);
                    this.notifier.notify(2, voiceBuilder.build());
                }
                break;
            case 2:
            case 3:
            case 4: {
                intent.setAction("com.norvanor.endcall");
                // End and mute share request code 9000 and are told apart by their actions;
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same action.
                PendingIntent endCallBroadcast = PendingIntent.getBroadcast(this.context, 9000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent muteIntent = new Intent(this.context, MediaServiceChangeReceiver.class);
                muteIntent.setAction("com.norvanor.mutetoggle");
                PendingIntent mutePendingIntent = PendingIntent.getBroadcast(this.context, 9000, muteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (callState == 4 && Alaskaki.getInstance().isWearAppInstalled) {
                    NotificationCompat.Builder wearBuilder = createVoiceBuilder(userProfile, false);
                    wearBuilder.setOngoing(false);
                    // The chronometer counts up from the call manager's start time.
                    NotificationCompat.Builder supportBuilder = wearBuilder.setContentText(this.context.getString(R.string.wearable_support)).setWhen(MediaCallManager.getInstance(this.context).callStartTime);
                    supportBuilder.setUsesChronometer(true);
                    supportBuilder.setVibrate(VIBRATE_PATTERN).setContentText(this.context.getString(R.string.wearable_support));
                    NotificationCompat.WearableExtender wearBuilderExtender = buildWearBuilderExtender(conversationUri, new NotificationCompat.Action[]{}, this.context, callState);
                    wearBuilderExtender.setContentIcon(R.drawable.ic_answer);
                    wearBuilder.extend(wearBuilderExtender);
                    this.notifier.notify(2, wearBuilder.build());
                }
                // This is the default text for state 4; states 2 and 3 override it, and
                // protectedCall only matters in state 4. Example: callState 3 with protectedCall
                // true still shows the connecting text.
                String statusText = this.context.getString(R.string.bbm_voice_ongoing_call);
                if (callState == 2) {
                    statusText = this.context.getString(R.string.voicecall_status_calling);
                } else if (callState == 3) {
                    statusText = this.context.getString(R.string.voicecall_status_connecting);
                } else if (protectedCall) {
                    statusText = this.context.getString(R.string.bbm_voice_ongoing_protected_call);
                }
                NotificationCompat.Builder ongoingBuilder = createVoiceBuilder(userProfile, false);
                // Ongoing keeps the call notification from being swiped away while the call lasts.
                ongoingBuilder.setOngoing(true);
                ongoingBuilder.setContentText(statusText);
                // The button offers the opposite of the current state, so a muted call shows
                // unmute; both labels send the same mutetoggle broadcast.
                if (muted) {
                    ongoingBuilder.addAction(R.drawable.bbm_voice_notification_unmute, this.context.getString(R.string.unmute), mutePendingIntent);
                } else {
                    ongoingBuilder.addAction(R.drawable.bbm_voice_notification_mute, this.context.getString(R.string.mute), mutePendingIntent);
                }
                ongoingBuilder.addAction(R.drawable.bbm_voice_notification_end_call, this.context.getString(R.string.end_call), endCallBroadcast);
                this.notifier.notify(9000, ongoingBuilder.build());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts an ongoing, max-priority notice under id 9001, the same id showPrivateChatMessage
     * uses, so each replaces the other. A tap rebuilds a back stack with MainActivity on the chats
     * section beneath PrivateChatRequestActivity for conversationUri.
     */
    public final void showPrivateChatRequest(String conversationUri, String userDisplay) {
        NotificationCompat.Builder b = newBuilder();
        Intent mainActivity = new Intent(this.context, MainActivity.class);
        mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
        mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent requestIntent = new Intent(this.context, PrivateChatRequestActivity.class);
        requestIntent.putExtra("extra_is_incoming", true);
        requestIntent.putExtra("extra_conversation_uri", conversationUri);
        requestIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addNextIntent(mainActivity);
        stackBuilder.addNextIntent(requestIntent);
        b.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        b.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), getPrivateIconResId()));
        NotificationCompat.Builder titled = b.setSmallIcon(R.drawable.ic_private_chat_header).setContentTitle(this.context.getString(R.string.private_chat)).setContentText(this.context.getString(R.string.private_chat_conversation_notification_title, new Object[]{userDisplay}));
        titled.setOngoing(true);
        titled.setPriority(NotificationCompat.PRIORITY_MAX);
        this.notifier.notify(9001, b.build());
    }

    /**
     * With integrate true it starts from newBuilder, which brings preference sound, LED,
     * auto-cancel and the delete intent, and adds content text; with false it starts from a bare
     * builder that has only a title. When both item and its alert are non-null, the alert
     * overrides sound, vibration and lights.
     */
    public final void showPrivateChatMessage(String conversationUri, PrivateChatNotification item, boolean integrate) {
        NotificationCompat.Builder b;
        if (integrate) {
            b = newBuilder();
        } else {
            b = new NotificationCompat.Builder(this.context);
        }
        Intent mainActivity = new Intent(this.context, MainActivity.class);
        mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
        mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent conversationIntent = new Intent(this.context, PrivateConversationActivity.class);
        conversationIntent.putExtra("conversation_uri", conversationUri);
        conversationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addNextIntent(mainActivity);
        stackBuilder.addNextIntent(conversationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pendingIntent);
        b.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), getPrivateIconResId()));
        NotificationCompat.Builder titled = b.setSmallIcon(R.drawable.ic_private_chat_header).setContentTitle(this.context.getString(R.string.private_chat));
        titled.setOngoing(true);
        titled.setPriority(NotificationCompat.PRIORITY_MAX);
        // The action opens the same conversation stack as a tap on the notification.
        titled.addAction(R.drawable.ic_private_chat, this.context.getString(R.string.private_chat_entry_subtitle), pendingIntent);
        if (integrate) {
            b.setContentText(this.context.getString(R.string.private_chat_message_notification_title));
        }
        if (!(item == null || item.alert == null)) {
            NotificationItem.NotificationAlert alert = item.alert;
            // Stays null when the alert turns vibration off; with integrate true this clears the
            // pattern that newBuilder set.
            long[] vibratePattern = null;
            if (alert.shouldVibrate()) {
                vibratePattern = VIBRATE_PATTERN;
            }
            b.setVibrate(vibratePattern);
            if (alert.getSoundUri() != null) {
                b.setSound(Uri.parse(alert.getSoundUri()));
            }
            setLedColor(b, alert.getLightColor());
        }
        this.notifier.notify(9001, b.build());
    }

    /**
     * Cancels the setup notification under id 9002 and saves the flag, but only the first time;
     * once the flag is saved, later calls just log and return.
     */
    public final void clearBbmSetup() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sharedPreferences.getBoolean(NOTIFY_SETUP_BBM_PREF, false)) {
            Logger.debug("clearBBMSetup: nothing to do");
            return;
        }
        Logger.debug("clearBBMSetup: clearing notification and saving flag");
        this.notifier.cancel(9002);
        // apply() writes to disk in the background, but the in-memory value is visible to
        // postBbmSetup at once.
        sharedPreferences.edit().putBoolean(NOTIFY_SETUP_BBM_PREF, true).apply();
    }

    /**
     * Posts the ongoing setup prompt under id 9002 when the stored flag is false and this instance
     * has not posted it yet; otherwise it only logs both values.
     */
    public final void postBbmSetup() {
        PendingIntent activity;
        boolean setupDonePref = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(NOTIFY_SETUP_BBM_PREF, false);
        if (!setupDonePref) {
            if (!this.setupPosted) {
                Logger.debug("BBMNotificationManager.postBBMSetup: will display notification");
                // Set before the notification is built, so a second call on this instance logs
                // instead of posting again, even while the prompt is still showing.
                this.setupPosted = true;
                Context context = this.context;
                Intent mainActivity = new Intent(context, MainActivity.class);
                mainActivity.putExtra("com.norvanor.setup_notification", true);
                mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
                mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that
                // matches this MainActivity intent.
                activity = PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder b = newBuilder().setSmallIcon(getStackedIconResId());
                b.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), getIconResId()));
                NotificationCompat.Builder titled = b.setContentTitle(this.context.getString(R.string.setup_notification_title)).setContentText(this.context.getString(R.string.setup_notification_text));
                titled.setContentIntent(activity);
                titled.setOngoing(true);
                this.notifier.notify(9002, titled.build());
                return;
            }
        }
        Logger.debug("BBMNotificationManager.postBBMSetup: not displaying notification setupDonePref=" + setupDonePref + " mSetupNotificationPosted=" + this.setupPosted);
    }

    /**
     * Only cancels id 9003; no method in this class posts under that id.
     */
    public final void clearSigninNotice() {
        Logger.debug("clearBBMRequiresSignin: clearing notification");
        this.notifier.cancel(9003);
    }

    /**
     * Builds the wearable part of a call notification: the caller's actions in order, then a
     * quick-reply action offering three canned choices or voice input. The reply broadcast carries
     * conversationUri and uses the endcall action for callState 4 and the reject action otherwise;
     * for example, the incoming call in state 1 replies through reject.
     */
    private NotificationCompat.WearableExtender buildWearBuilderExtender(String conversationUri, NotificationCompat.Action[] actions, Context context, int callState) {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        Intent intent = new Intent(context, MediaServiceChangeReceiver.class);
        String action;
        if (callState == 4) {
            action = "com.norvanor.endcall";
        } else {
            action = "com.norvanor.reject";
        }
        intent.setAction(action);
        intent.putExtra("conversationUri", conversationUri);
        // Request code 0 with FLAG_CANCEL_CURRENT, so each build cancels the earlier reply intent
        // that has the same action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String[] quickReplies = new String[]{this.context.getString(R.string.wear_quick_cant_take), this.context.getString(R.string.wear_quick_call_shortly), this.context.getString(R.string.wear_quick_im_on_my_way)};
        RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("remoteInput");
        remoteInputBuilder.setLabel(this.context.getString(R.string.reply_with_voice));
        remoteInputBuilder.setChoices(quickReplies);
        RemoteInput remoteInput = remoteInputBuilder.build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.watch_reply, this.context.getString(R.string.quick_reply), pendingIntent).addRemoteInput(remoteInput).build();
        wearableExtender.setContentIcon(R.drawable.ic_answer);
        wearableExtender.setContentIconGravity(Gravity.START);
        wearableExtender.setHintAvoidBackgroundClipping(true);
        wearableExtender.setContentIconGravity(Gravity.START);
        wearableExtender.setHintAvoidBackgroundClipping(true);
        int length = actions.length;
        for (int actionIndex = 0; actionIndex < length; actionIndex++) {
            wearableExtender.addAction(actions[actionIndex]);
        }
        wearableExtender.addAction(replyAction);
        return wearableExtender;
    }

    /**
     * Builds the service-status notification but does not post it, leaving that to the caller. The
     * text depends first on whether any network is active and only then on the connection state:
     * with no active network, the no-connectivity text is shown even if the snapshot says
     * connected.
     */
    public static Notification createOngoingNotification(Context context, ConnectionSnapshot connectionSnapshot) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(UiUtils.isModernNotificationStyle() ? R.drawable.single_notification : R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getPrivateIconResId()));
        builder.setContentTitle(context.getText(R.string.app_name));
        // "connectivity" is the platform name of the connectivity system service.
        if (((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo() == null) {
            builder.setContentText(context.getText(R.string.bbm_service_no_connectivity));
        } else if (connectionSnapshot.state == ConnectionMode.CONNECTED) {
            builder.setContentText(context.getText(R.string.bbm_service_running));
        } else {
            builder.setContentText(context.getText(R.string.limited_bbm_access_info));
        }
        // setContentIntent keeps only the last value set, so a tap opens MainActivity with the
        // explanation action.
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(context.getApplicationContext(), AppSplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setAction("showOngoingNotificationExplanation");
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.norvanor.hideable", true);
        builder.addExtras(bundle);
        return builder.build();
    }

    /**
     * Cancels the summary, then tells every source it was dismissed; postNotifications is
     * suppressed until that loop finishes.
     */
    public final void clearAll() {
        this.notifier.cancel(2);
        notifyDeleted();
    }

    /**
     * pausing suppresses postNotifications only while the callbacks run; afterwards posting works
     * as before, so the pause does not persist.
     */
    public final void pauseNotifications() {
        this.pausing = true;
        for (NotificationSource source : this.sources) {
            source.onPaused();
        }
        this.pausing = false;
    }

    /**
     * Shared by deleteReceiver and clearAll; removing is set around the loop so that any repost
     * attempted from inside onDismissed is ignored.
     */
    private void notifyDeleted() {
        this.removing = true;
        for (NotificationSource source : this.sources) {
            source.onDismissed();
        }
        this.removing = false;
    }
}
