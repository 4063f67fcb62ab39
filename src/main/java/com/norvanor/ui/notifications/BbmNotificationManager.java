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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.b.ah;
import android.support.v4.b.ap;
import android.support.v4.b.as;
import android.support.v4.b.az;
import android.text.Html;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.call.MediaCallManager;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConnectionMode;
import com.norvanor.nativeservice.ConnectionSnapshot;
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
    protected static final long[] VIBRATE_PATTERN = {};
    private static final String NOTIFY_SETUP_BBM_PREF = "notify_setup_bbm_done";
    public static final String NOTIFICATION_DELETED_INTENT_ACTION = "com.norvanor.notification_deleted";
    private final List<NotificationSource> sources;
    public final Context context;
    public final ap notifier;
    private boolean setupPosted = false;
    private boolean removing = false;
    private boolean pausing = false;
    protected final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            Logger.info("Received broadcast about deleted notification: %s", new Object[]{intent});
            BbmNotificationManager.this.notifyDeleted();
        }
    };

    public interface NotificationSource {
        Collection<NotificationItem> getItems();

        void onDismissed();

        void onPaused();

        void onRead(String str);
    }

    public final class NotificationComparator implements Comparator<NotificationItem> {
        public final int compare(NotificationItem first, NotificationItem second) {
            return first.getTimestamp().compareTo(second.getTimestamp());
        }
    }

    public interface NotificationItem {

        public interface NotificationAlert {
            String getSoundUri();

            int getLightColor();

            boolean shouldVibrate();

            int getPriority();
        }

        PendingIntent getContentIntent();

        Bitmap getAvatar();

        int getFlags();

        int getIconRes();

        NotificationAlert getAlert();

        PendingIntent getExpandedIntent();

        String getSubtitle();

        String getTitle();

        Long getTimestamp();
    }

    public BbmNotificationManager(Context context) {
        this.context = context;
        this.notifier = ap.a(context);
        this.sources = new ArrayList();
        context.registerReceiver(this.deleteReceiver, new IntentFilter(NOTIFICATION_DELETED_INTENT_ACTION));
    }

    public final void addSource(NotificationSource notificationSource) {
        this.sources.add(notificationSource);
    }

    public final ah.d_2 newBuilder() {
        PreferenceStore config = Alaskaki.getSetupConfig();
        Uri uri = Uri.parse(config.getNotificationSoundUri());
        boolean enabled = config.isNotificationVibrateEnabled();
        boolean enabled2 = config.isNotificationHeadsUpEnabled();
        int ledColour = config.getNotificationLedColour();
        ah.d_2 builder = new ah.d_2(this.context).b().a(PendingIntent.getBroadcast(this.context, 0, new Intent("com.norvanor.notification_deleted"), 0));
        builder.j = enabled2 ? 1 : 0;
        builder.x = "msg";
        ah.d_2 builder2 = builder.a(uri);
        if (enabled) {
            builder2.a(VIBRATE_PATTERN);
        }
        setLedColor(builder2, ledColour);
        return builder2;
    }

    private static void setLedColor(ah.d_2 builder, int colour) {
        switch (colour) {
            case 0:
                builder.b(-65536);
                return;
            case 1:
                builder.b(-1);
                return;
            case 2:
                builder.b(-256);
                return;
            case 3:
                builder.b(-16711936);
                return;
            case 4:
                builder.b(-16711681);
                return;
            case 5:
                builder.b(-16776961);
                return;
            case 6:
                builder.b(-8388480);
                return;
            default:
                return;
        }
    }

    public final void dispatchRead(String entryId) {
        for (NotificationSource source : this.sources) {
            source.onRead(entryId);
        }
    }

    public static int getIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.bbm_notifications_v1 : R.drawable.ic_notification_splat;
    }

    public static int getStackedIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.multiple_notifications : R.drawable.ic_notification_splat;
    }

    private static int getPrivateIconResId() {
        return UiUtils.isModernNotificationStyle() ? R.drawable.bbm_notifications_v1 : R.drawable.ic_notification;
    }

    public final void postUnreadSummary() {
        postNotifications(MediaCallManager.getInstance(this.context).isInCall());
    }

    public final void postNotifications(boolean silentMode) {
        if (!this.removing) {
            if (!this.pausing) {
                NotificationItem firstItem;
                TreeSet<NotificationItem> items = new TreeSet(new NotificationComparator());
                for (NotificationSource source : this.sources) {
                    items.addAll(source.getItems());
                }
                if (items.size() == 0) {
                    this.notifier.a(2);
                    return;
                }
                ah.d_2 builder;
                if (items.size() > 1) {
                    builder = newBuilder().a(getStackedIconResId());
                    builder.g = BitmapFactory.decodeResource(this.context.getResources(), getIconResId());
                    builder.a(this.context.getResources().getString(R.string.app_name));
                    ah.g inboxStyle = new ah.g(builder);
                    String tickerText = "";
                    long latestTimestamp = 0;
                    int accumulatedFlags = 0;
                    for (NotificationItem item : items) {
                        // Timed items older than the newest one seen so far are skipped
                        if ((item instanceof StickyNotificationItem) || latestTimestamp <= item.getTimestamp().longValue()) {
                            if (!(item instanceof StickyNotificationItem)) {
                                latestTimestamp = item.getTimestamp().longValue();
                            }
                            tickerText = String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{item.getTitle(), item.getSubtitle()});
                            inboxStyle.a(Html.fromHtml(StringUtils.prepareForHtml(String.format(this.context.getString(R.string.stacked_notification_format), new Object[]{item.getTitle(), item.getSubtitle()}))));
                            if (item.getAlert() != null) {
                                NotificationItem.NotificationAlert alert = item.getAlert();
                                boolean vibrate = alert.shouldVibrate();
                                builder.a(vibrate ? VIBRATE_PATTERN : new long[0]);
                                if (!(alert.getSoundUri() == null)) {
                                    builder.a(Uri.parse(alert.getSoundUri()));
                                }
                                builder.j = alert.getPriority();
                                setLedColor(builder, alert.getLightColor());
                            }
                            accumulatedFlags = item.getFlags() | accumulatedFlags;
                        }
                    }
                    PendingIntent sectionIntent;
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
                    builder.d = sectionIntent;
                    builder.c(tickerText);
                    if (UiUtils.isModernNotificationStyle()) {
                        if (((NotificationItem) items.last()) != null) {
                            builder.b(String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{((NotificationItem) items.last()).getTitle(), ((NotificationItem) items.last()).getSubtitle()}));
                        }
                        builder.A = 0;
                    }
                    if (silentMode) {
                        builder.a((long[]) null);
                        builder.a(Uri.EMPTY);
                    }
                    this.notifier.a(2, builder.d());
                } else {
                    firstItem = (NotificationItem) items.first();
                    if (firstItem == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(firstItem.getTitle())) {
                        return;
                    }
                    String tickerText = String.format(this.context.getString(R.string.notification_message_ticker_format), new Object[]{firstItem.getTitle(), firstItem.getSubtitle()});
                    Bitmap img = firstItem.getAvatar();
                    PendingIntent intent = firstItem.getContentIntent();
                    ah.d_2 builder2 = newBuilder().a(firstItem.getIconRes() == -1 ? getStackedIconResId() : firstItem.getIconRes());
                    if (img == null) {
                        img = BitmapFactory.decodeResource(this.context.getResources(), getIconResId());
                    }
                    builder2.g = img;
                    builder2.a(firstItem.getTitle()).b(firstItem.getSubtitle()).c(tickerText);
                    builder2.d = intent;
                    if (UiUtils.supportsWearableExtensions()) {
                        try {
                            intent = firstItem.getExpandedIntent();
                        } catch (UnsupportedOperationException e) {
                            Logger.error(e.getMessage(), e);
                        }
                    }
                    int flags = firstItem.getFlags();
                    switch (flags) {
                        case 2:
                            if (firstItem instanceof InviteNotificationItem) {
                                ah.s wearableExtender = new ah.s();
                                PendingIntent acceptIntent = ((InviteNotificationItem) firstItem).getActionIntent("intent_accept_action");
                                PendingIntent pendingIntent = ((InviteNotificationItem) firstItem).getActionIntent("intent_ignore_action");
                                wearableExtender.a(new ah.a_2.a_3(R.drawable.watch_accept, this.context.getString(R.string.received_pending_invite_accept), acceptIntent).a()).a(new ah.a_2.a_3(R.drawable.watch_ignore, this.context.getString(R.string.received_pending_invite_ignore), pendingIntent).a());
                                builder2.a(wearableExtender);
                            }
                            break;
                        case 4:
                        case 8:
                            ah.s wearableExtender2 = new ah.s();
                            as.a_2 remoteInputBuilder = new as.a_2("remoteInput");
                            remoteInputBuilder.a = this.context.getString(R.string.reply);
                            remoteInputBuilder.b = new String[]{this.context.getString(R.string.wear_quick_response_understood), "", this.context.getString(R.string.wear_quick_response_confirmation), this.context.getString(R.string.wear_quick_response_disagree), this.context.getString(R.string.wear_quick_response_haha), this.context.getString(R.string.wear_quick_response_talk_later), this.context.getString(R.string.wear_quick_response_on_my_way), this.context.getString(R.string.wear_quick_response_see_you_soon), this.context.getString(R.string.wear_quick_response_lol), "", this.context.getString(R.string.wear_quick_response_appreciation)};
                            as remoteInput = remoteInputBuilder.a();
                            wearableExtender2.a(new ah.a_2.a_3(R.drawable.watch_reply, this.context.getString(R.string.reply), intent).a(remoteInput).a());
                            builder2.a(wearableExtender2);
                            break;
                    }
                    if (firstItem.getAlert() != null) {
                        long[] vibratePattern;
                        NotificationItem.NotificationAlert alert2 = firstItem.getAlert();
                        if (alert2.shouldVibrate()) {
                            vibratePattern = VIBRATE_PATTERN;
                        } else {
                            vibratePattern = new long[0];
                        }
                        builder2.a(vibratePattern);
                        builder2.j = alert2.getPriority();
                        if (alert2.getSoundUri() != null) {
                            builder2.a(Uri.parse(alert2.getSoundUri()));
                        }
                        setLedColor(builder2, alert2.getLightColor());
                    }
                    if (silentMode) {
                        builder2.a((long[]) null);
                        builder2.a(Uri.EMPTY);
                    }
                    if (UiUtils.isModernNotificationStyle()) {
                        builder2.A = 0;
                    }
                    this.notifier.a(2, builder2.d());
                }
                WidgetMonitor.setSplatEnabled(true);
            }
        }
    }

    private ah.d_2 createVoiceBuilder(UserProfile userProfile, boolean equal) {
        ah.d_2 b = new ah.d_2(this.context);
        PendingIntent pendingIntent;
        if (equal) {
            pendingIntent = null;
        } else {
            pendingIntent = NotificationIntents.getCallIntent(this.context, userProfile.uri);
        }
        b.d = pendingIntent;
        b.g = ImageUtil.getBitmapFromDrawable(((DrawableHolder) Alaskaki.getDataModel().getAvatar(userProfile.uri, userProfile.avatarHash).get()).drawable);
        ah.d_2 named = b.a(R.drawable.bbm_voice_notification).a(ConversationText.rawName(userProfile));
        named.j = 0;
        named.b(this.context.getString(R.string.bbm_voice_ongoing_call));
        return b;
    }

    public final void showCallNotification(String conversationUri, UserProfile userProfile, boolean muted, int callState, boolean protectedCall) {
        Intent intent = new Intent(this.context, MediaServiceChangeReceiver.class);
        switch (callState) {
            case 1:
                if (Alaskaki.getInstance().isWearAppInstalled) {
                    clearAll();
                    intent.setAction("com.norvanor.reject");
                    PendingIntent rejectBroadcast = PendingIntent.getBroadcast(this.context, 2, intent, 268435456);
                    Intent accept = new Intent(this.context, MediaServiceChangeReceiver.class);
                    accept.setAction("com.norvanor.accept");
                    PendingIntent acceptBroadcast = PendingIntent.getBroadcast(this.context, 2, accept, 268435456);
                    ah.a_2[] callActions = {new ah.a_2(R.drawable.bbm_voice_notification_end_call, this.context.getString(R.string.end_call), rejectBroadcast),
                            new ah.a_2(R.drawable.ic_answer, this.context.getString(R.string.incoming_call_accept), acceptBroadcast)};
                    ah.d_2 voiceBuilder = createVoiceBuilder(userProfile, true);
                    ah.d_2 incomingBuilder = voiceBuilder.a(this.context.getString(R.string.incoming_call_type_voice)).b(ConversationText.rawName(userProfile)).a(VIBRATE_PATTERN);
                    incomingBuilder.a(2, false);
                    incomingBuilder.a();
                    ah.s wearBuilderExtender = buildWearBuilderExtender(conversationUri, callActions, this.context, callState);
                    wearBuilderExtender.b = R.drawable.ic_answer;
                    voiceBuilder.a(wearBuilderExtender);
                    this.notifier.a(2, voiceBuilder.d());
                }
                break;
            case 2:
            case 3:
            case 4: {
                intent.setAction("com.norvanor.endcall");
                PendingIntent endCallBroadcast = PendingIntent.getBroadcast(this.context, 9000, intent, 268435456);
                Intent muteIntent = new Intent(this.context, MediaServiceChangeReceiver.class);
                muteIntent.setAction("com.norvanor.mutetoggle");
                PendingIntent mutePendingIntent = PendingIntent.getBroadcast(this.context, 9000, muteIntent, 268435456);
                if (callState == 4 && Alaskaki.getInstance().isWearAppInstalled) {
                    ah.d_2 wearBuilder = createVoiceBuilder(userProfile, false);
                    wearBuilder.a(2, false);
                    ah.d_2 supportBuilder = wearBuilder.b(this.context.getString(R.string.wearable_support)).a(MediaCallManager.getInstance(this.context).callStartTime);
                    supportBuilder.l = true;
                    supportBuilder.a(VIBRATE_PATTERN).b(this.context.getString(R.string.wearable_support));
                    ah.s wearBuilderExtender = buildWearBuilderExtender(conversationUri, new ah.a_2[]{}, this.context, callState);
                    wearBuilderExtender.b = R.drawable.ic_answer;
                    wearBuilder.a(wearBuilderExtender);
                    this.notifier.a(2, wearBuilder.d());
                }
                String string3 = this.context.getString(R.string.bbm_voice_ongoing_call);
                if (callState == 2) {
                    string3 = this.context.getString(R.string.voicecall_status_calling);
                } else if (callState == 3) {
                    string3 = this.context.getString(R.string.voicecall_status_connecting);
                } else if (protectedCall) {
                    string3 = this.context.getString(R.string.bbm_voice_ongoing_protected_call);
                }
                ah.d_2 ongoingBuilder = createVoiceBuilder(userProfile, false);
                ongoingBuilder.a(2, true);
                ongoingBuilder.b(string3);
                if (muted) {
                    ongoingBuilder.a(R.drawable.bbm_voice_notification_unmute, this.context.getString(R.string.unmute), mutePendingIntent);
                } else {
                    ongoingBuilder.a(R.drawable.bbm_voice_notification_mute, this.context.getString(R.string.mute), mutePendingIntent);
                }
                ongoingBuilder.a(R.drawable.bbm_voice_notification_end_call, this.context.getString(R.string.end_call), endCallBroadcast);
                this.notifier.a(9000, ongoingBuilder.d());
                break;
            }
            default:
                break;
        }
    }

    public final void showPrivateChatRequest(String conversationUri, String userDisplay) {
        ah.d_2 b = newBuilder();
        Intent mainActivity = new Intent(this.context, MainActivity.class);
        mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
        mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        mainActivity.setFlags(67108864);
        Intent pendingIntent = new Intent(this.context, PrivateChatRequestActivity.class);
        pendingIntent.putExtra("extra_is_incoming", true);
        pendingIntent.putExtra("extra_conversation_uri", conversationUri);
        pendingIntent.setFlags(67108864);
        az stackBuilder = az.a(this.context);
        stackBuilder.a(mainActivity);
        stackBuilder.a(pendingIntent);
        b.d = stackBuilder.a();
        b.g = BitmapFactory.decodeResource(this.context.getResources(), getPrivateIconResId());
        ah.d_2 titled = b.a(R.drawable.ic_private_chat_header).a(this.context.getString(R.string.private_chat)).b(this.context.getString(R.string.private_chat_conversation_notification_title, new Object[]{userDisplay}));
        titled.a(2, true);
        titled.j = 2;
        this.notifier.a(9001, b.d());
    }

    public final void showPrivateChatMessage(String conversationUri, PrivateChatNotification item, boolean integrate) {
        ah.d_2 b;
        if (integrate) {
            b = newBuilder();
        } else {
            b = new ah.d_2(this.context);
        }
        Intent mainActivity = new Intent(this.context, MainActivity.class);
        mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
        mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        mainActivity.setFlags(67108864);
        Intent pendingIntent = new Intent(this.context, PrivateConversationActivity.class);
        pendingIntent.putExtra("conversation_uri", conversationUri);
        pendingIntent.setFlags(67108864);
        az stackBuilder = az.a(this.context);
        stackBuilder.a(mainActivity);
        stackBuilder.a(pendingIntent);
        PendingIntent pendingIntent2 = stackBuilder.a();
        b.d = pendingIntent2;
        b.g = BitmapFactory.decodeResource(this.context.getResources(), getPrivateIconResId());
        ah.d_2 titled = b.a(R.drawable.ic_private_chat_header).a(this.context.getString(R.string.private_chat));
        titled.a(2, true);
        titled.j = 2;
        titled.a(R.drawable.ic_private_chat, this.context.getString(R.string.private_chat_entry_subtitle), pendingIntent2);
        if (integrate) {
            b.b(this.context.getString(R.string.private_chat_message_notification_title));
        }
        if (!(item == null || item.alert == null)) {
            NotificationItem.NotificationAlert alert = item.alert;
            long[] vibratePattern = null;
            if (alert.shouldVibrate()) {
                vibratePattern = VIBRATE_PATTERN;
            }
            b.a(vibratePattern);
            if (alert.getSoundUri() != null) {
                b.a(Uri.parse(alert.getSoundUri()));
            }
            setLedColor(b, alert.getLightColor());
        }
        this.notifier.a(9001, b.d());
    }

    public final void clearBbmSetup() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sharedPreferences.getBoolean(NOTIFY_SETUP_BBM_PREF, false)) {
            Logger.debug("clearBBMSetup: nothing to do");
            return;
        }
        Logger.debug("clearBBMSetup: clearing notification and saving flag");
        this.notifier.a(9002);
        sharedPreferences.edit().putBoolean(NOTIFY_SETUP_BBM_PREF, true).apply();
    }

    public final void postBbmSetup() {
        PendingIntent activity;
        boolean setupDonePref = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(NOTIFY_SETUP_BBM_PREF, false);
        if (!setupDonePref) {
            if (!this.setupPosted) {
                Logger.debug("BBMNotificationManager.postBBMSetup: will display notification");
                this.setupPosted = true;
                Context context = this.context;
                Intent mainActivity = new Intent(context, MainActivity.class);
                mainActivity.putExtra("com.norvanor.setup_notification", true);
                mainActivity.putExtra("active_section", R.id.slide_menu_item_main_chats);
                mainActivity.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
                mainActivity.setFlags(67108864);
                activity = PendingIntent.getActivity(context, 0, mainActivity, 268435456);
                ah.d_2 b = newBuilder().a(getStackedIconResId());
                b.g = BitmapFactory.decodeResource(this.context.getResources(), getIconResId());
                ah.d_2 titled = b.a(this.context.getString(R.string.setup_notification_title)).b(this.context.getString(R.string.setup_notification_text));
                titled.d = activity;
                titled.a(2, true);
                this.notifier.a(9002, titled.d());
                return;
            }
        }
        Logger.debug("BBMNotificationManager.postBBMSetup: not displaying notification setupDonePref=" + setupDonePref + " mSetupNotificationPosted=" + this.setupPosted);
    }

    public final void clearSigninNotice() {
        Logger.debug("clearBBMRequiresSignin: clearing notification");
        this.notifier.a(9003);
    }

    private ah.s buildWearBuilderExtender(String conversationUri, ah.a_2[] actions, Context context, int callState) {
        ah.s sVar = new ah.s();
        Intent intent = new Intent(context, MediaServiceChangeReceiver.class);
        String action;
        if (callState == 4) {
            action = "com.norvanor.endcall";
        } else {
            action = "com.norvanor.reject";
        }
        intent.setAction(action);
        intent.putExtra("conversationUri", conversationUri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 268435456);
        String[] strArr = new String[]{this.context.getString(R.string.wear_quick_cant_take), this.context.getString(R.string.wear_quick_call_shortly), this.context.getString(R.string.wear_quick_im_on_my_way)};
        as.a_2 remoteInputBuilder = new as.a_2("remoteInput");
        remoteInputBuilder.a = this.context.getString(R.string.reply_with_voice);
        remoteInputBuilder.b = strArr;
        as remoteInput = remoteInputBuilder.a();
        ah.a_2 replyAction = new ah.a_2.a_3(R.drawable.watch_reply, this.context.getString(R.string.quick_reply), pendingIntent).a(remoteInput).a();
        sVar.b = R.drawable.ic_answer;
        sVar.c = 8388611;
        sVar.d = 16;
        sVar.c = 8388611;
        sVar.d = 16;
        int length = actions.length;
        for (int i2 = 0; i2 < length; i2++) {
            sVar.a(actions[i2]);
        }
        sVar.a(replyAction);
        return sVar;
    }

    public static Notification createOngoingNotification(Context context, ConnectionSnapshot connectionSnapshot) {
        ah.d_2 builder = new ah.d_2(context).a(UiUtils.isModernNotificationStyle() ? R.drawable.single_notification : R.drawable.ic_notification);
        builder.g = BitmapFactory.decodeResource(context.getResources(), getPrivateIconResId());
        builder.a(context.getText(R.string.app_name));
        if (((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo() == null) {
            builder.b(context.getText(R.string.bbm_service_no_connectivity));
        } else if (connectionSnapshot.state == ConnectionMode.CONNECTED) {
            builder.b(context.getText(R.string.bbm_service_running));
        } else {
            builder.b(context.getText(R.string.limited_bbm_access_info));
        }
        builder.d = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(context.getApplicationContext(), AppSplashActivity.class), 134217728);
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setAction("showOngoingNotificationExplanation");
        builder.d = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 134217728);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.norvanor.hideable", true);
        if (builder.y == null) {
            builder.y = new Bundle(bundle);
        } else {
            builder.y.putAll(bundle);
        }
        return builder.d();
    }

    public final void clearAll() {
        this.notifier.a(2);
        notifyDeleted();
    }

    public final void pauseNotifications() {
        this.pausing = true;
        for (NotificationSource source : this.sources) {
            source.onPaused();
        }
        this.pausing = false;
    }

    private void notifyDeleted() {
        this.removing = true;
        for (NotificationSource source : this.sources) {
            source.onDismissed();
        }
        this.removing = false;
    }
}
