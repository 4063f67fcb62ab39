/*
 * Keeps in-memory usage counters and screen timers and reports them to Mixpanel, mostly as one
 * aggregated "Daily Event". The constructor restores the counters from the default
 * SharedPreferences and a Java-serialized private file, and backupCounters writes them back.
 * sendDailyEvent waits on the data model until the stat entries and the ads setting are known,
 * then flushDailyEvent builds the event JSON, sends it with the queued pending events, zeroes the
 * counters and saves the cleared state. Subscription purchase steps collect in one shared
 * SubscriptionPurchaseData until trackSubscriptionFlush sends it and drops it. The activity and
 * fragment timers each have a single slot, so each start has to be matched by a stop with the same
 * property.
 */
package com.norvanor.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garrobex.ids.IDS;
import com.norvanor.Alaskaki;
import com.norvanor.SetupState;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.Message;
import com.norvanor.chat.StatEntry;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.ApiClient;
import com.norvanor.monitor.MonitorFlags;
import com.norvanor.gcm.GcmTokens;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All the counters are plain mutable fields, and many are public so other classes increment them
 * directly. flushDailyEvent is where they are read out and zeroed together. backupCounters
 * persists a subset of them, and the constructor restores that same subset under matching
 * preference keys.
 */
public class EventTracker {
    /**
     * The Mixpanel client comes from MixpanelAPI.getInstance with TOKEN and is created last in the
     * constructor. Every track and flush call in this class goes through it, and identify sets its
     * distinct id.
     */
    public final MixpanelAPI tracker;
    /**
     * incrementPreference and incrementPreferenceDelayed post their preference updates to this
     * executor. Its runnables therefore run on the executor's thread, not on the caller's thread.
     */
    private final TaskExecutor backgroundExecutor = HandlerExecutor.createMainThreadExecutor();
    /**
     * Project token handed to MixpanelAPI.getInstance, which selects the project the events are
     * sent to.
     */
    private static final String TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";

    // Track time at each of the tabs
    private int timeInChats = 0;
    /**
     * These tab and group-screen totals are seconds. addTimeToProperty adds to them when a
     * matching activity or fragment timer stops. The constructor restores them, backupCounters
     * saves them, and the daily event sends them and then sets them back to 0.
     */
    private int timeInContacts = 0;
    private int timeInGroupsTab = 0;
    private int timeInRecentUpdatesTab = 0;
    private int timeInGroupLobby = 0;
    private int timeInGroupDiscussion = 0;
    private int timeInGroupPhoto = 0;
    private int timeInGroupEvents = 0;
    private int timeInGroupLists = 0;

    // track new 1:1 chats started each day
    private int startChatOneOnOne = 0;
    // track size of new multi person chats started each day
    private final HashMap<String,Integer> multiChatParticipants = new HashMap<>();
    // track new group chats started each day
    public int startGroupChats = 0;
    // track File Transfers sent each day
    public int fileTransfersSent = 0;
    /**
     * The file transfer fields are written from outside this class and sent as they stand. The
     * average is not computed here. None of them is persisted by backupCounters, so they last only
     * as long as the process, or until the next daily event zeroes them.
     */
    public long fileTransfersSentTotalSize = 0;
    public long fileTransfersSentAverageSize = 0;
    // Track D to R time
    public long dToRAverageTime = 0;
    /**
     * These three fields are sent as set by callers; nothing here divides the sum by the count.
     * Like the file transfer fields, they are not backed up to preferences.
     */
    public long dToRSumTime = 0;
    public int dToRCount = 0;
    /**
     * This field is public and incremented by callers. It is sent and reset with the daily event
     * but is not backed up, so a process restart loses it.
     */
    public int inAppSearchLaunches = 0;
    // Briroto
    public int brirotoSentCount = 0;
    public long brirotoSentDurationSum = 0; // in minutes
    /**
     * The Briroto average is sent exactly as stored. This class never divides the duration sum by
     * brirotoSentCount to produce it.
     */
    public long brirotoSentDurationAvg = 0;
    public int timeInBrirotoViewer = 0;

    // Setup Tracking
    int timeInSplash;
    /**
     * The setup screen timers are filled by the setup cases of addTimeToProperty. They are
     * package-private, so other classes in this package can read them. The daily event does not
     * send them and flushDailyEvent does not reset them.
     */
    int timeInLogin;
    int timeInSettingUpBbm;
    int timeInFindFriendsLoading;
    int timeInDeviceSwitchLoading;
    int timeInDeviceSwitch;
    int timeInAddFriends;
    int timeInInviteFriends;
    int timeInSetupError;
    /**
     * recordSplashTime increments splashCount and overwrites splashTime on each call, so the pair
     * holds the number of calls and the most recent value.
     */
    int splashCount;
    /**
     * Nothing in this class assigns totalSetupTime or totalLoadingTime; they are public for other
     * code to set.
     */
    public int totalSetupTime;
    public int totalLoadingTime;
    /**
     * startGroupChat increments startGroupChatCount. The add-friends and invite-friends counts are
     * public and are not touched here.
     */
    public int addFriendsCount;
    public int startGroupChatCount;
    public int inviteFriendsCount;
    /**
     * incrementSentAddFriends and incrementSentInviteFriends increment these two counts. Neither
     * is persisted or reset by this class.
     */
    int sentAddFriendsCount;
    int sentInviteFriendsCount;
    // Setup errors shown (each new one counted once) and the last of them
    public int setupErrorCount;
    /**
     * Holds the last setup error as a SetupState value. It is public and is not assigned anywhere
     * in this class.
     */
    public SetupState lastSetupError;
    // BBID errors and the last error code
    int numberOfBbidErrors;
    int lastBbidError;
    // Choices on the device switch screens
    int deviceSwitchCancelCount;
    /**
     * trackDeviceSwitchRightClick and trackDeviceSwitchAccepted both add to the continue count.
     * The left click and declined methods both add to deviceSwitchCancelCount, so each count mixes
     * the two entry points.
     */
    int deviceSwitchContinueCount;
    /**
     * Overwritten by every recordSplashTime call, so it holds only the most recent value, not a
     * sum.
     */
    int splashTime;
    /**
     * This field is public. This class reads nothing from it and writes nothing to it.
     */
    public SetupState setupState;

    /**
     * Start time in whole seconds of SystemClock.uptimeMillis. The value 0 means the app timer is
     * not running, and stopAppTimer and syncFeedTimers check for it.
     */
    private long appStartTime;
    /**
     * Start in uptime seconds of the current activity interval; 0 means none is running.
     * stopActivityTimer returns early while it is 0.
     */
    private long activityStartTime;
    /**
     * Fragment timer start in uptime seconds, with 0 meaning idle. It is independent of the
     * activity timer, so both can run at once.
     */
    private long fragmentStartTime;
    /**
     * Remembers which property the running activity timer belongs to. stopActivityTimer uses it
     * only for a mismatch warning, and syncFeedTimers uses it to restart the same timer.
     */
    private EventProperty activityTimerProperty;
    /**
     * The fragment counterpart of activityTimerProperty, cleared to null by stopFragmentTimer.
     */
    private EventProperty fragmentTimerProperty;

    // Daily snapshot counters read from preferences
    private int contactCount;
    /**
     * These snapshot counts are not restored in the constructor. flushDailyEvent reloads them from
     * preferences just before sending and zeroes the fields afterwards; the preference values
     * themselves are not changed here.
     */
    private int outerCircleContactCount;
    private int activeChatCount;
    private int activeGroupChatCount;
    private int groupCount;
    private int newUpdateCount;
    private int newGroupUpdateCount;
    private int newInviteCount;
    private int newGroupInviteCount;

    // Banner Tracker
    private int bannerNoConnectionCount;
    /**
     * The banner, connection and start counts are also loaded from preferences only at flush time.
     * Other code is expected to bump the keys, for example through incrementPreference.
     */
    private int bannerLimitedConnectionCount;
    private int bannerConnectedCount;

    /**
     * Counts of server connection starts and stops, read from preference keys during
     * flushDailyEvent and sent under the raw connection properties.
     */
    private int platformConnectedCount;
    private int platformDisconnectedCount;

    /**
     * Connection type counts per network kind, filled from preferences at flush time like the
     * counters above.
     */
    private int connectionWifiCount;
    private int connectionMobileCount;
    private int connectionOtherCount;

    // Start Service Tracker
    private int serviceStartCount;

    /**
     * The number of app starts is loaded from "mixpanel_number_of_app_starts" at flush time. It is
     * never incremented in memory.
     */
    private int appStartCount;

    // Arrays of pending events
    private Set<String> pendingEvents = new HashSet<>();
    /**
     * The subscription transaction in progress. getSubscriptionData creates it lazily, the record
     * and track methods fill it, and trackSubscriptionFlush sends it and sets it back to null so
     * the next purchase starts empty.
     */
    private SubscriptionPurchaseData subscriptionData = null;

    // Unusual errors counting <ErrorName, ErrorCount>
    private Map<String, Integer> unusualErrors = new HashMap<>();

    /**
     * Stays null until identify runs. While it is null, flushDailyEvent returns at once, so
     * nothing is sent and the counters keep growing.
     */
    public String distinctId = null;

    // Feeds tracker
    public int chatListVisitsPerDay = 0;
    /**
     * Running sum of chat list sizes across visits. The daily event divides it by
     * chatListVisitsPerDay using integer division: 3 visits totaling 46 chats report 15.
     */
    public int chatListTotalPerDay = 0;

    /**
     * Public counter of feed visits, sent and zeroed with the daily event and persisted by
     * backupCounters.
     */
    public int feedsVisitsPerDay = 0;

    /**
     * Wall-clock start in seconds since the epoch, cast to int; 0 means the on-screen timer is
     * idle. startFeedsOnScreenTimer refuses to restart while it is nonzero.
     */
    private int feedsOnScreenStart = 0;
    /**
     * Sum, count, maximum and minimum of finished on-screen intervals in seconds. The daily event
     * derives the average as total divided by count.
     */
    private int feedsOnScreenTotalSeconds = 0;
    private int feedsOnScreenCount = 0;
    private int feedsOnScreenMaxSeconds = 0;
    /**
     * Integer.MAX_VALUE marks "no interval yet". The daily event sends 0 in that case instead of
     * the sentinel.
     */
    private int feedsOnScreenMinSeconds = Integer.MAX_VALUE;

    /**
     * Wall-clock start in seconds for the away timer, with 0 meaning idle, handled the same way as
     * feedsOnScreenStart.
     */
    private int feedsAwayStart = 0;
    private int feedsAwayTotalSeconds = 0;
    private int feedsAwayCount = 0;
    private int feedsAwayMaxSeconds = 0;
    /**
     * Same MAX_VALUE sentinel as the on-screen minimum; it is restored as the default when the
     * preference key is absent.
     */
    private int feedsAwayMinSeconds = Integer.MAX_VALUE;

    /**
     * Public counter, persisted under "mixpanel_feeds_featured_channel_join" and zeroed after each
     * daily event.
     */
    public int featuredChannelJoinCount = 0;

    // Only the first missed ad within the interval is counted
    public boolean adFacebookNotAvailableCheck = true;

    // Identifies the user with Mixpanel once tracking is allowed
    public final ObservableMonitor identifyUserMonitor = new ObservableMonitor((byte) 0) {
        // Each step in evaluate must pass before the user is identified: the background state must
        // be true, the data model must not be loading, and the login state must be complete. The
        // id passed on is IDS.hashEcoId of the ecoId.
        @Override
        protected final void evaluate() throws ObservableException {
            // The connection state is fetched before the checks. Its isComplete result decides
            // whether identify runs.
            final ServiceLayer.BbidCredentials loginState = Alaskaki.getConnectionState();
            if (Alaskaki.getInstance().backgroundState.get().booleanValue()) {
                if (!Alaskaki.getDataModel().isLoading()) {
                    // The monitor flag is initialized once the data model has loaded, whether or
                    // not login is complete yet.
                    MonitorFlags.MonitorType.EVENT_TRACKER_MIXPANEL_USER_SETTING.initialize();
                    if (loginState.isComplete()) {
                        // identify sets distinctId, which is the gate that lets flushDailyEvent
                        // send anything.
                        identify(IDS.hashEcoId(loginState.ecoId));
                    }
                }
            }
        }
    };

    // Counts the results of message recall requests
    public final ConsumerListener recallResultListener = new ConsumerListener() {
        // Handles only messages of type "messageRecallResult" and ignores all other types.
        @Override
        public final void onMessage(final com.norvanor.nativeservice.ServiceLayerMessage message) {
            if ("messageRecallResult".equals(message.type)) {
                try {
                    // A missing or non-string "recallStatus" raises JSONException. That exception
                    // is logged and neither counter changes.
                    final Message.RecallStatus status = Message.RecallStatus.fromString(message.payload.getString("recallStatus"));
                    // Recalled adds to the success count and Failed adds to the failure count.
                    // Every other status is counted nowhere.
                    switch (status) {
                        case Recalled:
                            recallSuccessCount++;
                            break;
                        case Failed:
                            recallFailureCount++;
                            break;
                        default:
                            break;
                    }
                } catch (final JSONException e) {
                    Logger.error(e);
                }
            }
        }

        // Closing the service channel needs no cleanup, because the listener holds no resources.
        @Override
        public final void onClosed() {
        }
    };

    // Tracking of Message Recall
    private int recallSuccessCount;
    private int recallFailureCount;
    /**
     * recordMessageRecall increments the attempt count. It is the divisor for the average recall
     * age in the daily event; successes and failures come from recallResultListener instead.
     */
    private int recallAttemptCount;
    private long recallTotalAge;    // in seconds
    /**
     * A minimum of 0 doubles as "no attempt yet": recordMessageRecall replaces a 0 minimum with
     * the next age outright. Ages 0 then 40 therefore leave 40 as the minimum.
     */
    private long recallMinAge;      // in seconds
    /**
     * Largest recall age in seconds seen since the last daily event. It is persisted as a long.
     */
    private long recallMaxAge;      // in seconds

    // Timed Messages and Picture
    public int timedMessageTotal;
    /**
     * The timed message and picture counters are public and filled by callers. Each is restored,
     * backed up and reset under a key ending in the duration it counts.
     */
    public int timedMessageOneSecond;
    public int timedMessageThreeSecond;
    public int timedMessageFiveSecond;
    public int timedMessageTenSecond;
    public int timedMessageTwentyFiveSecond;
    public int timedMessageSixtySecond;
    public int timedPictureTotal;
    public int timedPictureOneSecond;
    public int timedPictureThreeSecond;
    public int timedPictureFiveSecond;
    public int timedPictureTenSecond;
    public int timedPictureTwentyFiveSecond;
    public int timedPictureSixtySecond;

    // store/stickers
    private int storeViewsFromStickerPicker;
    /**
     * Each store-view source count is incremented by incrementStoreView. Their sum is sent as the
     * Total store-view property.
     */
    private int storeViewsFromTab;
    private int storeViewsFromViewProfile;
    private int storeViewsFromIntentFilter;
    /**
     * The Discover view counters are public, persisted, and sent on their own; they are not part
     * of the store-view Total.
     */
    public int stickersViewFromDiscover;
    public int subscriptionsViewFromDiscover;
    public int topPicksViewFromDiscover;
    /**
     * incrementStickerDetailsView increments this count. It is sent as "Total Number of Sticker
     * Details View".
     */
    private int stickerDetailsCount;

    // Ads
    private int adOpportunitiesFilled;
    /**
     * Counts only the first empty ad result after at least ten minutes since the stored
     * last-missed time, while adFacebookNotAvailableCheck is true. adOpportunitiesAllMissed counts
     * every empty result.
     */
    private int adOpportunitiesFirstMissed;
    private int adOpportunitiesAllMissed;
    /**
     * Public counter of ad video errors. It is sent only when ads are enabled, but it is zeroed
     * after every daily event either way.
     */
    public int adVideoErrors;
    /**
     * Persisted as a boolean and sent as 1 or 0 when ads are enabled.
     */
    public boolean adFacebookNotAvailable;

    // Wearables
    private int wearableConnectedCount;

    // Smart Replies
    public int quickReplies;
    /**
     * The quick-reply counters are public. They are sent only when greater than 0.
     */
    public int quickRepliesInGroup;

    // Out of Memory Tracking
    private int outOfMemoryCount;
    /**
     * incrementOutOfMemoryAds raises this count and also the overall outOfMemoryCount. One ads
     * out-of-memory event therefore shows as 1 in both.
     */
    private int outOfMemoryAdsCount;

    // Video Message Sent Tracking
    private int videosSentCount;
    /**
     * Only recordVideoSent adds here, and only for a positive duration, so the count and the
     * duration sum stay paired.
     */
    private int videoDurationSeconds;   // Sum of video duration in seconds

    // Feed Post Picture Post Tracking
    public int feedPicturePostCount;

    // GCM
    private int gcmReceivedCount;
    /**
     * The GCM counts are loaded from preferences at flush time and are never incremented in
     * memory.
     */
    private int gcmReceivedWhileRunningCount;
    private int messagesReceivedAfterGcmCount;
    private int messagesReceivedWithoutGcmCount;

    /**
     * Created with the application at the end of the constructor. It is public for other classes
     * to use.
     */
    public ActivityLifecycleTracker userTimer;
    /**
     * Created right after userTimer from the same application object.
     */
    public SetupDurationTracker storeTimer;

    /**
     * Restores the persisted counters first, then the unusual-error map, and only then creates the
     * Mixpanel client and the two helper trackers. Any key missing from preferences falls back to
     * 0, false or Integer.MAX_VALUE.
     */
    public EventTracker(Alaskaki alaskaki) {
        // The same default SharedPreferences file is used by backupCounters, getTimeInApp and
        // flushDailyEvent. Their keys must match exactly.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(alaskaki);
        timeInChats = preferences.getInt("mixpanel_time_in_chats", 0);
        timeInContacts = preferences.getInt("mixpanel_time_in_contacts", 0);
        timeInGroupDiscussion = preferences.getInt("mixpanel_time_in_group_discussion", 0);
        timeInGroupEvents = preferences.getInt("mixpanel_time_in_group_events", 0);
        timeInGroupLists = preferences.getInt("mixpanel_time_in_group_lists", 0);
        timeInGroupLobby = preferences.getInt("mixpanel_time_in_group_lobby", 0);
        timeInGroupPhoto = preferences.getInt("mixpanel_time_in_group_photo", 0);
        timeInGroupsTab = preferences.getInt("mixpanel_time_in_groups_tab", 0);
        timeInRecentUpdatesTab = preferences.getInt("mixpanel_time_in_recent_updates_tab", 0);

        // Recall Message
        recallSuccessCount = preferences.getInt("mixpanel_number_of_recall_message_successes", 0);
        // The recall counters survive process restarts through these keys. flushDailyEvent zeroes
        // them in memory, and the backup at its end writes those zeros.
        recallFailureCount = preferences.getInt("mixpanel_number_of_recall_message_failures", 0);
        recallAttemptCount = preferences.getInt("mixpanel_number_of_recall_message_attempts", 0);
        recallTotalAge = preferences.getLong("mixpanel_recall_message_total_age", 0L);
        recallMinAge = preferences.getLong("mixpanel_recall_message_min_age", 0L);
        recallMaxAge = preferences.getLong("mixpanel_recall_message_max_age", 0L);

        // Timed File Transfer and Messages
        timedMessageTotal = preferences.getInt("mixpanel_timed_message_total", 0);
        timedMessageOneSecond = preferences.getInt("mixpanel_timed_message_one_second", 0);
        timedMessageThreeSecond = preferences.getInt("mixpanel_timed_message_three_second", 0);
        timedMessageFiveSecond = preferences.getInt("mixpanel_timed_message_five_second", 0);
        timedMessageTenSecond = preferences.getInt("mixpanel_timed_message_ten_second", 0);
        timedMessageTwentyFiveSecond = preferences.getInt("mixpanel_timed_message_twenty_five_second", 0);
        timedMessageSixtySecond = preferences.getInt("mixpanel_timed_message_sixty_second", 0);

        timedPictureTotal = preferences.getInt("mixpanel_timed_picture_total", 0);
        timedPictureOneSecond = preferences.getInt("mixpanel_timed_picture_one_second", 0);
        timedPictureThreeSecond = preferences.getInt("mixpanel_timed_picture_three_second", 0);
        timedPictureFiveSecond = preferences.getInt("mixpanel_timed_picture_five_second", 0);
        timedPictureTenSecond = preferences.getInt("mixpanel_timed_picture_ten_second", 0);
        timedPictureTwentyFiveSecond = preferences.getInt("mixpanel_timed_picture_twenty_five_second", 0);
        timedPictureSixtySecond = preferences.getInt("mixpanel_timed_picture_sixty_second", 0);

        // read in for store views
        storeViewsFromStickerPicker = preferences.getInt("store_views_from_sticker_picker", 0);
        storeViewsFromTab = preferences.getInt("store_views_from_tab", 0);
        storeViewsFromViewProfile = preferences.getInt("store_views_from_view_profile", 0);
        storeViewsFromIntentFilter = preferences.getInt("store_views_from_intent_filter", 0);
        stickersViewFromDiscover = preferences.getInt("stickers_view_from_discover", 0);
        subscriptionsViewFromDiscover = preferences.getInt("subscriptions_view_from_discover", 0);
        topPicksViewFromDiscover = preferences.getInt("top_picks_view_from_discover", 0);

        // Restored under "sticker_details", which is the key backupCounters writes.
        stickerDetailsCount = preferences.getInt("sticker_details", 0);

        // Read in pending events
        pendingEvents = new HashSet<>(preferences.getStringSet("mixpanel_pending_events", new HashSet<String>()));

        // Feeds
        chatListTotalPerDay = preferences.getInt("mixpanel_chat_list_total_per_day", 0);
        // The chat list visit count and total are restored together. The average in the daily
        // event needs both from the same period.
        chatListVisitsPerDay = preferences.getInt("mixpanel_chat_list_visit_per_day", 0);

        feedsVisitsPerDay = preferences.getInt("mixpanel_feeds_visit_per_day", 0);
        feedsOnScreenTotalSeconds = preferences.getInt("mixpanel_feeds_on_screen_duration_total_seconds", 0);
        feedsOnScreenCount = preferences.getInt("mixpanel_feeds_on_screen_duration_count", 0);
        feedsOnScreenMaxSeconds = preferences.getInt("mixpanel_feeds_on_screen_duration_max_seconds", 0);
        // Defaulting the minimums to Integer.MAX_VALUE keeps the "no interval yet" meaning when
        // nothing has been saved.
        feedsOnScreenMinSeconds = preferences.getInt("mixpanel_feeds_on_screen_duration_min_seconds", Integer.MAX_VALUE);

        feedsAwayTotalSeconds = preferences.getInt("mixpanel_feeds_away_duration_total_seconds", 0);
        feedsAwayCount = preferences.getInt("mixpanel_feeds_away_duration_count", 0);
        feedsAwayMaxSeconds = preferences.getInt("mixpanel_feeds_away_duration_max_seconds", 0);
        feedsAwayMinSeconds = preferences.getInt("mixpanel_feeds_away_duration_min_seconds", Integer.MAX_VALUE);
        // The featured channel join count shares the feeds key prefix.
        featuredChannelJoinCount = preferences.getInt("mixpanel_feeds_featured_channel_join", 0);

        // Ads
        adOpportunitiesFilled = preferences.getInt("mixpanel_ad_opportunities_filled", 0);
        adOpportunitiesFirstMissed = preferences.getInt("mixpanel_ad_opportunities_first_missed", 0);
        adOpportunitiesAllMissed = preferences.getInt("mixpanel_ad_opportunities_all_missed", 0);
        adVideoErrors = preferences.getInt("mixpanel_ad_video_errors", 0);
        adFacebookNotAvailable = preferences.getBoolean("mixpanel_ad_facebook_not_available", false);

        // Quick Replies
        quickReplies = preferences.getInt("quick_replies", 0);
        quickRepliesInGroup = preferences.getInt("quick_replies_in_group", 0);

        // Counters
        outOfMemoryCount = preferences.getInt("total_out_of_memory", 0);
        // The key spelling, including the capital "Ad", must stay identical to the one in
        // backupCounters or the count is lost across restarts.
        outOfMemoryAdsCount = preferences.getInt("total_out_of_memory_Ad", 0);
        videosSentCount = preferences.getInt("total_number_of_videos_sent", 0);
        videoDurationSeconds = preferences.getInt("total_video_duration_seconds", 0);
        feedPicturePostCount = preferences.getInt("total_number_of_picture_post", 0);

        // The unusual-error map is read back only if the private file exists, because
        // backupCounters deletes the file whenever the map is empty.
        try {
            if (alaskaki.getFileStreamPath("unusualError").exists()) {
                final FileInputStream fis = alaskaki.openFileInput("unusualError");
                final ObjectInputStream is = new ObjectInputStream(fis);
                // Unchecked cast of whatever object the file holds. Any failure, including a class
                // mismatch, falls to the catch, which starts over with an empty map.
                unusualErrors = (HashMap<String, Integer>) is.readObject();
                is.close();
            }
        } catch (final Exception e) { // should only be from improper unusualError private file
            Logger.error("Error trying to read in unusualError private file");
            unusualErrors = new HashMap<>();
        }

        Logger.info("Mixpanel:restore");
        // The client is obtained after the counters are restored. identify and every track call
        // need this final field.
        tracker = MixpanelAPI.getInstance(alaskaki, TOKEN);
        userTimer = new ActivityLifecycleTracker(alaskaki);
        storeTimer = new SetupDurationTracker(alaskaki);
    }

    // Sets the distinct id for events sent to Mixpanel
    private void identify(final String id) {
        // Sets the same id on both the event stream and the People profile, then records it in
        // distinctId so flushDailyEvent stops returning early.
        tracker.identify(id);
        tracker.getPeople().identify(id);
        distinctId = id;
    }

    public final void startAppTimer() {
        // Uptime is in whole seconds and does not advance during deep sleep. Calling startAppTimer
        // again discards the previous start without counting it.
        appStartTime = SystemClock.uptimeMillis() / 1000L;
        Logger.verbose("Mixpanel Start App Timer %d", appStartTime);
    }

    /**
     * A null property is ignored. Otherwise any running activity interval is replaced without its
     * time being added, so a stop must come before the next start to keep that time.
     */
    public final void startActivityTimer(final EventProperty event) {
        if (event == null) {
            return;
        }

        activityTimerProperty = event;
        activityStartTime = SystemClock.uptimeMillis() / 1000L;
        Logger.verbose("Mixpanel Start Activity Timer %s %d", activityTimerProperty, activityStartTime);
    }

    /**
     * Fragment timing mirrors the activity timer. A null property leaves any running fragment
     * timer untouched.
     */
    public final void startFragmentTimer(final EventProperty event) {
        if (event == null) {
            return;
        }

        fragmentTimerProperty = event;
        fragmentStartTime = SystemClock.uptimeMillis() / 1000L;
        Logger.verbose("Mixpanel Start Fragment Timer %s %d", fragmentTimerProperty, fragmentStartTime);
    }

    /**
     * Adds the running interval to the total stored under "mixpanel_time_in_app" and marks the
     * timer idle. For example, a start at uptime 100 s, a stop at 160 s and a stored total of 40
     * give a new total of 100.
     */
    public final void stopAppTimer() {
        // check if appStartTime has actually been started
        if (appStartTime > 0) {
            final int appTime = (int) (SystemClock.uptimeMillis() / 1000L - appStartTime);
            Logger.info("Mixpanel:Stop App Timer: " + appTime);
            final int newAppTime = appTime + getTimeInApp();
            // appStartTime is cleared before the save, so a second stop call in a row adds
            // nothing.
            appStartTime = 0;
            saveTimeInApp(newAppTime);
        }
    }

    /**
     * Reads the persisted app time total; it is 0 when the key is absent.
     */
    private static int getTimeInApp() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Alaskaki.getInstance());
        final int appTime = preferences.getInt("mixpanel_time_in_app", 0);
        Logger.info("Mixpanel:retrieve timeInApp: " + appTime);

        return appTime;
    }

    /**
     * apply writes asynchronously, so a getTimeInApp right after sees the new value through the
     * in-memory preferences but the disk write may still be pending.
     */
    private static void saveTimeInApp(final int appTime) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Alaskaki.getInstance());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mixpanel_time_in_app", appTime);
        editor.apply();
        Logger.info("Mixpanel:save timeInApp: " + appTime);
    }

    /**
     * Combines the running app interval with the stored total and formats it as hours, minutes and
     * seconds. For example, 3725 seconds becomes 01:02:05.
     */
    public final String getTimeSpentText() {
        final int seconds = (int) (SystemClock.uptimeMillis() / 1000L - appStartTime) + getTimeInApp();
        return String.format("Time spent in BBM: %02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Returns without counting when no property is given or no activity timer is running. A
     * different property than the one started is only logged; the time is still added to the
     * property passed in.
     */
    public final void stopActivityTimer(final EventProperty event) {
        // double check that names match
        if (event == null || activityStartTime <= 0) {
            return;
        } else if (event != activityTimerProperty) {
            Logger.warn("Mixpanel Stop Activity Timer Mismatch - %s != %s", activityTimerProperty, event);
        }

        // Elapsed whole uptime seconds since startActivityTimer.
        final int elapsedSeconds = (int) (SystemClock.uptimeMillis() / 1000L - activityStartTime);
        Logger.info("Mixpanel Stop Activity Timer %s %d", event, elapsedSeconds);
        // The property has to be one of the cases in addTimeToProperty, or the elapsed time is
        // dropped.
        addTimeToProperty(event, elapsedSeconds);

        // Clearing both fields marks the slot free, so syncFeedTimers and later stops see no
        // running timer.
        activityTimerProperty = null;
        activityStartTime = 0;
    }

    /**
     * The same rules as stopActivityTimer, applied to the fragment slot.
     */
    public final void stopFragmentTimer(final EventProperty event) {
        // double check that names match
        if (event == null || fragmentStartTime <= 0) {
            return;
        } else if (event != fragmentTimerProperty) {
            Logger.warn("Mixpanel Stop Fragment Timer Mismatch - %s != %s", fragmentTimerProperty, event);
        }

        final int elapsedSeconds = (int) (SystemClock.uptimeMillis() / 1000L - fragmentStartTime);
        Logger.info("Mixpanel Stop Fragment Timer %s %d", event, elapsedSeconds);
        addTimeToProperty(event, elapsedSeconds);

        fragmentTimerProperty = null;
        fragmentStartTime = 0;
    }

    // Chats
    public final void startChat() {
        // Counts new one-to-one chats for the daily "New 1:1 Chats" property. The count is not
        // persisted.
        startChatOneOnOne++;
    }

    /**
     * Keyed by conversation id, so reporting the same conversation again replaces its participant
     * count instead of adding a chat. For example, "a"→3 then "a"→4 counts one chat with 4
     * participants.
     */
    public final void putMultiChatParticipants(final String conversationId, final int participants) {
        multiChatParticipants.put(conversationId, participants);
    }

    /**
     * Increments splashCount and overwrites splashTime, so only the latest time is kept.
     */
    public final void recordSplashTime(final int time) {
        splashCount++;
        splashTime = time;
    }

    /**
     * Increments the sent add-friends count. It is package-private state that is not sent or saved
     * here.
     */
    public final void incrementSentAddFriends() {
        sentAddFriendsCount++;
    }

    public final void incrementSentInviteFriends() {
        sentInviteFriendsCount++;
    }

    /** The device switch screen's left button: start over on this device. */
    public final void trackDeviceSwitchLeftClick() {
        // The left click and trackDeviceSwitchDeclined feed the same cancel count.
        deviceSwitchCancelCount++;
    }

    /** The device switch screen's right button: switch to this device. */
    public final void trackDeviceSwitchRightClick() {
        deviceSwitchContinueCount++;
    }

    /**
     * Counts into the same field as the left button, so declines and left clicks cannot be told
     * apart.
     */
    public final void trackDeviceSwitchDeclined() {
        deviceSwitchCancelCount++;
    }

    /**
     * Counts into the same field as the right button.
     */
    public final void trackDeviceSwitchAccepted() {
        deviceSwitchContinueCount++;
    }

    /**
     * Increments startGroupChatCount; this is a different field from the startGroupChats value the
     * daily event sends.
     */
    public final void startGroupChat() {
        startGroupChatCount++;
    }

    /**
     * Counts a recall attempt only for a non-null message whose existence is YES. Its age in
     * seconds is computed from message.timestamp and folded into the total, minimum and maximum.
     */
    public final void recordMessageRecall(final Message message) {
        if (message != null && message.getExists() == TriState.YES) {
            recallAttemptCount++;
            // For example, a current time of 10,000 s and a timestamp of 9,940 give an age of 60.
            final long age = System.currentTimeMillis() / 1000L - message.timestamp;
            // Math.max keeps a negative age, such as from a timestamp ahead of the clock, from
            // lowering the total; the min and max lines still see the raw age.
            recallTotalAge += Math.max(0L, age);
            // A stored minimum of 0 means no earlier attempt, so the first age is taken as it is.
            recallMinAge = recallMinAge == 0L ? age : Math.min(recallMinAge, age);
            recallMaxAge = Math.max(recallMaxAge, age);
        }
    }

    // Ads
    public final void incrementAdOpportunitiesFilled() {
        // Unlike recordAdOpportunity, this counts a fill unconditionally, whatever the ad's
        // ordering index.
        adOpportunitiesFilled++;
        Logger.info("Mixpanel Updated " + EventProperty.AdOpportunitiesFilled + " to " + adOpportunitiesFilled);
    }

    // Only the first ad in the list (ordering index 0) counts as a filled opportunity
    public final void recordAdOpportunity(final Promotion ad) {
        // Check if we got an ad
        if (ad != null) {

            // Determine ordering index
            final long index = AdUtils.getOrderingIndex(ad);

            // Is this the first ad we found?
            if (index == 0) {
                // Only an ad with ordering index 0 counts as a fill, so several ads returned for
                // one opportunity count once.
                adOpportunitiesFilled++;
                Logger.info("Mixpanel Updated " + EventProperty.AdOpportunitiesFilled + " to " + adOpportunitiesFilled);
            }

        }
        else {
            // Every null ad counts as an all-missed opportunity, whatever the check flag says.
            adOpportunitiesAllMissed++;

            // Once set to false below, this class never sets the flag back to true. The field is
            // public, so other code can re-arm it.
            if (adFacebookNotAvailableCheck) {
                final long lastMissedAdTime = Alaskaki.getSetupConfig().getLastMissedAdTime();
                final long newTime = System.currentTimeMillis();
                final long differenceInTime = newTime - lastMissedAdTime;
                // The threshold is 600000 ms, ten minutes since the stored last-missed time. For
                // example, a last time of 1,000,000 and now of 1,500,000 differ by 500,000, so
                // nothing is counted; at now 1,700,000 the difference of 700,000 counts.
                if (differenceInTime >= 600000L) {
                    adOpportunitiesFirstMissed++;
                    Logger.info("Mixpanel Updated " + EventProperty.AdOpportunitiesFirstMissed + " to " + adOpportunitiesFirstMissed);
                    Alaskaki.getSetupConfig().setLastMissedAdTime(newTime);
                    // The new time is stored and the flag cleared, so later misses count only
                    // toward all-missed.
                    adFacebookNotAvailableCheck = false;
                }
            }
        }
    }

    /**
     * A null context ends the call. Otherwise a condition is registered that flushes the daily
     * event once the stats request and the adsEnabled setting are both resolved.
     */
    public final void sendDailyEvent(final Context context) {
        if (context == null) {
            return;
        }

        // The test returns false while data is missing and true after the flush and the timestamp
        // are done.
        ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    // Requests the "stat" entities from the data model. Their items are merged
                    // into the daily event as extra properties.
                    final ObservableList eventsStats = Alaskaki.getDataModel()
                            .observeRequest(new EntityKey("stat"), StatEntry.class);
                    final JsonSetting adsEnabledSetting = Alaskaki.getDataModel().getGlobal("adsEnabled");

                    Logger.info("Mixpanel:start sendDailyEvent monitor");

                    // Waiting while the stats request is pending keeps the daily event from being
                    // built from a partial list.
                    if (eventsStats.isPending()) {
                        Logger.info("Mixpanel:pause sendDailyEvent monitor stats is pending");
                        return false;
                    }

                    // make sure adsEnabled isn't MAYBE
                    if (adsEnabledSetting.state == TriState.MAYBE) {
                        Logger.info("Mixpanel:pause sendDailyEvent monitor adsEnabled.exists == MAYBE");
                        return false;
                    }

                    // Ads count as enabled only when the setting exists (YES) and its "value" flag
                    // is true. A missing flag defaults to false.
                    final boolean adsEnabled = (adsEnabledSetting.state == TriState.YES) && adsEnabledSetting.data.optBoolean("value", false);

                    // Retrieve all the stats
                    final List<StatEntry> stats = (List<StatEntry>) eventsStats.getItems();
                    // Flushing before the timestamp matters, because flushDailyEvent reads the
                    // previous "mixpanel_last_upload" to compute DailyEventTimeSpanned.
                    flushDailyEvent(context, stats, adsEnabled);

                    // The upload time is written even when flushDailyEvent returned early for a
                    // null distinctId. The next span is then measured from this moment.
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("mixpanel_last_upload", System.currentTimeMillis());
                    editor.apply();
                    Logger.info("Mixpanel:finish sendDailyEvent monitor");
                    return true;
                }
            });
    }

    /**
     * Folds running timers into the counters, then sends one daily event plus every queued pending
     * event and calls tracker.flush. It then tells the data model the stats are committed, zeroes
     * the counters, restarts any feed timers that were running and persists the cleared state.
     */
    private void flushDailyEvent(final Context context, final List<StatEntry> stats, final boolean adsEnabled) {
        Logger.info("Mixpanel:flushDailyEvent");
        // Without a distinct id nothing is sent and nothing is reset, so the counters carry over
        // to the next attempt.
        if (distinctId == null) {
            return;
        }

        // bring the running timers up to date
        syncFeedTimers();

        // Whether each feed timer was running is recorded before stopping it, so the same timers
        // can be restarted once the counters are reset.
        final boolean onScreenRunning = (feedsOnScreenStart > 0);
        final boolean awayRunning = (feedsAwayStart > 0);
        if (onScreenRunning) {
            // Stopping folds the current on-screen interval into this day's total, count, maximum
            // and minimum before they are sent.
            stopFeedsOnScreenTimer();
        }
        if (awayRunning) {
            stopFeedsAwayTimer();
        }

        // The check asks the package manager for the package named on the next line. If it is
        // found the count is 1; if not, it is 0. Any other exception leaves the previous value.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);
            wearableConnectedCount = 1;
            Logger.info("Mixpanel wear app is  installed");
        } catch (final PackageManager.NameNotFoundException e) {
            wearableConnectedCount = 0;
            Logger.info("Mixpanel wear app is not installed");
        } catch (final Exception e) {
            Logger.error(e);
        }

        // These snapshot counters are read fresh from preferences on every flush rather than kept
        // in memory between flushes.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        contactCount = preferences.getInt("mixpanel_number_of_contacts", 0);
        outerCircleContactCount = preferences.getInt("mixpanel_number_of_outer_circle_contacts", 0);
        activeChatCount = preferences.getInt("mixpanel_number_of_active_chats", 0);
        activeGroupChatCount = preferences.getInt("mixpanel_number_of_active_group_chats", 0);
        groupCount = preferences.getInt("mixpanel_number_of_groups", 0);
        newUpdateCount = preferences.getInt("mixpanel_number_of_new_updates", 0);
        newGroupUpdateCount = preferences.getInt("mixpanel_number_of_new_group_updates", 0);
        newInviteCount = preferences.getInt("mixpanel_number_of_new_invites", 0);
        newGroupInviteCount = preferences.getInt("mixpanel_number_of_new_group_invites", 0);
        bannerNoConnectionCount = preferences.getInt("mixpanel_banner_no_connection_count", 0);
        bannerLimitedConnectionCount = preferences.getInt("mixpanel_banner_limited_connection_count", 0);
        bannerConnectedCount = preferences.getInt("mixpanel_banner_connected_count", 0);
        platformConnectedCount = preferences.getInt("mixpanel_platform_connected_count", 0);
        platformDisconnectedCount = preferences.getInt("mixpanel_platform_disconnected_count", 0);
        connectionWifiCount = preferences.getInt("mixpanel_connection_wifi_count", 0);
        connectionMobileCount = preferences.getInt("mixpanel_connection_mobile_count", 0);
        connectionOtherCount = preferences.getInt("mixpanel_connection_other_count", 0);
        serviceStartCount = preferences.getInt("mixpanel_number_of_service_starts", 0);
        appStartCount = preferences.getInt("mixpanel_number_of_app_starts", 0);
        gcmReceivedCount = preferences.getInt("mix_panel_gcm_received_count", 0);
        gcmReceivedWhileRunningCount = preferences.getInt("mix_panel_gcm_received_while_running_count", 0);
        messagesReceivedAfterGcmCount = preferences.getInt("mix_panel_messages_received_after_gcm", 0);
        messagesReceivedWithoutGcmCount = preferences.getInt("mix_panel_messages_received_without_gcm", 0);
        // The sticky notification setting defaults to true when unset and is sent as a boolean.
        final boolean stickyNotificationOn = preferences.getBoolean("sticky_notification", true);

        // grab errors
        final JSONObject unusualErrorObj = new JSONObject();
        // Entries with a null or empty key are left out, because TextUtils.isEmpty is true for
        // both.
        for (Map.Entry<String, Integer> entry: unusualErrors.entrySet()) {
            try {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    unusualErrorObj.put(entry.getKey(), entry.getValue());
                }
            } catch (final JSONException jsonException) {
                Logger.error(jsonException, "EventTracker.flush() - track unusual errors");
            }
        }

        // Add the Daily Event
        final JSONObject dailyEvent = new JSONObject();
        // Any JSONException while building the event skips the rest of it and the track call.
        // Pending events, the final flush and the reset below still run afterwards.
        try {
            // getTimeInApp already includes the interval that syncFeedTimers just folded in.
            dailyEvent.put(EventProperty.TimeInApp.toString(), getTimeInApp());
            dailyEvent.put(EventProperty.TimeInChatsTab.toString(), timeInChats);
            dailyEvent.put(EventProperty.TimeInContactsTab.toString(), timeInContacts);
            dailyEvent.put(EventProperty.TimeInGroupsTab.toString(), timeInGroupsTab);
            dailyEvent.put(EventProperty.TimeInRecentUpdatesTab.toString(), timeInRecentUpdatesTab);

            dailyEvent.put(EventProperty.TimeInGroupLobby.toString(), timeInGroupLobby);
            dailyEvent.put(EventProperty.TimeInGroupDiscussion.toString(), timeInGroupDiscussion);
            dailyEvent.put(EventProperty.TimeInGroupPhoto.toString(), timeInGroupPhoto);
            dailyEvent.put(EventProperty.TimeInGroupEvents.toString(), timeInGroupEvents);
            dailyEvent.put(EventProperty.TimeInGroupLists.toString(), timeInGroupLists);

            dailyEvent.put(EventProperty.StartChatOneOnOne.toString(), startChatOneOnOne);
            // StartMultiChat is the number of distinct conversation ids recorded by
            // putMultiChatParticipants.
            dailyEvent.put(EventProperty.StartMultiChat.toString(), multiChatParticipants.size());
            // The sum and an integer average are sent. For example, {a:3, b:4} gives a sum of 7
            // and an average of 3. An empty map sends zeros, which avoids dividing by zero.
            if (multiChatParticipants.size() > 0) {
                int sum = 0;
                for (String key: multiChatParticipants.keySet()) {
                    sum += multiChatParticipants.get(key);
                }
                dailyEvent.put(EventProperty.StartMultiChat.toString(), multiChatParticipants.size());
                dailyEvent.put(EventProperty.MultiChatParticipantSum.toString(), sum);
                dailyEvent.put(EventProperty.MultiChatParticipantAverage.toString(),
                        sum / multiChatParticipants.size());
            } else {
                dailyEvent.put(EventProperty.StartMultiChat.toString(), 0);
                dailyEvent.put(EventProperty.MultiChatParticipantSum.toString(), 0);
                dailyEvent.put(EventProperty.MultiChatParticipantAverage.toString(), 0);
            }

            dailyEvent.put(EventProperty.StartGroupChat.toString(), startGroupChats);
            dailyEvent.put(EventProperty.FileTransfertSent.toString(), fileTransfersSent);
            dailyEvent.put(EventProperty.FileTransfertSentTotalSize.toString(), fileTransfersSentTotalSize);
            dailyEvent.put(EventProperty.FileTransfertSentAverageSize.toString(), fileTransfersSentAverageSize);

            dailyEvent.put(EventProperty.DToRAverageTime.toString(), dToRAverageTime);
            dailyEvent.put(EventProperty.DToRSumTime.toString(), dToRSumTime);
            dailyEvent.put(EventProperty.DToRCount.toString(), dToRCount);

            dailyEvent.put(EventProperty.NumberOfContacts.toString(), contactCount);
            dailyEvent.put(EventProperty.NumberOfOuterCircleContacts.toString(), outerCircleContactCount);
            dailyEvent.put(EventProperty.NumberOfActiveChats.toString(), activeChatCount);
            dailyEvent.put(EventProperty.NumberOfActiveGroupChats.toString(), activeGroupChatCount);
            dailyEvent.put(EventProperty.NumberOfGroups.toString(), groupCount);
            dailyEvent.put(EventProperty.NumberOfNewUpdates.toString(), newUpdateCount);
            dailyEvent.put(EventProperty.NumberOfNewGroupUpdates.toString(), newGroupUpdateCount);
            dailyEvent.put(EventProperty.NumberOfNewInvites.toString(), newInviteCount);
            dailyEvent.put(EventProperty.NumberOfNewGroupInvites.toString(), newGroupInviteCount);
            dailyEvent.put(EventProperty.BrirotoSentNumber.toString(), brirotoSentCount);
            dailyEvent.put(EventProperty.BrirotoSentDurationSum.toString(), brirotoSentDurationSum);
            dailyEvent.put(EventProperty.BrirotoSentDurationAvg.toString(), brirotoSentDurationAvg);
            dailyEvent.put(EventProperty.TimeInBrirotoViewer.toString(), timeInBrirotoViewer);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionShowsNotConnected.toString(), bannerNoConnectionCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionShowsLimitedConnection.toString(), bannerLimitedConnectionCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionShowsConnected.toString(), bannerConnectedCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionToServerStarts.toString(), platformConnectedCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionToServerStops.toString(), platformDisconnectedCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionToWifiStarts.toString(), connectionWifiCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionToMobileStarts.toString(), connectionMobileCount);
            dailyEvent.put(EventProperty.NumberOfTimesConnectionToOtherStarts.toString(), connectionOtherCount);
            dailyEvent.put(EventProperty.NumberOfServiceStarts.toString(), serviceStartCount);
            dailyEvent.put(EventProperty.NumberOfAppStarts.toString(), appStartCount);
            dailyEvent.put(EventProperty.NumberOfInAppSearchLaunches.toString(), inAppSearchLaunches);
            dailyEvent.put(EventProperty.NumberOfRecallMessageSuccesses.toString(), recallSuccessCount);
            dailyEvent.put(EventProperty.NumberOfRecallMessageFailures.toString(), recallFailureCount);
            // The average age uses integer division over attempts: a total of 300 s over 4
            // attempts sends 75. Zero attempts send 0.
            dailyEvent.put(EventProperty.RecallMessageAverageAge.toString(),
                    recallAttemptCount != 0 ? recallTotalAge / recallAttemptCount : 0L);
            dailyEvent.put(EventProperty.RecallMessageMinimumAge.toString(), recallMinAge);
            dailyEvent.put(EventProperty.RecallMessageMaximumAge.toString(), recallMaxAge);

            dailyEvent.put(TimedMessageStat.TimedMessageTotal.toString(), timedMessageTotal);
            dailyEvent.put(TimedMessageStat.TimedMessageOneSecond.toString(), timedMessageOneSecond);
            dailyEvent.put(TimedMessageStat.TimedMessageThreeSecond.toString(), timedMessageThreeSecond);
            dailyEvent.put(TimedMessageStat.TimedMessageFiveSecond.toString(), timedMessageFiveSecond);
            dailyEvent.put(TimedMessageStat.TimedMessageTenSecond.toString(), timedMessageTenSecond);
            dailyEvent.put(TimedMessageStat.TimedMessageTwentyFiveSecond.toString(), timedMessageTwentyFiveSecond);
            dailyEvent.put(TimedMessageStat.TimedMessageSixtySecond.toString(), timedMessageSixtySecond);

            dailyEvent.put(TimedMessageStat.TimedPictureTotal.toString(), timedPictureTotal);
            dailyEvent.put(TimedMessageStat.TimedPictureOneSecond.toString(), timedPictureOneSecond);
            dailyEvent.put(TimedMessageStat.TimedPictureThreeSecond.toString(), timedPictureThreeSecond);
            dailyEvent.put(TimedMessageStat.TimedPictureFiveSecond.toString(), timedPictureFiveSecond);
            dailyEvent.put(TimedMessageStat.TimedPictureTenSecond.toString(), timedPictureTenSecond);
            dailyEvent.put(TimedMessageStat.TimedPictureTwentyFiveSecond.toString(), timedPictureTwentyFiveSecond);
            dailyEvent.put(TimedMessageStat.TimedPictureSixtySecond.toString(), timedPictureSixtySecond);

            dailyEvent.put(StoreViewSource.StickerPicker.toString(), storeViewsFromStickerPicker);
            dailyEvent.put(StoreViewSource.Tab.toString(), storeViewsFromTab);
            dailyEvent.put(StoreViewSource.IntentFilter.toString(), storeViewsFromIntentFilter);
            dailyEvent.put(StoreViewSource.ViewProfile.toString(), storeViewsFromViewProfile);
            // Total is the sum of the four store sources only; the Discover view counters are not
            // included.
            dailyEvent.put(StoreViewSource.Total.toString(), storeViewsFromStickerPicker + storeViewsFromTab +
                    storeViewsFromIntentFilter + storeViewsFromViewProfile);
            dailyEvent.put(EventProperty.NumberOfStickersViewFromDiscover.toString(), stickersViewFromDiscover);
            dailyEvent.put(EventProperty.NumberOfSubscriptionsViewFromDiscover.toString(), subscriptionsViewFromDiscover);
            dailyEvent.put(EventProperty.NumberOfTopPicksViewFromDiscover.toString(), topPicksViewFromDiscover);
            dailyEvent.put(EventProperty.StickerDetailsView.toString(), stickerDetailsCount);
            dailyEvent.put(EventProperty.SettingsHaveConnectedNotificationOn.toString(), stickyNotificationOn);
            dailyEvent.put(EventProperty.NumberOfOutOfMemory.toString(), outOfMemoryCount);
            dailyEvent.put(EventProperty.NumberOfOutOfMemoryAds.toString(), outOfMemoryAdsCount);
            dailyEvent.put(EventProperty.NumberOfVideosSent.toString(), videosSentCount);
            dailyEvent.put(EventProperty.FeedNumberOfPicturePost.toString(), feedPicturePostCount);
            dailyEvent.put(EventProperty.TotalVideoDurationSent.toString(), videoDurationSeconds); // in seconds

            // Feeds Properties
            dailyEvent.put(EventProperty.ChatListVisitsPerDay.toString(), chatListVisitsPerDay);
            // Zero visits send 0 instead of dividing by zero.
            dailyEvent.put(EventProperty.AvgChatListSizePerDay.toString(),
                    chatListVisitsPerDay != 0 ? chatListTotalPerDay / chatListVisitsPerDay : 0);
            dailyEvent.put(EventProperty.FeedsVisitsPerDay.toString(), feedsVisitsPerDay);
            // The average on-screen duration is total seconds over intervals. For example,
            // intervals of 30 and 90 give 60.
            dailyEvent.put(EventProperty.FeedsOnScreenDurationAvg.toString(),
                    feedsOnScreenCount != 0 ? feedsOnScreenTotalSeconds / feedsOnScreenCount : 0);
            dailyEvent.put(EventProperty.FeedsOnScreenDurationMax.toString(), feedsOnScreenMaxSeconds);
            // The MAX_VALUE sentinel means no interval finished and is sent as 0.
            dailyEvent.put(EventProperty.FeedsOnScreenDurationMin.toString(),
                    (feedsOnScreenMinSeconds == Integer.MAX_VALUE) ? 0 : feedsOnScreenMinSeconds);

            dailyEvent.put(EventProperty.FeedsAwayDurationAvg.toString(),
                    feedsAwayCount != 0 ? feedsAwayTotalSeconds / feedsAwayCount : 0);
            dailyEvent.put(EventProperty.FeedsAwayDurationMax.toString(), feedsAwayMaxSeconds);
            dailyEvent.put(EventProperty.FeedsAwayDurationMin.toString(),
                    (feedsAwayMinSeconds == Integer.MAX_VALUE) ? 0 : feedsAwayMinSeconds);
            dailyEvent.put(EventProperty.FeedFeaturedChannelJoin.toString(), featuredChannelJoinCount);

            // GCM
            dailyEvent.put(EventProperty.NumberOfGcmMessagesReceived.toString(), gcmReceivedCount);
            dailyEvent.put(EventProperty.NumberOfGcmMessagesReceivedWhileRunning.toString(), gcmReceivedWhileRunningCount);
            dailyEvent.put(EventProperty.NumberOfTimesMessagesReceivedAfterGcmPush.toString(), messagesReceivedAfterGcmCount);
            dailyEvent.put(EventProperty.NumberOfTimesMessagesReceivedWithoutGcmPush.toString(), messagesReceivedWithoutGcmCount);
            // True when a non-empty "gcm_registration_token" is stored in preferences.
            dailyEvent.put(EventProperty.RegisteredForGcm.toString(),
                    !StringUtils.isEmpty(preferences.getString("gcm_registration_token", null)));
            dailyEvent.put(EventProperty.GooglePlayServicesAvailable.toString(), GcmTokens.isPlayServicesAvailable(context));

            // The ad counters are sent only when ads are enabled, but the reset further down
            // zeroes them in either case.
            if (adsEnabled) {
                dailyEvent.put(EventProperty.AdOpportunitiesFilled.toString(), adOpportunitiesFilled);
                dailyEvent.put(EventProperty.AdOpportunitiesFirstMissed.toString(), adOpportunitiesFirstMissed);
                dailyEvent.put(EventProperty.AdOpportunitiesAllMissed.toString(), adOpportunitiesAllMissed);
                dailyEvent.put(EventProperty.AdVideoErrors.toString(), adVideoErrors);
                dailyEvent.put(EventProperty.AdFacebookNotAvailable.toString(), adFacebookNotAvailable ? 1 : 0);
            } else {
                Logger.info("Mixpanel not sending AdOpportunity counters since ads are disabled");
            }

            // The wearable and quick-reply properties are added only when positive, so a 0 is
            // absent from the event rather than sent.
            if (wearableConnectedCount > 0) {
                dailyEvent.put(WearableStat.WearableConnected.toString(), wearableConnectedCount);
            }
            if (quickReplies > 0) {
                dailyEvent.put(WearableStat.QuickReplies.toString(), quickReplies);
            }
            if (quickRepliesInGroup > 0) {
                dailyEvent.put(WearableStat.QuickRepliesInGroup.toString(), quickRepliesInGroup);
            }

            // sending the unusual errors
            if (unusualErrorObj.length() > 0) {
                // The unusual errors go in as one nested object that maps each error name to its
                // count.
                dailyEvent.put(EventName.UnusualError.toString(), unusualErrorObj);
            }

            // A last upload of 0 means none was recorded, and the span is sent as 0. Otherwise it
            // is the seconds since that upload: 1,000,000 ms then 87,400,000 ms gives 86,400.
            final long lastUploadTime = preferences.getLong("mixpanel_last_upload", 0);
            if (lastUploadTime == 0) {
                dailyEvent.put(EventProperty.DailyEventTimeSpanned.toString(), 0);
            } else {
                final long uploadTime = System.currentTimeMillis();
                final long timeSpanned = (uploadTime - lastUploadTime) / 1000L;
                dailyEvent.put(EventProperty.DailyEventTimeSpanned.toString(), timeSpanned);
            }

            // Each stat's json string is parsed as a single JSON value and stored under stat.key,
            // replacing any property set above with the same key. A stat that fails to parse is
            // logged and skipped alone.
            for (final StatEntry stat : stats) {
                try {
                    final JSONTokener tokener = new JSONTokener(stat.json);
                    final Object value = tokener.nextValue();
                    dailyEvent.put(stat.key, value);
                } catch (final JSONException e) {
                    Logger.error(e);
                }
            }

            // track queues the event in the Mixpanel client; the flush call after the pending loop
            // pushes it.
            tracker.track(EventName.DailyEvent.toString(), dailyEvent);
            Logger.logMixpanel(dailyEvent, distinctId, EventName.DailyEvent.toString());
        } catch (final JSONException e) {
            Logger.error("EventTracker.flush JSONException -", e.getMessage());
        }

        // loop through pending events and send
        for (final String element: pendingEvents) {
            // Each stored string is parsed back into its wrapper. An entry with an empty eventType
            // or no properties object is skipped, and the "id" field is not sent.
            try {
                final JSONObject pendingEvent = new JSONObject(element);
                final String eventType = pendingEvent.optString("eventType");
                final JSONObject props = pendingEvent.optJSONObject("properties");

                if (!TextUtils.isEmpty(eventType) && props != null) {
                    tracker.track(eventType, props);
                    Logger.logMixpanel(pendingEvent, distinctId, eventType);
                }
            } catch (final JSONException e) {
                Logger.error(e, "EventTracker.flush() - track pending event");
            }
        }
        // One flush covers the daily event and all pending events.
        tracker.flush();
        Logger.info("Mixpanel:reset");

        // The data model is told the stats are committed right after the flush, before the
        // counters are cleared.
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.StatsCommitted());
        // The stored app time goes back to 0. syncFeedTimers restarted a running app timer, so
        // only time after this point is counted next.
        saveTimeInApp(0);
        timeInChats = 0;
        timeInContacts = 0;
        timeInGroupsTab = 0;
        timeInRecentUpdatesTab = 0;
        timeInGroupLobby = 0;
        timeInGroupDiscussion = 0;
        timeInGroupPhoto = 0;
        timeInGroupEvents = 0;
        timeInGroupLists = 0;

        startChatOneOnOne = 0;
        // Clearing the map resets both the multi-chat count and its participant sums.
        multiChatParticipants.clear();
        startGroupChats = 0;
        fileTransfersSent = 0;
        fileTransfersSentTotalSize = 0;
        fileTransfersSentAverageSize = 0;
        dToRAverageTime = 0;
        dToRSumTime = 0;
        dToRCount = 0;
        contactCount = 0;
        outerCircleContactCount = 0;
        activeChatCount = 0;
        activeGroupChatCount = 0;
        groupCount = 0;
        newUpdateCount = 0;
        newGroupUpdateCount = 0;
        newInviteCount = 0;
        newGroupInviteCount = 0;

        brirotoSentCount = 0;
        brirotoSentDurationSum = 0;
        brirotoSentDurationAvg = 0;
        timeInBrirotoViewer = 0;
        bannerConnectedCount = 0;
        bannerLimitedConnectionCount = 0;
        bannerNoConnectionCount = 0;
        platformConnectedCount = 0;
        platformDisconnectedCount = 0;
        connectionWifiCount = 0;
        connectionMobileCount = 0;
        connectionOtherCount = 0;
        serviceStartCount = 0;
        appStartCount = 0;
        inAppSearchLaunches = 0;
        recallSuccessCount = 0;
        recallFailureCount = 0;
        recallAttemptCount = 0;
        recallTotalAge = 0;
        recallMinAge = 0;
        recallMaxAge = 0;

        timedMessageTotal = 0;
        timedMessageOneSecond = 0;
        timedMessageThreeSecond = 0;
        timedMessageFiveSecond = 0;
        timedMessageTenSecond = 0;
        timedMessageTwentyFiveSecond = 0;
        timedMessageSixtySecond = 0;
        timedPictureTotal = 0;
        timedPictureOneSecond = 0;
        timedPictureThreeSecond = 0;
        timedPictureFiveSecond = 0;
        timedPictureTenSecond = 0;
        timedPictureTwentyFiveSecond = 0;
        timedPictureSixtySecond = 0;

        storeViewsFromStickerPicker = 0;
        storeViewsFromTab = 0;
        storeViewsFromIntentFilter = 0;
        storeViewsFromViewProfile = 0;
        stickersViewFromDiscover = 0;
        subscriptionsViewFromDiscover = 0;
        topPicksViewFromDiscover = 0;
        stickerDetailsCount = 0;

        // resets pendingEvents
        pendingEvents.clear();

        // Clear unusual Errors
        unusualErrors.clear();

        // Reset chat list and feeds
        chatListVisitsPerDay = 0;
        // The chat list and feed counters are cleared in memory. The start fields are zeroed here,
        // and running timers are restarted below.
        chatListTotalPerDay = 0;
        feedsVisitsPerDay = 0;
        feedsOnScreenStart = 0; // no longer running
        feedsOnScreenTotalSeconds = 0;
        feedsOnScreenCount = 0;
        feedsOnScreenMaxSeconds = 0;
        // Putting the sentinel back means the next day's first interval becomes the minimum.
        feedsOnScreenMinSeconds = Integer.MAX_VALUE;
        feedsAwayStart = 0; // no longer running
        feedsAwayTotalSeconds = 0;
        feedsAwayCount = 0;
        feedsAwayMaxSeconds = 0;
        feedsAwayMinSeconds = Integer.MAX_VALUE;
        featuredChannelJoinCount = 0;

        // The ad counters are zeroed even when adsEnabled kept them out of the event.
        adOpportunitiesFilled = 0;
        adOpportunitiesFirstMissed = 0;
        adOpportunitiesAllMissed = 0;
        adVideoErrors = 0;
        // adFacebookNotAvailableCheck is not reset here, so a cleared check flag stays cleared.
        adFacebookNotAvailable = false;

        // wearableConnectedCount is recomputed from the package lookup on each flush.
        wearableConnectedCount = 0;
        quickReplies = 0;
        quickRepliesInGroup = 0;
        outOfMemoryCount = 0;
        outOfMemoryAdsCount = 0;
        videosSentCount = 0;
        videoDurationSeconds = 0;
        feedPicturePostCount = 0;

        // resume feed timers if running from before
        if (onScreenRunning) {
            // Restarting begins a new interval and increments the count again. An interval
            // spanning a flush therefore counts once in each daily event, split at the flush time.
            startFeedsOnScreenTimer();
        }
        if (awayRunning) {
            // The away timer is restarted the same way, only if it was running before the flush.
            startFeedsAwayTimer();
        }

        // backup new reset data
        backupCounters(context);
    }

    // Restarts the running app, activity and fragment timers so their time so far is counted
    private void syncFeedTimers() {
        // App timer
        if (appStartTime > 0) {
            // Stop then start adds the elapsed uptime to the stored app total and begins a fresh
            // interval from now.
            stopAppTimer();
            startAppTimer();
        }

        // User Timer
        if (activityStartTime > 0) {
            // The property is copied first because stopActivityTimer sets activityTimerProperty to
            // null.
            final EventProperty activityProperty = activityTimerProperty;
            stopActivityTimer(activityProperty);
            startActivityTimer(activityProperty);
        }

        if (fragmentStartTime > 0) {
            // Same copy-then-restart for the fragment slot. The feed timers are not touched by
            // this method.
            final EventProperty fragmentProperty = fragmentTimerProperty;
            stopFragmentTimer(fragmentProperty);
            startFragmentTimer(fragmentProperty);
        }
    }

    /**
     * Increments the sticker details view count and logs the new value.
     */
    public final void incrementStickerDetailsView() {
        stickerDetailsCount++;
        Logger.debug("Mixpanel Track Number of Stickers Details View: %d", stickerDetailsCount);
    }

    // Stickers
    public final void trackStickerPurchase(final String stickerPackId, final String priceText, final StickerSource source,
                                     final PurchaseResult result, final int stickerStoreGridLocation,
                                     final String previousStickerPack) {
        // Builds the purchase properties and queues them as a pending event. They are sent at the
        // next daily flush, not immediately, and a JSONException drops the event after logging.
        try {
            final JSONObject stickerEvents = new JSONObject();
            stickerEvents.put(EventProperty.StickerPackId.toString(), stickerPackId);
            stickerEvents.put(EventProperty.StickerPrice.toString(), priceText);
            stickerEvents.put(EventProperty.StickerSelectionSource.toString(), source.toString());
            // FullSticker adds previousStickerPack under the source sticker id property; Store
            // adds the grid location. Other sources add nothing extra.
            switch (source) {
            case FullSticker:
                stickerEvents.put(EventProperty.StickerSourceStickerId.toString(), previousStickerPack);
                break;
            case Store:
                stickerEvents.put(EventProperty.StickerSourceStoreGridLocation.toString(), stickerStoreGridLocation);
                break;
            default:
                break;
            }

            stickerEvents.put(EventProperty.StickerSuccessfulPurchase.toString(), result.toString());
            // The event is stored with addPendingEvent, so it is backed up to preferences and
            // survives a restart until flushed.
            addPendingEvent(EventName.StickerPurchaseEvent, stickerEvents);
        } catch (final JSONException e) {
            Logger.error(e);
        }
    }

    public final void trackSubscriptionPurchase(final String productId, final String validationResponseCode,
                                                final PurchaseResult result) {
        // Writes into the shared transaction object. A null result throws NullPointerException at
        // toString, which is caught and logged after sku and validationResponseCode are already
        // set.
        final SubscriptionPurchaseData data = getSubscriptionData();
        try{
            data.sku = productId;
            data.validationResponseCode = validationResponseCode;
            data.validationResult = result.toString();
        } catch (NullPointerException e) {
            Logger.error(e);
        }
    }

    public final void incrementOutOfMemory() {
        // Counts out-of-memory events of any kind.
        outOfMemoryCount++;
    }

    public final void incrementOutOfMemoryAds() {
        outOfMemoryAdsCount++;
        // The total is raised through incrementOutOfMemory, so ads cases are counted both here and
        // in the overall total.
        incrementOutOfMemory();
    }

    public final void recordVideoSent(final int duration) {
        // A duration of 0 or less records nothing, so the video count and the duration sum stay in
        // step.
        if (duration > 0) {
            videosSentCount++;
            videoDurationSeconds += duration;
        }
    }

    /**
     * Sends the collected transaction as one subscription event and discards it. Unset fields are
     * left out, and the caller's result can be downgraded by recorded failures.
     */
    public final void trackSubscriptionFlush(final PurchaseResult result) {
        try {
            final SubscriptionPurchaseData data = getSubscriptionData();
            // The caller's result is the starting value; the GooglePlay, carrier and validation
            // checks below can replace it.
            data.purchaseSuccess = result.toString();

            try {
                final JSONObject properties = new JSONObject();
                // Each string field is sent only when non-null.
                if(data.productId != null) {
                    properties.put(PurchaseProperty.ProductID.toString(), data.productId);
                }
                if(data.paymentProductId != null) {
                    properties.put(PurchaseProperty.PaymentProduceID.toString(), data.paymentProductId);
                }
                if(data.dialogAction != null) {
                    properties.put(PurchaseProperty.DialogActions.toString(), data.dialogAction);
                }
                if(data.paymentMethodType != null) {
                    properties.put(PurchaseProperty.PaymentMethodType.toString(), data.paymentMethodType);
                }
                if(data.carrierBillingId != null) {
                    properties.put(PurchaseProperty.CarrierBillingID.toString(), data.carrierBillingId);
                }
                if(data.bangoId != null) {
                    properties.put(PurchaseProperty.BangoId.toString(), data.bangoId);
                }
                if(data.sku != null) {
                    properties.put(PurchaseProperty.Sku.toString(), data.sku);
                }
                // The int fields use -1 as "unset" and are left out then.
                if(data.queryInventoryResult != -1) {
                    properties.put(PurchaseProperty.QueryInventoryResult.toString(), data.queryInventoryResult);
                }
                if(data.queryInventorySuccess != null) {
                    properties.put(PurchaseProperty.QueryInventorySuccess.toString(), data.queryInventorySuccess);
                }
                if(data.carrierBillingResponse != null) {
                    properties.put(PurchaseProperty.CarrierBillingResponse.toString(), data.carrierBillingResponse);
                }
                if(data.googlePlayResponse != null) {
                    properties.put(PurchaseProperty.GooglePlayResponse.toString(), data.googlePlayResponse);
                }
                if(data.googlePlayResponseCode != -1) {
                    properties.put(PurchaseProperty.GooglePlayResponseCode.toString(), data.googlePlayResponseCode);
                }
                if(data.timeOut != null) {
                    properties.put(PurchaseProperty.TimeOut.toString(), data.timeOut);
                }
                if(data.webViewError != -1) {
                    properties.put(PurchaseProperty.WebViewError.toString(), data.webViewError);
                }
                if(data.price != null) {
                    properties.put(PurchaseProperty.Price.toString(), data.price);
                }
                if(data.googlePlayResult != null) {
                    properties.put(PurchaseProperty.GooglePlayResult.toString(), data.googlePlayResult);
                    // A failed Google Play or carrier result turns the success value into "False".
                    // A failed validation, checked later, turns it into "Failed", so with all
                    // three failed the sent value is "Failed".
                    if  (data.googlePlayResult.equals(PurchaseResult.Failed.toString())) {
                        data.purchaseSuccess = PurchaseResult.False.toString();
                    }

                }
                if(data.carrierBillingResult != null) {
                    properties.put(PurchaseProperty.CarrierBillingResult.toString(), data.carrierBillingResult);
                    if  (data.carrierBillingResult.equals(PurchaseResult.Failed.toString())) {
                        data.purchaseSuccess = PurchaseResult.False.toString();
                    }
                }
                if(data.validationResult != null) {
                    properties.put(PurchaseProperty.ValidationResult.toString(), data.validationResult);
                    if  (data.validationResult.equals(PurchaseResult.Failed.toString())) {
                        data.purchaseSuccess = PurchaseResult.Failed.toString();
                    }
                }
                if(data.unexpectedError != null) {
                    properties.put(PurchaseProperty.UnexpectedError.toString(), data.unexpectedError);
                }

                if(data.validationResponseCode != null) {
                    properties.put(PurchaseProperty.ValidationResponseCode.toString(), data.validationResponseCode);
                }

                if(data.wrongDurationId != null) {
                    properties.put(PurchaseProperty.WrongDurationID.toString(), data.wrongDurationId);
                }

                if(data.purchaseSuccess != null) {
                    properties.put(PurchaseProperty.PurchaseSuccess.toString(), data.purchaseSuccess);
                }

                // track queues the event without flushing. The transaction is discarded after this
                // block even if building the properties threw JSONException.
                tracker.track(EventName.SubscriptionPurchaseEvent.toString(), properties);
            } catch (final JSONException jsonException) {
                Logger.error(jsonException, "Subscription tracker.flush() - track unusual errors");
            }

            // resets the current subscription transaction data
            subscriptionData = null;
        } catch (NullPointerException e) {
            Logger.error(e);
        }

    }

    /**
     * Records the Google Play response text, code and result in the shared transaction. A null
     * result is caught as NullPointerException after the first two fields are set.
     */
    public final void trackGooglePlayResponse(final String googlePlayResponse, final int responseCode, final PurchaseResult result) {
        final SubscriptionPurchaseData data = getSubscriptionData();
        try{
            data.googlePlayResponse = googlePlayResponse;
            data.googlePlayResponseCode = responseCode;
            data.googlePlayResult = result.toString();
        } catch (NullPointerException e) {
            Logger.error(e);
        }
    }

    /**
     * The carrier billing result is stored as the True or Failed label, and the error text is kept
     * only when hasError is set.
     */
    public final void recordCarrierBillingResult(final String carrierBillingResponse, final String carrierBillingId, final boolean isSuccess,
                                                 final boolean hasError, final String error) {
        final SubscriptionPurchaseData data = getSubscriptionData();
        try{
            data.carrierBillingResponse = carrierBillingResponse;
            data.carrierBillingId = carrierBillingId;
            if (isSuccess) {
                data.carrierBillingResult = PurchaseResult.True.toString();
            } else {
                data.carrierBillingResult = PurchaseResult.Failed.toString();
            }
            if (hasError) {
                data.unexpectedError = error;
            }
        } catch (NullPointerException e) {
            Logger.error(e);
        }
    }

    /**
     * The product id, bango id and sku overwrite earlier values only when non-null; price is
     * overwritten every call, even with null. A null paymentMethod throws first, is caught, and
     * leaves every field unchanged.
     */
    public final void recordPaymentMethod(final PaymentMethod paymentMethod, final String productIdInPayment, final String bangoId,
                                          final String price, final String sku) {
        final SubscriptionPurchaseData data = getSubscriptionData();
        try{
            data.paymentMethodType = paymentMethod.toString();
            if (productIdInPayment != null) {
                data.paymentProductId = productIdInPayment;
            }
            if (bangoId != null) {
                data.bangoId = bangoId;
            }
            if (sku != null) {
                data.sku = sku;
            }
            data.price = price;
        } catch (NullPointerException e) {
            Logger.error(e);
        }
    }

    /**
     * Stores the product and dialog action. BackAction immediately sends the transaction as
     * Canceled and clears it.
     */
    public final void recordPurchaseDialogAction(final String productIdInViewAll, final PurchaseDialogAction action) {
        final SubscriptionPurchaseData data = getSubscriptionData();
        try{
            data.productId = productIdInViewAll;
            data.dialogAction = action.toString();
            if (action == PurchaseDialogAction.BackAction) {
                trackSubscriptionFlush(PurchaseResult.Canceled);
            }
        } catch (NullPointerException e) {
            Logger.error(e);
        }
    }

    /**
     * Only the four concrete sources are counted. Total has no case and is ignored, because it is
     * derived when the daily event is built.
     */
    public final void incrementStoreView(final StoreViewSource source) {
        switch (source) {
        case Tab:
            storeViewsFromTab++;
            Logger.debug("Mixpanel Track Number of Store Views from Tab: %d", storeViewsFromTab);
            break;
        case StickerPicker:
            storeViewsFromStickerPicker++;
            Logger.debug("Mixpanel Track Number of Store Views from Sticker Picker: %d", storeViewsFromStickerPicker);
            break;
        case ViewProfile:
            storeViewsFromViewProfile++;
            Logger.debug("Mixpanel Track Number of Store Views from View All Subscriptions Link in Profile: %d", storeViewsFromViewProfile);
            break;
        case IntentFilter:
            storeViewsFromIntentFilter++;
            Logger.debug("Mixpanel Track Number of Store Views from from BBM Share Link: %d", storeViewsFromIntentFilter);
            break;
        default:
            break;
        }
    }

    /**
     * Creates the transaction lazily, so every record method writes into the same object until
     * trackSubscriptionFlush clears it.
     */
    public final SubscriptionPurchaseData getSubscriptionData() {
        if (subscriptionData == null) {
            subscriptionData = new SubscriptionPurchaseData();
        }
        return subscriptionData;
    }

    // Adds new event to the pendingEvents array
    public final void addPendingEvent(final EventName event, final JSONObject properties) throws JSONException {
        // Wraps the event name and properties in a JSON object, stored as a string so the set can
        // be saved with putStringSet.
        final JSONObject mixpanelEvent = new JSONObject();
        mixpanelEvent.put("eventType", event.toString());
        mixpanelEvent.put("properties", properties);
        // The id is the set size at insertion: the first event gets 0 and the next gets 1.
        // Otherwise identical events therefore differ as strings and both stay in the set.
        mixpanelEvent.put("id", pendingEvents.size());

        pendingEvents.add(mixpanelEvent.toString());
        Logger.debug("Mixpanel Track event. Add to pending events: %s", mixpanelEvent.toString());
    }

    // Tracks an event immediately
    public final void trackEventNow(final EventName event, final JSONObject parameters) {
        // A null event is ignored. Otherwise the event is sent at once and flushed rather than
        // waiting for the daily batch.
        if (event != null) {
            tracker.track(event.toString(), parameters);
            tracker.flush();
        }
    }

    private void addTimeToProperty(final EventProperty event, final int time) {
        // Adds elapsed seconds to the counter matching the property. The tab and group cases are
        // reported daily; the setup cases stay in the package-private setup fields.
        switch (event) {
            case TimeInChatsTab:
                timeInChats += time;
                break;
            case TimeInContactsTab:
                timeInContacts += time;
                break;
            case TimeInGroupsTab:
                timeInGroupsTab += time;
                break;
            case TimeInRecentUpdatesTab:
                timeInRecentUpdatesTab += time;
                break;
            case TimeInGroupLobby:
                timeInGroupLobby += time;
                break;
            case TimeInGroupDiscussion:
                timeInGroupDiscussion += time;
                break;
            case TimeInGroupPhoto:
                timeInGroupPhoto += time;
                break;
            case TimeInGroupEvents:
                timeInGroupEvents += time;
                break;
            case TimeInGroupLists:
                timeInGroupLists += time;
                break;
            // Setup screens
            case TimeInSplash:
                timeInSplash += time;
                break;
            case TimeInLogin:
                timeInLogin += time;
                break;
            case TimeInSettingUpBbm:
                timeInSettingUpBbm += time;
                break;
            case TimeInFindFriendsLoading:
                timeInFindFriendsLoading += time;
                break;
            case TimeInDeviceSwitchLoading:
                timeInDeviceSwitchLoading += time;
                break;
            case TimeInDeviceSwitch:
                timeInDeviceSwitch += time;
                break;
            case TimeInAddFriends:
                timeInAddFriends += time;
                break;
            case TimeInInviteFriends:
                timeInInviteFriends += time;
                break;
            case TimeInSetupError:
                timeInSetupError += time;
                break;
            default:
                // Any other property reaches assert false, which throws only when assertions are
                // enabled. Otherwise the time is silently dropped.
                assert false;
                break;
        }
    }

    public final void incrementUnusualError(final String error) {
        // Increments the count for this error name, starting it at 1. A null name is accepted by
        // the HashMap but left out of the daily event.
        if (unusualErrors.containsKey(error)) {
            unusualErrors.put(error, unusualErrors.get(error) + 1);
        } else {
            unusualErrors.put(error, 1);
        }
    }

    // feed tracking
    public final void startFeedsOnScreenTimer() {
        // A second start while running is only logged. The count goes up at start, not at stop, so
        // a running interval is already counted.
        if (feedsOnScreenStart != 0) {
            Logger.debug("Mixpanel Timer Feeds On Screen already running. %d, count %d", feedsOnScreenStart, feedsOnScreenCount);
        } else {
            feedsOnScreenStart = (int) (System.currentTimeMillis() / 1000L);
            feedsOnScreenCount++;
            Logger.debug("Mixpanel Start Timer Feeds On Screen %d, count %d", feedsOnScreenStart, feedsOnScreenCount);
        }
    }

    public final void stopFeedsOnScreenTimer() {
        if (feedsOnScreenStart > 0) {
            final int currentTime = (int) (System.currentTimeMillis() / 1000L);
            int staySeconds = 0;

            // If the wall clock moved backwards, the interval is uncounted and a 0-second sample
            // is recorded. That 0 lowers the minimum to 0 and leaves the total unchanged.
            if (currentTime < feedsOnScreenStart) { // system time was moved back
                feedsOnScreenCount--;
                if (feedsOnScreenCount < 0) {
                    Logger.error("Mixpanel Stop Timer Feeds On Screen count %d is unexpectedly negative");
                    feedsOnScreenCount = 0;
                }
            } else {
                staySeconds = currentTime - feedsOnScreenStart;
            }

            // logically update stats
            feedsOnScreenTotalSeconds += staySeconds;
            // For example, intervals of 30 and 90 s leave a total of 120, a count of 2, a maximum
            // of 90 and a minimum of 30.
            feedsOnScreenMaxSeconds = Math.max(feedsOnScreenMaxSeconds, staySeconds);
            feedsOnScreenMinSeconds = Math.min(feedsOnScreenMinSeconds, staySeconds);

            Logger.debug("Mixpanel Stop Timer Feeds On Screen %d, delta %d seconds, count %d", feedsOnScreenStart, staySeconds, feedsOnScreenCount);

            feedsOnScreenStart = 0;
        }
    }

    /**
     * Mirrors startFeedsOnScreenTimer for time away from the feeds.
     */
    public final void startFeedsAwayTimer() {
        if (feedsAwayStart != 0) {
            Logger.debug("Mixpanel Timer Feeds Away Time already running. %d, count %d", feedsAwayStart, feedsAwayCount);
        } else {
            feedsAwayStart = (int) (System.currentTimeMillis() / 1000L);
            feedsAwayCount++;
            Logger.debug("Mixpanel Start Timer Feeds Away Time %d, count %d", feedsAwayStart, feedsAwayCount);
        }
    }

    /**
     * Mirrors stopFeedsOnScreenTimer, including the backwards-clock handling that uncounts the
     * interval.
     */
    public final void stopFeedsAwayTimer() {
        if (feedsAwayStart > 0) {
            final int currentTime = (int) (System.currentTimeMillis() / 1000L);
            int staySeconds = 0;

            if (currentTime < feedsAwayStart) { // system time was moved back
                feedsAwayCount--;
                if (feedsAwayCount < 0) {
                    Logger.error("Mixpanel Stop Timer Feeds Away Time count %d is unexpectedly negative");
                    feedsAwayCount = 0;
                }
            } else {
                staySeconds = currentTime - feedsAwayStart;
            }

            // logically update stats
            feedsAwayTotalSeconds += staySeconds;
            feedsAwayMaxSeconds = Math.max(feedsAwayMaxSeconds, staySeconds);
            feedsAwayMinSeconds = Math.min(feedsAwayMinSeconds, staySeconds);

            Logger.debug("Mixpanel Stop Timer Feeds Away Time %d, delta %d seconds, count %d", feedsAwayStart, staySeconds, feedsAwayCount);

            feedsAwayStart = 0;
        }
    }

    /**
     * Folds running app, activity and fragment time into the counters first, then writes the
     * persisted counters and the pending events in one editor. The unusual-error map is saved
     * separately to a private file. Running feed intervals are not folded in.
     */
    public final void backupCounters(final Context context) {
        Logger.info("Mixpanel:backup");

        // get current time of running timers
        syncFeedTimers();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        // Time at active screen
        editor.putInt("mixpanel_time_in_chats", timeInChats);
        // Each key here must match the key the constructor reads, or the value resets to its
        // default on the next start.
        editor.putInt("mixpanel_time_in_contacts", timeInContacts);
        editor.putInt("mixpanel_time_in_group_discussion", timeInGroupDiscussion);
        editor.putInt("mixpanel_time_in_group_events", timeInGroupEvents);
        editor.putInt("mixpanel_time_in_group_lists", timeInGroupLists);
        editor.putInt("mixpanel_time_in_group_lobby", timeInGroupLobby);
        editor.putInt("mixpanel_time_in_group_photo", timeInGroupPhoto);
        editor.putInt("mixpanel_time_in_groups_tab", timeInGroupsTab);
        editor.putInt("mixpanel_time_in_recent_updates_tab", timeInRecentUpdatesTab);

        // Recall Message Metrics
        editor.putInt("mixpanel_number_of_recall_message_successes", recallSuccessCount);
        editor.putInt("mixpanel_number_of_recall_message_failures", recallFailureCount);
        editor.putInt("mixpanel_number_of_recall_message_attempts", recallAttemptCount);
        editor.putLong("mixpanel_recall_message_total_age", recallTotalAge);
        // The minimum age is saved as is, including a 0 that means "no attempt yet".
        editor.putLong("mixpanel_recall_message_min_age", recallMinAge);
        editor.putLong("mixpanel_recall_message_max_age", recallMaxAge);

        // Timed Files and Messages
        editor.putInt("mixpanel_timed_message_total", timedMessageTotal);
        editor.putInt("mixpanel_timed_message_one_second", timedMessageOneSecond);
        editor.putInt("mixpanel_timed_message_three_second", timedMessageThreeSecond);
        editor.putInt("mixpanel_timed_message_five_second", timedMessageFiveSecond);
        editor.putInt("mixpanel_timed_message_ten_second", timedMessageTenSecond);
        editor.putInt("mixpanel_timed_message_sixty_second", timedMessageSixtySecond);
        editor.putInt("mixpanel_timed_message_twenty_five_second", timedMessageTwentyFiveSecond);

        editor.putInt("mixpanel_timed_picture_total", timedPictureTotal);
        editor.putInt("mixpanel_timed_picture_one_second", timedPictureOneSecond);
        editor.putInt("mixpanel_timed_picture_three_second", timedPictureThreeSecond);
        editor.putInt("mixpanel_timed_picture_five_second", timedPictureFiveSecond);
        editor.putInt("mixpanel_timed_picture_ten_second", timedPictureTenSecond);
        editor.putInt("mixpanel_timed_picture_twenty_five_second", timedPictureTwentyFiveSecond);
        editor.putInt("mixpanel_timed_picture_sixty_second", timedPictureSixtySecond);

        // Store store views from different sources
        editor.putInt("store_views_from_sticker_picker", storeViewsFromStickerPicker);
        editor.putInt("store_views_from_tab", storeViewsFromTab);
        editor.putInt("store_views_from_intent_filter", storeViewsFromIntentFilter);
        editor.putInt("store_views_from_view_profile", storeViewsFromViewProfile);
        editor.putInt("stickers_view_from_discover", stickersViewFromDiscover);
        editor.putInt("subscriptions_view_from_discover", subscriptionsViewFromDiscover);
        editor.putInt("top_picks_view_from_discover", topPicksViewFromDiscover);
        editor.putInt("sticker_details", stickerDetailsCount);

        // backup pending events
        editor.putStringSet("mixpanel_pending_events", pendingEvents);

        // Feeds timers
        editor.putInt("mixpanel_chat_list_total_per_day", chatListTotalPerDay);
        editor.putInt("mixpanel_chat_list_visit_per_day", chatListVisitsPerDay);

        editor.putInt("mixpanel_feeds_visit_per_day", feedsVisitsPerDay);
        editor.putInt("mixpanel_feeds_on_screen_duration_total_seconds", feedsOnScreenTotalSeconds);
        editor.putInt("mixpanel_feeds_on_screen_duration_count", feedsOnScreenCount);
        editor.putInt("mixpanel_feeds_on_screen_duration_max_seconds", feedsOnScreenMaxSeconds);
        // The MAX_VALUE minimum is saved as is, so the sentinel survives a restart.
        editor.putInt("mixpanel_feeds_on_screen_duration_min_seconds", feedsOnScreenMinSeconds);

        editor.putInt("mixpanel_feeds_away_duration_total_seconds", feedsAwayTotalSeconds);
        editor.putInt("mixpanel_feeds_away_duration_count", feedsAwayCount);
        editor.putInt("mixpanel_feeds_away_duration_max_seconds", feedsAwayMaxSeconds);
        editor.putInt("mixpanel_feeds_away_duration_min_seconds", feedsAwayMinSeconds);
        editor.putInt("mixpanel_feeds_featured_channel_join", featuredChannelJoinCount);

        // Ad Metrics
        editor.putInt("mixpanel_ad_opportunities_filled", adOpportunitiesFilled);
        editor.putInt("mixpanel_ad_opportunities_first_missed", adOpportunitiesFirstMissed);
        editor.putInt("mixpanel_ad_opportunities_all_missed", adOpportunitiesAllMissed);
        editor.putInt("mixpanel_ad_video_errors", adVideoErrors);
        editor.putBoolean("mixpanel_ad_facebook_not_available", adFacebookNotAvailable);

        // Smart Replies
        editor.putInt("quick_replies", quickReplies);
        editor.putInt("quick_replies_in_group", quickRepliesInGroup);

        // Counters
        editor.putInt("total_out_of_memory", outOfMemoryCount);
        // The key spelling must match the constructor exactly.
        editor.putInt("total_out_of_memory_Ad", outOfMemoryAdsCount);

        // Videos
        editor.putInt("total_number_of_videos_sent", videosSentCount);
        editor.putInt("total_video_duration_seconds", videoDurationSeconds);

        // Feed Post Picture
        editor.putInt("total_number_of_picture_post", feedPicturePostCount);

        // apply commits asynchronously, so the file may not be written yet when this method
        // returns.
        editor.apply();

        // The error map is saved with Java serialization to a private file, only when it is not
        // empty; otherwise the file is removed. The constructor reads it back.
        if (unusualErrors.size() > 0) {
            try {
                // MODE_PRIVATE replaces the file's contents. If writing fails, the in-memory map
                // is kept and only the saved copy is lost.
                final FileOutputStream fos = context.openFileOutput("unusualError", Context.MODE_PRIVATE);
                final ObjectOutputStream of = new ObjectOutputStream(fos);
                of.writeObject(unusualErrors);
                of.close();
            } catch (final Exception e) {
                Logger.error(e, "Excepting trying to save unusual Errors. Data lost");
            }
        } else {
            // With no errors the file is removed, so the constructor's exists check starts the
            // next run with an empty map.
            context.deleteFile("unusualError");
        }
    }

    /**
     * Does nothing for a null context or a null or empty key. Otherwise it posts a
     * read-increment-apply of the int stored under the key, for example from 4 to 5.
     */
    public final void incrementPreference(final Context context, final String key) {
        if (context == null || key == null || key.isEmpty()) {
            return;
        }

        backgroundExecutor.post(new Runnable() {
            @Override
            public final void run() {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor editor = preferences.edit();
                try {
                    // A key holding a non-int value throws ClassCastException, which is swallowed
                    // so the stored value stays unchanged.
                    final int result = preferences.getInt(key, 0);
                    editor.putInt(key, result + 1);
                    editor.apply();
                } catch (ClassCastException e) {
                    // the key holds a value that is not an int
                }
            }
        });
    }

    // Increments the counter after a delay of 2 minutes
    public final void incrementPreferenceDelayed(final Context context, final String key) {
        // Same increment as incrementPreference, posted with a 120000 ms delay.
        if (context == null || key.isEmpty()) {
            return;
        }

        // The runnable keeps the context until the delay ends.
        backgroundExecutor.postDelayed(new Runnable() {
            @Override
            public final void run() {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor editor = preferences.edit();
                try {
                    final int result = preferences.getInt(key, 0);
                    editor.putInt(key, result + 1);
                    editor.apply();
                } catch (ClassCastException e) {
                    // the key holds a value that is not an int
                }
            }
        }, 120000L);
    }

    /**
     * toString returns the label given to each constant. Nothing in this class uses these values.
     */
    public enum BannerError {
        BBM33329("BBM-33329 Android Account Creation Failure"),
        BBMCH13672("BBMCH-13672 Cell Location Retrieval Failure for Ads"),
        BBMCH13683("BBMCH-13683 WebView Failure for Ads"),
        BBMCH14913("BBMCH-14913 AdMob setNativeAd exception"),
        BBMCH13828("BBMCH-13828 Geocoder null pointer exception");

        private String message;
        private BannerError(final String label) {
            this.message = label;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    /**
     * The labels are the daily event keys for the timed message and timed picture counters.
     */
    public enum TimedMessageStat {
        TimedMessageTotal("Timed Messages - Total"),
        TimedMessageOneSecond("Timed Messages - 1 Second"),
        TimedMessageThreeSecond("Timed Messages - 3 Second"),
        TimedMessageFiveSecond("Timed Messages - 5 Second"),
        TimedMessageTenSecond("Timed Messages - 10 Second"),
        TimedMessageTwentyFiveSecond("Timed Messages - 25 Second"),
        TimedMessageSixtySecond("Timed Messages - 60 Second"),

        // Timed File Transfers
        TimedPictureTotal("Timed File Transfers - Total"),
        TimedPictureOneSecond("Timed File Transfers - 1 Second"),
        TimedPictureThreeSecond("Timed File Transfers - 3 Second"),
        TimedPictureFiveSecond("Timed File Transfers - 5 Second"),
        TimedPictureTenSecond("Timed File Transfers - 10 Second"),
        TimedPictureTwentyFiveSecond("Timed File Transfers - 25 Second"),
        TimedPictureSixtySecond("Timed File Transfers - 60 Second");

        private String label;

        private TimedMessageStat(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * trackSubscriptionFlush compares stored result strings against the Failed label, so changing
     * a label changes which results count as failures.
     */
    public enum PurchaseResult {
        True("True"),
        False("False"),
        Failed("Failed"),
        Canceled("Canceled");

        private String label;

        private PurchaseResult(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The labels are the property keys of the subscription purchase event. Keys whose fields are
     * unset are left out of the event.
     */
    public enum PurchaseProperty {
        ProductID("Sub Product ID"),
        PaymentProduceID("Sub Product ID In Payment"),
        PurchaseAttempt("Sub Purchase Attempt"),
        DialogActions("Sub Payment Options Dialog Actions"),
        PaymentMethodType("Sub Purchase Method"),
        GooglePlayPurchaseType("Sub Google Play Purchase Type"),
        BangoId("Sub Carrier Billing Content ID"),
        Sku("Sub Purchase SKU"),
        QueryInventoryResult("Sub Google Play Inventory Result"),
        QueryInventorySuccess("Sub Google Play Inventory Success"),
        CarrierBillingID("Sub Carrier Billing Content ID"),
        CarrierBillingResponse("Sub Carrier Billing Response Code"),
        CarrierBillingResult("Sub Carrier Billing Success"),
        GooglePlayResponse("Sub Google Play Purchase Response"),
        GooglePlayResponseCode("Sub Google Play Purchase Response Code"),
        GooglePlayResult("Sub Google Play Purchase Success"),
        TimeOut("Sub Purchase Timeout Hit"),
        WebViewError("Sub Carrier Billing WebView Error Code"),
        Price("Sub Google Play Price"),
        PurchaseSuccess("Sub Purchase Success"),
        ValidationResponseCode("Sub Failure Response Code"),
        ValidationResult("Sub Failure Result"),
        UnexpectedError("Sub Unexpected Error"),
        WrongDurationID("Sub Wrong Duration ID");

        private String label;

        private PurchaseProperty(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * An inner (non-static) class, so each instance holds a reference to the tracker. Null strings
     * and -1 ints mean "not recorded", and trackSubscriptionFlush leaves those out.
     */
    public final class SubscriptionPurchaseData {
        public String productId = null;
        public String paymentProductId = null;
        public String dialogAction = null;
        public String paymentMethodType = null;
        public String bangoId = null;
        public String sku = null;
        /**
         * queryInventoryResult, googlePlayResponseCode and webViewError start at -1 so that 0
         * remains a real, sendable code.
         */
        public int queryInventoryResult = -1;
        public String queryInventorySuccess = null;
        public String carrierBillingId = null;
        public String carrierBillingResponse = null;
        public String carrierBillingResult = null;
        public String googlePlayResponse = null;
        public int googlePlayResponseCode = -1;
        public String googlePlayResult = null;
        public String timeOut = null;
        public String wrongDurationId = null;
        public int webViewError = -1;
        public String price = null;
        public String validationResult = null;
        public String validationResponseCode = null;
        public String unexpectedError = null;
        public String purchaseSuccess = null;

        /**
         * Package-private, so instances come from getSubscriptionData within this package.
         */
        SubscriptionPurchaseData() {
        }
    }

    /**
     * BackAction makes recordPurchaseDialogAction send the transaction as Canceled; the other
     * actions are only stored.
     */
    public enum PurchaseDialogAction {
        ShowDialog("Payment Options Dialog Shown"),
        UpdateBBM("Prompted to Update BBM"),
        BackAction("Back Action");

        private String label;

        private PurchaseDialogAction(final String label) {
          this.  label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The label is stored in paymentMethodType by recordPaymentMethod.
     */
    public enum PaymentMethod {
        CarrierBilling("Sub Carrier Billing"),
        GooglePlay("Google Play");

        private String label;

        private PaymentMethod(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Restore labels with toString returning the label; nothing in this class uses them.
     */
    public enum RestoreStat {
        RestoreLastFailureCode("Restore Last Failure Code"),
        RestoreTotalNumber("Restore Total Number Of Goods"),
        RestoreStickerSuccessNumber("Restore Number of Sticker Successes"),
        RestoreStickerFailureNumber("Restore Number of Sticker Failures"),
        RestoreSubSuccessNumber("Restore  Number of Sub Successes"),
        RestoreSubFailureNumber("Restore Number of Sub Failures"),
        RestoreSuccessNumber("Restore Number of Successes"),
        RestoreFailureNumber("Restore Number of Failures");

        private String label;

        private RestoreStat(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Chat type labels; this class does not use them.
     */
    public enum ChatType {
        SingleChat("Single"),
        MultiChat("Multi Person"),
        GroupChat("Group");

        private String label;

        private ChatType(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Store source labels; this class does not use them.
     */
    public enum StoreSource {
        Store("Store"),
        FullVG("Full VG" ),
        StoreHomePage("Shop Home Page"),
        Link("Link"),
        Invocation("Tapped Buy Button"),
        ViewAll("VG View All");

        private String label;
        private StoreSource(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    // Store view sources
    public enum StoreViewSource {
        /**
         * The labels double as daily event keys. Total is only written as the sum in the daily
         * event.
         */
        Tab("Number of Store Views from Tab"),
        StickerPicker("Number of Store Views from Sticker Picker"),
        IntentFilter("Number of Store Views from from BBM Share Link"),
        ViewProfile("Number of Store Views from View All Subscriptions Link in Profile"),
        Total("Number of Store Views (Total)");

        private String label;

        private StoreViewSource(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    // Sticker selection source
    public enum StickerSource {
        /**
         * In trackStickerPurchase, FullSticker and Store add extra properties; the other sources
         * add only the label.
         */
        FullSticker("Full Sticker"),
        StoreFeaturedSticker("Store Featured Sticker"),
        Store("Store"),
        StoreHomePage("Shop Home Page"),
        PanelTraversal("Panel Traversal"),
        Link("Link"),
        ViewAll("Sticker View All"),
        StickerSearch("Sticker Search");

        private String label;

        private StickerSource(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The labels are keys added to the daily event only when the matching count is positive.
     */
    public enum WearableStat {
        WearableConnected("Wearable Number of Connected Devices"),
        QuickReplies("Number of Quick Replies"),
        QuickRepliesInGroup("Number of Quick Replies in Group");

        private String label;

        private WearableStat(final String label) {
           this. label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Each label is the property key in the JSON sent to Mixpanel. Renaming a label renames the
     * reported property, not just the constant.
     */
    public enum EventProperty {
        // Number of new 1:1 chats started each day
        StartChatOneOnOne("New 1:1 Chats"),

        // Number of new multi chats started each day
        StartMultiChat("New Multi Chats - Count of Participants"),

        // Number of new group chats started each day
        StartGroupChat("New Group Chats"),

        // Sum of members in new multi chats started each day
        MultiChatParticipantSum("New Multi Chats - Sum of Participants"),

        // Average size of members new multi chats started each day
        MultiChatParticipantAverage("New Multi Chats - Average Participants"),

        // Time per day spent by a user in the app
        TimeInApp("Total Time in Application"),

        // time spent at tabs
        TimeInChatsTab("Time in Chats Tab"),
        TimeInContactsTab("Time in Contacts Tab"),
        TimeInGroupsTab("Time in Groups Tab"),
        TimeInRecentUpdatesTab("Time in Recent Updates Tab"),

        TimeInGroupLobby("Time in Group Lobby"),
        TimeInGroupDiscussion("Time in Group Discussion"),
        TimeInGroupPhoto("Time in Group Photo"),
        TimeInGroupEvents("Time in Group Event"),
        TimeInGroupLists("Time in Group Lists"),

        // Number of file transfers sent per day
        FileTransfertSent("File Transfers - Number of Transfers"),
        FileTransfertSentTotalSize("File Transfers - Total Size"),
        FileTransfertSentAverageSize("File Transfers - Average Size"),

        // Track D to R time
        DToRSumTime("D to R Time - Sum"),
        DToRAverageTime("D to R Time - Average"),
        DToRCount("D to R Time - Count"),

        // Number of contacts
        NumberOfContacts("Number of contacts"),
        NumberOfOuterCircleContacts("Outer Circle Contacts"),


        // Number of active oneonone chats
        NumberOfActiveChats("Number of active chats"),

        // Number of active groups
        NumberOfActiveGroupChats("Number of active group chats"),

        // Number of groups
        NumberOfGroups("Number of groups"),

        // Number of updates
        NumberOfNewUpdates("Number of new updates"),

        // Number of group updates
        NumberOfNewGroupUpdates("Number of new group updates"),

        // Number of new invites
        NumberOfNewInvites("Number of new invites"),

        // Number of new group invites
        NumberOfNewGroupInvites("Number of new group invites"),

        // Message Retract Metrics
        NumberOfRecallMessageSuccesses("Number of Retract Message Successes"),
        NumberOfRecallMessageFailures("Number of Retract Message Failures"),
        RecallMessageAverageAge("Retract Message Average Age"),
        RecallMessageMinimumAge("Retract Message Minimum Age"),
        RecallMessageMaximumAge("Retract Message Maximum Age"),


        // Daily event summary with timeSpanned
        DailyEventTimeSpanned("DailyEventTimeSpanned"),

        // Briroto metrics
        BrirotoSentNumber("Briroto sent messages"),
        BrirotoSentDurationSum("Briroto sent duration sum in minutes"),
        BrirotoSentDurationAvg("Briroto sent duration average in minutes"),
        TimeInBrirotoViewer("Briroto map views"),

        // Generic Sticker Properties
        StickerId("Sticker ID"),
        StickerStoreInvokeSource("Invoke Source"),
        StickerPackId("Sticker Pack ID"),
        StickerPrice("Sticker Price"),

        // Sticker Store Properties
        StickerSelectionSource("Source"),
        /**
         * StickerSelectionSource, StoreSelectionSource and StoreVGSelectionSource all use the
         * label "Source", so in one JSON object they write the same key.
         */
        StickerDetailsSource("Sticker Details Source"),
        StickerSourceStickerId("Source Sticker ID"),
        StickerSourcePreviousStickerPackId("Source Previous Sticker Pack ID"),
        StickerSourceStoreGridLocation("Source Store Grid Location"),
        StickerSourceStickerDetailsViewed("Source Sticker Details Viewed"),
        StickerSuccessfulPurchase("Successful Purchase"),

        // Sticker Action Click Properties
        StickerLocation("Sticker Location"),
        StickerTimeToRead("Time To Read"),
        StickerClickLink("Sticker Click Link"),

        // Sticker Details Views
        StickerDetailsView("Total Number of Sticker Details View"),

        // New Conversation Properties
        ConversationType("Conversation"),
        ConversationRole("Conversation Role"),
        ParticipantCount("Participant Count"),
        Participants("Participants"),

        // Sticky Notifications
        SettingsHaveConnectedNotificationOn("Settings Have Connected Notification On"),

        // Count Out of Memory Errors
        NumberOfOutOfMemory("Total Number of Out Of Memory Events"),

        NumberOfOutOfMemoryAds("Total Number of Out Of Memory Events Ads"),

        // Videos
        NumberOfVideosSent("Total Number of Videos Sent by User"),
        TotalVideoDurationSent("Total duration sent video length in seconds"),
        ChatListVisitsPerDay("Chat List Visit Count"),
        AvgChatListSizePerDay("Chat List Size"),
        FeedsVisitsPerDay("Feeds Visit Count"),
        FeedsOnScreenDurationAvg("Feeds On Screen Avg"),
        FeedsOnScreenDurationMax("Feeds On Screen Max"),
        FeedsOnScreenDurationMin("Feeds On Screen Min"),
        FeedsAwayDurationAvg("Feeds Away Time Avg"),
        FeedsAwayDurationMax("Feeds Away Time Max"),
        FeedsAwayDurationMin("Feeds Away Time Min"),
        FeedFeaturedChannelJoin("Channels - Joins from Promoted"),
        FeedNumberOfPicturePost("Feeds Picture Post"),

        // Ads
        AdOpportunitiesFilled("Ad Opportunities Filled"),
        AdOpportunitiesFirstMissed("Ad Opportunities First Missed"),
        AdOpportunitiesAllMissed("Ad Opportunities All Missed"),
        AdVideoErrors("Ad Video Errors"),
        AdFacebookNotAvailable("Ad Facebook Not Available"),

        // Store
        // Store Home Page and Store View
        StoreSelectionSource("Source"),
        StoreBannerId("Banner ID"),
        StoreBannerClickLink("Banner Click Link"),

        // Store Virtual Good
        StoreVGId("Virtual Good ID"),
        StoreVGSelectionSource("Source"),
        StoreVGSelectionAction("Action"),

        // Setup Tracking
        TotalSetupTime("Total Setup Time"),
        TotalLoadingTime("Total Loading Time"),
        /**
         * The setup screen properties select fields in addTimeToProperty and are not among the
         * daily event keys.
         */
        TimeInSplash("Time in Splash"),
        TimeInLogin("Time in Login"),
        TimeInSettingUpBbm("Time in Setting Up BBM"),
        TimeInFindFriendsLoading("Time in Find Friends on BBM"),
        TimeInDeviceSwitchLoading("Time in Switching BBM to This Device"),
        TimeInDeviceSwitch("Time in Device Switch"),
        TimeInAddFriends("Time in Add Friends"),
        TimeInInviteFriends("Time in Invite Friends"),
        TimeInSetupError("Time in Setup Error"),
        NumberOfBbidErrors("Number of BBID Errors"),
        LastBbidError("Last BBID Error"),
        NumberOfBbmCoreErrors("Number of BBM Core Errors"),
        LastBbmCoreError("Last BBM Core Error"),
        NumberOfAddFriends("Number of Add Friends"),
        NumberOfInviteFriends("Number of Invite Friends"),
        NumberOfSentAddFriends("Number of Sent Add Friends"),
        NumberOfSentInviteFriends("Number of Sent Invite Friends"),
        DeviceSwitchCancelCount("Device Switch - Cancel Count"),
        DeviceSwitchContinueCount("Device Switch - Continue Count"),
        AllowContactUpload("Allow Contact Upload"),
        NewAccount("New Account"),

        // Sticker store View
        NumberOfStickersViewFromDiscover("Number of Stickers View from Discover"),
        NumberOfSubscriptionsViewFromDiscover("Number of Subscriptions View from Discover"),
        NumberOfTopPicksViewFromDiscover("Number of Top Picks View from Discover"),

        // Connection status
        NumberOfTimesConnectionShowsNotConnected("Number of Times Connection Shows Not Connected"),
        NumberOfTimesConnectionShowsLimitedConnection("Number of Times Connection Shows Limited Connection"),
        NumberOfTimesConnectionShowsConnected("Number of Times Connection Shows Connected"),

        // Link statuses
        NumberOfTimesConnectionToServerStarts("Number of Times Raw Connection to Server Starts"),
        NumberOfTimesConnectionToServerStops("Number of Times Raw Connection to Server Stops"),
        NumberOfTimesConnectionToWifiStarts("Number of Times Raw Connection to Wifi Starts"),
        NumberOfTimesConnectionToMobileStarts("Number of Times Raw Connection to Mobile Starts"),
        NumberOfTimesConnectionToOtherStarts("Number of Times Raw Connection to Other Starts"),

        // Service Status
        NumberOfServiceStarts("Number of Service Starts"),
        NumberOfAppStarts("Number of Application Starts"),

        // In App Search
        NumberOfInAppSearchLaunches("Opened In App Search Screen"),

        // Call Rating
        CallRatingEventCallID("Call ID"),
        CallRatingEventCallEndReason("Call End Reason"),
        CallRatingEventCallSurveyAction("Call Survey Action"),
        CallRatingEventCallRatingInStars("Call Rating in Stars"),
        CallTelemetryData("Telemetry Data"),

        // UnusualError
        UnusualErrorType("Unusual Error Type"),
        UnusualErrorCount("Unusual Error Count"),

        // GCM Push
        RegisteredForGcm("Client Successfully Requested A GCM Registration Id"),
        NumberOfGcmMessagesReceived("Number of GCM BBM Messages Received"),
        NumberOfGcmMessagesReceivedWhileRunning("Number of GCM Messages Received While Running"),
        NumberOfTimesMessagesReceivedAfterGcmPush("Number of Times Messages Received On Startup From GCM Push"),
        NumberOfTimesMessagesReceivedWithoutGcmPush("Number of Times Messages Received On Startup Without GCM Push"),
        GooglePlayServicesAvailable("Google Play Services Is Available");

        private String label;

        /**
         * Each constant keeps its label for toString.
         */
        private EventProperty(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The labels are Mixpanel event names. UnusualError's label is also the key of the nested
     * error object inside the daily event.
     */
    public enum EventName {
        DailyEvent("Daily Event"),
        StickerActionClickEvent("Sticker Action Click Event"),
        StickerPurchaseEvent("Sticker Purchase Event"),
        SubscriptionPurchaseEvent("Subscription Purchase Event"),
        StorePurchaseRestoreEvent("Store Purchase Restore Event"),
        SignUpEvent("Sign Up Event"),
        SignInEvent("Sign In Event"),
        SetupStalled("Setup Stalled"),
        CallRatingEvent("Call Rating Event"),
        CallTelemetryEvent("Call Telemetry Event"),
        UnusualError("Unusual Error"),
        StoreBannerActionClickEvent("Click Shop Home Page Banner"),
        StoreStickerPackActionClickEvent("Click Shop Home Page Sticker Pack"),
        StoreVGActionClickEvent("Click Shop Home Page Virtual Good"),
        StoreVGListActionClickEvent("Click Shop listing Virtual Good"),
        StoreVGListViewEvent("View VG  listing Event"),
        StoreVGInvokeEvent("Click from VG page") ;

        private String name;
        /**
         * The name given here is what toString returns and what track receives.
         */
        EventName(String n) {
            name = n;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
