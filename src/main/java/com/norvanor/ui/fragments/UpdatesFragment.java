/*
 * Builds and shows a feed that merges contacts' status updates, group updates, channel posts, a
 * featured-channels card, sponsored posts and client ads, filtered by a scope of all, contacts or
 * channels. Three derived-list loaders gather the items, and each result passes through
 * buildOutputList, which sorts newest first and, for the active scope, keeps the displayed list
 * stable while newer items wait behind a refresh button. A set of monitors driven by session
 * settings places ads: on each scroll stop, scrollRunMonitor chooses between a near-top placement
 * and scroll-based insertion, while batchRequestMonitor and forceAdMonitor request more ads.
 * enableMonitors and disableMonitors, called from onResume and onPause, start and stop this
 * machinery. setUpdateType swaps adapters for a scope, and refreshFeeds queues at most one delayed
 * RefreshRunnable on mHandler.
 */
package com.norvanor.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.ScreenName;
import com.norvanor.adapters.trackers.ScreenViewTracker;
import com.norvanor.adapters.trackers.SubMenu;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.ads.AdActionRecorder;
import com.norvanor.ads.AdImageLoader;
import com.norvanor.ads.AdRecord;
import com.norvanor.ads.AdRequestMediator;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.Promotion;
import com.norvanor.ads.ThumbnailLoader;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.feed.AdFeedItem;
import com.norvanor.bali.ui.feed.ChannelFeedItem;
import com.norvanor.bali.ui.feed.ClientAdFeedItem;
import com.norvanor.bali.ui.feed.ContactFeedItem;
import com.norvanor.bali.ui.feed.FeaturedChannelFeedItem;
import com.norvanor.bali.ui.feed.FeedItem;
import com.norvanor.bali.ui.feed.UpdateItemHelper;
import com.norvanor.bali.ui.feed.FeedItemType;
import com.norvanor.bali.ui.feed.GroupFeedItem;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.bali.ui.main.base.ToolbarClickListener;
import com.norvanor.bali.ui.main.drawer.DrawerModels;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedChannel;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.Post;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.d.text.DerivedList;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.feeds.AdImpressionTask;
import com.norvanor.feeds.FeedsConfig;
import com.norvanor.feeds.FeedsTrackerEvents;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.FeedUpdate;
import com.norvanor.group.GroupService;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.timeline.TimelineRepository;
import com.norvanor.ui.AnimationUtil;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.PersonalStatusBar;
import com.norvanor.ui.activities.FeedsLikesNotificationActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.adapters.UpdatesAdapter;
import com.norvanor.ui.dialogs.BottomSheetDialogs;
import com.norvanor.ui.views.BadgeTextView;
import com.norvanor.util.AdWebView;
import com.norvanor.util.AdWebViewPool;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the adapters' visibility checker through isFeedVisible, and as the contextual-menu
 * callback through toTitle, onItemClicked, handleItemClick and populateMenu. onAttach rejects any
 * host that is not a MainActivity, and the many MainActivity casts below depend on that check.
 */
public class UpdatesFragment extends MonitoredFragment implements UpdatesAdapter.VisibilityChecker,
        ContextualMenuHandler.ContextualMenuCallback {

    /**
     * Both interpolators are static and shared by every instance. The accelerating one drives the
     * refresh button's shrink, and the overshooting one drives its grow.
     */
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * Milliseconds for the refresh button's scale-up. HIDE_ANIMATION_DURATION, just below, is the
     * shorter scale-down.
     */
    private static final int ANIMATION_DURATION = 200;
    private static final int HIDE_ANIMATION_DURATION = 100;

    /**
     * Number of extra positions scanned past the scroll window when placing an ad.
     */
    private static final int AD_BATCHING_BUFFER = 20;

    /**
     * Outcome of forceAdRequest. forceAdMonitor treats REQUEST_SENT and REQUEST_NOT_SENT as
     * finished, while TRY_AGAIN makes it report unsatisfied, because the list or the frequency
     * settings are not ready yet.
     */
    private enum AdRequestResult {
        REQUEST_SENT,
        REQUEST_NOT_SENT,
        TRY_AGAIN
    }

    /**
     * mAdapter wraps mListAdapter for the ListView. setUpdateType replaces both for each scope,
     * enable/disableMonitors resume and pause them, and onDetach releases them and sets them to
     * null.
     */
    ParticipantListAdapter mAdapter;
    UpdatesAdapter mListAdapter;
    private EmoticonPanelViewLayout mEmoticonPanelLayout;
    /**
     * Set only in onViewCreated. addAdsToList does nothing until it is true, so pending ad
     * mappings are not sent before the view exists.
     */
    private boolean viewCreated;
    private TimelineRepository timeline;
    // scroll specific ad information
    private String lastPositionedAdId;
    private ContextualMenuHandler<FeedItem> mContextualMenuHandler;
    /**
     * Opportunity id passed with each ad list-change request. onCreateView and every scroll stop
     * assign a fresh id, requestAdBatch copies the mediator's id, and insertPromotion generates
     * one when it is still null.
     */
    private String adRequestToken;
    /**
     * Created in onCreateView and set to null in onDetach. insertPromotion and requestAdBatch
     * check for null before use, so callbacks that arrive after detach place or request nothing.
     */
    private AdRequestMediator mRequestMediator;
    /**
     * The result list displayed by the update list adapters.
     */
    private ArrayList<FeedItem> lastOutputList;
    /**
     * Exists only while the ALL scope is active, because only the default branch of setUpdateType
     * creates it. It is started and stopped alongside the other monitors.
     */
    private AdImpressionTask impressionTracker;
    /**
     * Not assigned anywhere in this class. These fields must be set by the activity component's
     * inject(this) call in onCreateView before trackUpdateType, disableMonitors or setUpdateType
     * use them.
     */
    EventTracker requestTracker;
    SafeValidator messageStore;
    TrackerFactory trackerSession;
    /**
     * Scope last reported by trackUpdateType. enableMonitors reports again when the current scope
     * differs, and disableMonitors clears it when the fragment is hidden, so the next visible
     * start reports once more.
     */
    private DrawerModels.ScopeFilter lastLoadedType;
    /**
     * Replaced on each scope change: setUpdateType stops the old tracker before building a new one
     * and starts the new one last. disableMonitors stops it too.
     */
    private ScreenViewTracker feedTracker;

    /**
     * Activity that this fragment is part of
     */
    Activity activity;
    private PersonalStatusBar mPersonalStatusView;
    private EditText mInputMessage;
    /**
     * avatarLoader and thumbnailLoader share the imageFilter memory cache. disableMonitors and
     * onDetach clear that cache.
     */
    private LegacyImageLoader avatarLoader;
    private AdImageLoader thumbnailLoader;
    private ImageCache imageFilter;
    /**
     * Created in onCreateView. Ad selection filters against it, scroll stops preload into it, and
     * onDetach destroys every web view it holds.
     */
    AdWebViewPool adWebViewPool;

    /**
     * Displays the list of updates.
     */
    ListView mList;

    /**
     * Handles swipe-down-to-refresh.
     */
    SwipeRefreshLayout mRefreshLayout;

    /**
     * UI shows when there are new content to show.
     */
    private Button mRefreshButton;

    /**
     * Looked up once when the fragment is constructed. Most other code calls the Alaskaki getters
     * directly instead.
     */
    private final BadgeCounts appModel = Alaskaki.getAppModel();
    private final BbmdsModel dataStore = Alaskaki.getDataModel();
    /**
     * Shared source for the 2nd-or-3rd-row choice in sponsoredPostRepositionMonitor and for the
     * random featured channel picks.
     */
    private final Random random = new Random();
    /**
     * Current scope, ALL by default. onCreateView restores it from saved state only when the
     * activity is not on the feeds tab.
     */
    private DrawerModels.ScopeFilter updateType = DrawerModels.ScopeFilter.ALL;
    private final String updateTypeKey = "UpdateType";
    private final String listStateKey = "ListState";

    /**
     * Drives animation of delayed operations.
     */
    final Handler mHandler = new Handler();
    /**
     * Non-null while a RefreshRunnable is queued, and refreshFeeds ignores new calls during that
     * time. run, enableMonitors and disableMonitors clear it, and the last two also remove the
     * queued callback.
     */
    Runnable pendingRefresh = null;
    /**
     * True once buildOutputList has held back newer items. It lets a fast downward swipe show the
     * refresh button, and a scroll stop at the very top refresh at once. While it is true,
     * enableMonitors leaves the new-update flags set.
     */
    private boolean newContentFetched = false;

    /**
     * Containing the last display time, which ensure we only update when the earliest display time updates
     */
    private long lastDisplayedTime = 0L;

    /**
     * Sorts newest first by sortTime. For example, times 100, 300, 200 become 300, 200, 100. Equal
     * times compare as 0, so Collections.sort, being stable, keeps their input order.
     */
    private final Comparator<FeedItem> timeComparator = new Comparator<FeedItem>() {
        @Override
        public final int compare(final FeedItem item1, final FeedItem item2) {
            if (item1.sortTime < item2.sortTime) {
                return 1;
            } else if (item1.sortTime > item2.sortTime) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Runs once per registration. It subtracts the toolbar height plus the tab strip height from
     * the emoticon panel's usable height, then unregisters itself.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        /**
         * Reacts to emoticon panel bounds changes.
         */
        @Override
        public final void onGlobalLayout() {
            // This early return skips the removal at the end, so while the fragment is not added
            // the listener stays registered and tries again on the next layout pass.
            if (!isAdded() || activity == null || !(activity instanceof MainActivity)) {
                return;
            }
            ActionBar actionBar = ((MainActivity) activity).getDelegate().getSupportActionBar();
            if (actionBar != null) {
                int actionbarHeightValue = actionBar.getHeight();
                View tabStrip = activity.findViewById(R.id.main_tabstrip);
                // A missing tab strip counts as 0 px. For example, a 56 px action bar and no strip
                // give a 56 px deduction.
                int tabStripHeightValue = tabStrip != null ? tabStrip.getHeight() : 0;
                mEmoticonPanelLayout.setViewHeightDeduction(tabStripHeightValue + actionbarHeightValue);
            }
            // Removal comes last, and runs even when the action bar is null, so the height
            // deduction is attempted only once.
            mEmoticonPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Loaders for the list adapters. Centralizes subscription management.
     */
    final DerivedList<FeedItem> allUpdatesLoader = new DerivedList<FeedItem>() {

        // Gathers the ALL scope: contacts, groups, channel posts only when channels are enabled,
        // the featured card unless channels are not allowed or blocked by policy, and sponsored
        // posts plus client ads only when adsEnabled is set. If any required source is still
        // loading, the missing flag makes buildOutputList return the previous list instead.
        @Override
        protected final List<FeedItem> compute() throws ObservableException {
            boolean missingData = false;
            Alaskaki.getAppModel();
            String localPin = Alaskaki.getDataModel().getLocalPin();
            Alaskaki.getAppModel();
            String localUri = Alaskaki.getDataModel().getLocalUri();
            // Until the local user has both a pin and a uri, an empty list is returned without
            // calling buildOutputList, so lastOutputList is left untouched.
            if (localPin.isEmpty() || localUri.isEmpty()) {
                return new ArrayList<FeedItem>(); // Don't bother to update until this is a valid user
            }
            ArrayList retVal = new ArrayList<FeedItem>();
            boolean contactMissing = addContactItems(retVal);
            if (contactMissing) {
                Logger.info("Missing feeds data contacts");
            }
            boolean groupMissing = addGroupItems(retVal);
            if (groupMissing) {
                Logger.info("Missing feeds data groups");
            }
            // Missing featured channels never count here: addFeaturedChannelItems only logs, and
            // the feed does not wait for it.
            boolean dataMissing = contactMissing || groupMissing;

            ChannelUtil.ServiceStatus channelStatus = Alaskaki.getDataModel().getChannelsState();
            if (channelStatus == ChannelUtil.ServiceStatus.STATUS_ENABLED) {
                boolean channelMissing = addChannelItems(retVal);
                if (channelMissing) {
                    Logger.info("Missing feeds data channels");
                }
                dataMissing = dataMissing || channelMissing;
            }
            if (channelStatus != ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED
                    && channelStatus != ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY
                    && addFeaturedChannelItems(retVal)) {
                Logger.info("Missing feeds data featured channels, but not waiting for it");
            }

            // The adsEnabled setting is read from its JSON "value" field and defaults to false, so
            // an unset flag hides all ads.
            if (Alaskaki.getSessionModel().getGlobalSetting("adsEnabled").data.optBoolean("value", false)) {
                boolean promoMissing = addSponsoredPostItems(retVal);
                if (promoMissing) {
                    Logger.info("Missing feeds data sponsored posts");
                }
                // With ads on, pending sponsored posts also hold back the whole list. With ads
                // off, only contacts, groups and channels decide.
                if (dataMissing || promoMissing) {
                    missingData = true;
                }
                // Client ads are added even when sponsored posts are pending. If anything is
                // missing, buildOutputList discards this list anyway.
                addClientAdItems(retVal);
            } else {
                missingData = dataMissing;
            }
            return buildOutputList(retVal, DrawerModels.ScopeFilter.ALL, missingData);
        }
    };

    /**
     * Contacts-only scope. The missing flag comes straight from addContactItems, so groups,
     * channels and ads never delay this list.
     */
    final DerivedList<FeedItem> contactsUpdatesLoader = new DerivedList<FeedItem>() {

        @Override
        protected final List<FeedItem> compute() throws ObservableException {
            Alaskaki.getAppModel();
            String localPin = Alaskaki.getDataModel().getLocalPin();
            Alaskaki.getAppModel();
            String localUri = Alaskaki.getDataModel().getLocalUri();
            if (localPin.isEmpty() || localUri.isEmpty()) {
                return new ArrayList<FeedItem>(); // Don't bother to update until this is a valid user
            }
            ArrayList retVal = new ArrayList<FeedItem>();
            boolean contactMissing = addContactItems(retVal);
            return buildOutputList(retVal, DrawerModels.ScopeFilter.CONTACTS, contactMissing);
        }
    };

    /**
     * Channels-only scope. Unlike the ALL loader, it adds channel posts without checking the
     * channels service state. Featured channels and ads follow the same rules as the ALL scope.
     */
    final DerivedList<FeedItem> channelsUpdatesLoader = new DerivedList<FeedItem>() {

        @Override
        protected final List<FeedItem> compute() throws ObservableException {
            boolean missingData = false;
            Alaskaki.getAppModel();
            String localPin = Alaskaki.getDataModel().getLocalPin();
            Alaskaki.getAppModel();
            String localUri = Alaskaki.getDataModel().getLocalUri();
            if (localPin.isEmpty() || localUri.isEmpty()) {
                return new ArrayList<FeedItem>(); // Don't bother to update until this is a valid user
            }
            ArrayList retVal = new ArrayList<FeedItem>();
            boolean channelMissing = addChannelItems(retVal);
            ChannelUtil.ServiceStatus channelStatus = Alaskaki.getDataModel().getChannelsState();
            if (channelStatus != ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED
                    && channelStatus != ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY
                    && addFeaturedChannelItems(retVal)) {
                Logger.info("Missing feeds data featured channels, but not waiting for it");
            }
            if (Alaskaki.getSessionModel().getGlobalSetting("adsEnabled").data.optBoolean("value", false)) {
                // When channel posts are missing, the || short-circuits and skips sponsored posts.
                // That is harmless, because missingData is true and buildOutputList replaces this
                // list with the previous one.
                if (channelMissing || addSponsoredPostItems(retVal)) {
                    missingData = true;
                }
                addClientAdItems(retVal);
            } else {
                missingData = channelMissing;
            }
            return buildOutputList(retVal, DrawerModels.ScopeFilter.CHANNELS, missingData);
        }
    };

    /**
     * Returns true, meaning missing, while the data model is refreshing or recent updates are
     * pending. Otherwise it adds a ContactFeedItem for each recent feed message whose author's
     * shareState is YES, and returns false. An empty result is valid and not missing.
     */
    private static boolean addContactItems(ArrayList list) throws ObservableException {
        boolean retVal = true;
        Alaskaki.getAppModel();
        if (!Alaskaki.getDataModel().refreshing) {
            Alaskaki.getAppModel();
            if (!Alaskaki.getDataModel().observeRecentUpdate().isPending()) {
                Alaskaki.getAppModel();
                for (FeedMessage feedItem : (List<FeedMessage>) Alaskaki.getDataModel().observeRecentUpdate().get()) {
                    UserProfile profile = Alaskaki.getDataModel().getUser(feedItem.userUri);
                    if (profile.shareState == TriState.YES) {
                        list.add(new ContactFeedItem(feedItem, profile));
                    }
                }
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Returns true as soon as the groups list is pending, any group's existence is MAYBE, or a
     * followed group's update list is pending or holds a MAYBE update. Items for earlier groups
     * may already be added by then, but the caller discards the list when this reports missing.
     * Groups marked to ignore updates, and groups that do not exist, contribute nothing.
     */
    private static boolean addGroupItems(ArrayList list) throws ObservableException {
        Alaskaki.getAppModel();
        ObservableList groupsList = Alaskaki.getUiModels().queryGroups();
        if (groupsList.isPending()) {
            return true;
        }
        for (GroupSettings groupInfo : (List<GroupSettings>) groupsList.get()) {
            if (groupInfo.getExists() == TriState.MAYBE) {
                return true;
            }
            if (groupInfo.getExists() == TriState.YES && !groupInfo.ignoreUpdatesForThisGroup) {
                String uri = groupInfo.uri;
                Alaskaki.getAppModel();
                ObservableList updatesList = Alaskaki.getUiModels()
                        .queryEntities(new EntityKey("groupUpdates", uri), FeedUpdate.class);
                if (updatesList.isPending()) {
                    return true;
                }
                for (int i = 0; i < ((List) updatesList.get()).size(); i++) {
                    FeedUpdate update = (FeedUpdate) ((List) updatesList.get()).get(i);
                    if (update.getExists() == TriState.MAYBE) {
                        return true;
                    }
                    if (update.getExists() == TriState.YES) {
                        list.add(new GroupFeedItem(update, groupInfo));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pending recent channel posts report missing. Otherwise each post is kept only when its
     * channel exists with YES and its content is non-empty. Posts whose channel is MAYBE are
     * silently skipped rather than reported missing.
     */
    private static boolean addChannelItems(ArrayList items) throws ObservableException {
        Alaskaki.getAppModel();
        ObservableList list = Alaskaki.getDataModel().observeRecentChannelPosts();
        Logger.debug("start addChannelsToList");
        boolean retVal;
        if (list.isPending()) {
            Logger.debug("exit addChannelsToList recentChannelPosts is pending");
            retVal = true;
        } else {
            for (Post post : (List<Post>) list.get()) {
                Alaskaki.getAppModel();
                Channel channel = Alaskaki.getDataModel().getChannel(post.channelUri);
                if (channel.exists == TriState.YES && !TextUtils.isEmpty(post.content)) {
                    items.add(new ChannelFeedItem(post, channel));
                }
            }
            Logger.debug("finish addChannelsToList, outputList size: %d", Integer.valueOf(items.size()));
            retVal = false;
        }
        return retVal;
    }

    /**
     * Builds the featured card from the stored channel uris that featuredChannelMonitor chose. Any
     * MAYBE channel returns true at once. Video channels go to the front through add(0), so
     * non-video A, video B, non-video C become [B, A, C]. The card is added only when exactly
     * three channels exist, and it sorts at the stored last-inserting timestamp.
     */
    private boolean addFeaturedChannelItems(ArrayList items) throws ObservableException {
        Set<String> featuredChannelIds = Alaskaki.getSetupConfig().getUpdateFeaturedChannelUris();
        ArrayList<Entity> featuredChannels = new ArrayList<>();
        for (String channelUri : featuredChannelIds) {
            Alaskaki.getAppModel();
            Channel channel = Alaskaki.getDataModel().getChannel(channelUri);
            if (channel.exists == TriState.MAYBE) {
                return true;
            }
            if (channel.exists == TriState.YES) {
                if (dataStore.getChannelStats(channelUri).hasVideo) {
                    Logger.debug("Video Featured channel %s is picked to be displayed in popular channels", channelUri);
                    featuredChannels.add(0, channel);
                } else {
                    Logger.debug("Featured channel %s is picked to be displayed in popular channels", channelUri);
                    featuredChannels.add(channel);
                }
            }
        }
        if (featuredChannels.size() == 3) {
            items.add(new FeaturedChannelFeedItem(featuredChannels, Alaskaki.getSetupConfig().getUpdateFeaturedChannelLastInsertingTimestamp()));
        }
        return false;
    }

    /**
     * Pending ads report missing. A sponsored post whose AdFeedItem has sortTime 0 has not been
     * positioned yet, so it is filtered out instead of sorting to the bottom.
     */
    private static boolean addSponsoredPostItems(ArrayList list) throws ObservableException {
        ObservableList postAds = Alaskaki.getSessionModel().getPostAds();
        if (postAds.isPending()) {
            return true;
        }
        for (Promotion promotion : (List<Promotion>) postAds.get()) {
            FeedItem item = new AdFeedItem(promotion);
            if (item.sortTime != 0L) {
                Logger.debug("Adding SponsoredPost %s to outputList", promotion.id);
                list.add(item);
            } else {
                Logger.debug("Filtering SponsoredPost %s", promotion.id);
            }
        }
        return false;
    }

    /**
     * A client ad needs both a payload and a positionTime above 0. positionClientAd supplies that
     * time, so an unpositioned ad stays hidden until it is placed.
     */
    private static void addClientAdItems(ArrayList list) throws ObservableException {
        for (AdRecord adRecord : (List<AdRecord>) Alaskaki.getSessionModel().clientAds.getItems()) {
            // Only ads that already have content and a position
            if (adRecord.payload != null && adRecord.positionTime > 0L) {
                list.add(new ClientAdFeedItem(adRecord));
            }
        }
    }

    /**
     * Uniform pick over the whole list. Returns null for an empty list, and featuredChannelMonitor
     * treats that as "nothing left to pick".
     */
    private String pickRandomChannelId(ArrayList list) {
        if (list.size() > 0) {
            return (String) list.get(random.nextInt(list.size()));
        }
        return null;
    }

    /**
     * Recomputes whenever the hasNewFeedNotification global changes. Each recompute invalidates
     * the options menu, so onPrepareOptionsMenu rereads the value. onDestroy disposes it and sets
     * it to null, and onPrepareOptionsMenu checks for that null.
     */
    private ComputedValue<Boolean> hasNewFeedNotification = new ComputedValue<Boolean>() {
        @Override
        protected final Boolean compute() throws ObservableException {
            activity.invalidateOptionsMenu();
            return dataStore.getGlobal("hasNewFeedNotification").data.optBoolean("value", false);
        }
    };

    /**
     * Turns a gathered list into what the adapter shows. Missing data yields the last output, or
     * an empty list. Complete data is sorted. The steps that update state (new-content detection,
     * the refresh button, lastOutputList, contact tracking) run only for the loader whose scope
     * matches updateType. Other loaders get their sorted list back without touching that state.
     */
    private ArrayList buildOutputList(ArrayList list, DrawerModels.ScopeFilter filter, boolean missingData) {
        ArrayList outputList = list;
        if (missingData) {
            if (lastOutputList != null) {
                Logger.info("Feeds: Missing feeds data, return previous output list");
                outputList = lastOutputList;
            } else {
                Logger.info("Feeds: Missing feeds data, return empty output list");
                outputList = new ArrayList<>();
            }
        } else {
            Logger.info("Feeds: No missing feeds data");
            Collections.sort(outputList, timeComparator); // Sort the list by timestamp

            // The three loaders share lastOutputList and the button state, so only the active
            // scope may change them.
            if (filter == this.updateType) {
                Logger.info("Feeds: Sorted feeds data");
                // When the newest item is the local user's own status, hasSelf skips the hold-back
                // below, so a status the user just posted appears at once instead of behind the
                // refresh button.
                boolean hasSelf = false;
                if (outputList.size() > 0) {
                    FeedItem item = (FeedItem) outputList.get(0);
                    if (item.type == FeedItemType.CONTACT) {
                        ContactFeedItem contactItem = (ContactFeedItem) item;
                        String localUri = Alaskaki.getDataModel().getLocalUri();
                        if (ObjectUtil.equals(contactItem.contact.uri, localUri)) {
                            Logger.debug("Top Feed item is from self");
                            hasSelf = true;
                        }
                    }
                }
                // Don't show the new content button if we have a new item from ourself.
                if (isVisibleToUser() && !hasSelf && lastOutputList != null && outputList.size() > 0
                        && lastOutputList.size() > 0) {
                    FeedItem outItem = (FeedItem) outputList.get(0);
                    long outTime = outItem.sortTime;
                    FeedItem displayedItem = lastOutputList.get(0);
                    long displayedTime = displayedItem.sortTime;
                    // Without millisecond timestamps, these item types are truncated to whole
                    // seconds before comparing. For example, a contact item at 1,700,000,000,999
                    // becomes 1,700,000,000,000 and is then not newer than a displayed channel
                    // post at 1,700,000,000,500.
                    if (!FeedsConfig.isMsTimestampsEnabled()) {
                        if (outItem.type == FeedItemType.CONTACT || outItem.type == FeedItemType.GROUP
                                || outItem.type == FeedItemType.AD
                                || outItem.type == FeedItemType.ADMOB_NATIVE_CONTENT
                                || outItem.type == FeedItemType.ADMOB_NATIVE_APP_INSTALL
                                || outItem.type == FeedItemType.ADMOB_BANNER
                                || outItem.type == FeedItemType.FACEBOOK_NATIVE_AD) {
                            outTime = outTime / 1000L * 1000L;
                        }
                        if (displayedItem.type == FeedItemType.CONTACT || displayedItem.type == FeedItemType.GROUP
                                || displayedItem.type == FeedItemType.AD
                                || displayedItem.type == FeedItemType.ADMOB_NATIVE_CONTENT
                                || displayedItem.type == FeedItemType.ADMOB_NATIVE_APP_INSTALL
                                || displayedItem.type == FeedItemType.ADMOB_BANNER
                                || displayedItem.type == FeedItemType.FACEBOOK_NATIVE_AD) {
                            displayedTime = displayedTime / 1000L * 1000L;
                        }
                    }
                    // Show the new content button if we have fetched anything newer than what is displayed.
                    if (outTime != 0L && displayedTime != 0L && outTime > displayedTime) {
                        Logger.info("Feeds: New updates! + outTime=" + outTime + " displayedTime=" + displayedTime
                                + " prevTime" + lastDisplayedTime + " outSize=" + outputList.size() + " prevSize="
                                + lastOutputList.size());
                        newContentFetched = true;
                        // The button appears only when this newest time passes lastDisplayedTime
                        // and no swipe refresh is running. Raising lastDisplayedTime stops the
                        // same top item from showing the button again. setUpdateType resets it to
                        // 0.
                        if (outTime > lastDisplayedTime && !mRefreshLayout.isRefreshing()) {
                            Logger.debug("Show new updates/refresh button");
                            showRefreshButton();
                            lastDisplayedTime = outTime;
                        }
                        // remove all the items that are before the previously displayed item
                        while (!((FeedItem) outputList.get(0)).getKey().equals(displayedItem.getKey())) {
                            outputList.remove(0);
                            if (outputList.size() == 0) {
                                break;
                            }
                        }
                        // The trimmed list becomes the baseline, so the next compute compares
                        // against the same top item until a refresh clears lastOutputList.
                        lastOutputList = outputList;
                        return lastOutputList;
                    }
                }
                // Otherwise, return the full list.
                Logger.info("Feeds: Return full output list");
                // Nothing newer, or a self post, means the full list is shown and any stale
                // refresh button is hidden.
                newContentFetched = false;
                hideRefreshButton();
                lastOutputList = outputList;
                // Every contact update in the shown list is reported to the adapter's
                // trackContact, but only when an adapter exists.
                for (FeedItem item : (ArrayList<FeedItem>) outputList) {
                    if (item.type == FeedItemType.CONTACT) {
                        ContactFeedItem contactItem = (ContactFeedItem) item;
                        if (mListAdapter != null) {
                            mListAdapter.trackContact(contactItem.update);
                        }
                    }
                }
            }
        }
        return outputList;
    }

    /**
     * Starts the ad placement logic that fits the current scroll position.
     */
    private final ConditionalMonitor scrollRunMonitor = new ConditionalMonitor() {
        // Reports unsatisfied (false) while adsEnabled or scrollEnabled is still MAYBE. Once both
        // are known and ads are on, it starts one placement path: near-top placement when
        // scrolling ads are off or the list is at row 0, or the last-positioned-ad check when
        // scrolled down. Each scroll stop stops and restarts this monitor, so the choice is made
        // again for the new position.
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean retVal = true;
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting scrollSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            if (adsSetting.state != TriState.MAYBE && scrollSetting.state != TriState.MAYBE) {
                boolean adsEnabled = adsSetting.data.optBoolean("value", false);
                boolean scrollEnabled = scrollSetting.data.optBoolean("value", false);
                if (adsEnabled) {
                    if (!scrollEnabled) {
                        Logger.debug("Scrolling run old 2/3");
                        sponsoredPostRepositionMonitor.start();
                    } else if (mList != null && mList.getFirstVisiblePosition() == 0) {
                        Logger.debug("Scrolling run new 2/3");
                        sponsoredPostRepositionMonitor.start();
                    } else if (mList != null) {
                        Logger.debug("Scrolling run new scrolling");
                        lastPositionedAdMonitor.start();
                    } else {
                        Logger.debug("Scrolling no ListView found");
                    }
                }
            } else {
                retVal = false;
            }
            return retVal;
        }
    };

    /**
     * Shows the scope spinner in the toolbar when channels are available, a plain title otherwise.
     */
    private final ObservableMonitor typeSelectionMonitor = new ObservableMonitor((byte) 0) {
        // Spinner positions 0, 1, 2 hold ALL, CONTACTS and CHANNELS, and the selected index is
        // updateType.ordinal(). They line up only while the enum declares those three constants in
        // that order. When channels are not allowed or blocked, the title stays plain and
        // setUpdateType(ALL) rebuilds the adapters.
        @Override
        protected final void evaluate() throws ObservableException {
            ChannelUtil.ServiceStatus channelStatus = Alaskaki.getDataModel().getChannelsState();
            if (channelStatus != ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED
                    && channelStatus != ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY) {
                ArrayList<DrawerModels.LabeledValue> values = new ArrayList<>();
                values.add(new DrawerModels.LabeledValue(0, DrawerModels.ScopeFilter.ALL, R.string.update_all));
                values.add(new DrawerModels.LabeledValue(1, DrawerModels.ScopeFilter.CONTACTS,
                        R.string.update_contacts));
                values.add(new DrawerModels.LabeledValue(2, DrawerModels.ScopeFilter.CHANNELS,
                        R.string.update_channels));
                showScopeSpinner(values, updateType.ordinal(), getResources().getString(R.string.new_nav_feeds));
            } else {
                setToolbarTitle(getResources().getString(R.string.new_nav_feeds));
                setUpdateType(DrawerModels.ScopeFilter.ALL);
            }
        }
    };

    /**
     * Requests a new ad batch ahead of the user's scroll when few ready ads remain and a stretch
     * of non-ad items lies ahead. Every setting must be YES and the ad list loaded. Every path
     * returns true, so each start makes at most one pass, including the pass where settings are
     * still unknown.
     */
    private final ConditionalMonitor batchRequestMonitor = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting scrollAdSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            JsonSetting scrollBatchSizeSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollBatchSize");
            JsonSetting postFrequencySetting = Alaskaki.getSessionModel().getGlobalSetting("scrollFrequency");
            JsonSetting batchRequestThresholdSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("scrollUnrenderedFetchThreshold");
            JsonSetting openSpaceThresholdSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("scrollOpenSpaceFetchThreshold");
            ObservableList postAds = Alaskaki.getSessionModel().getPostAds();
            if (adsSetting.state == TriState.YES && !postAds.isPending() && scrollAdSetting.state == TriState.YES
                    && scrollBatchSizeSetting.state == TriState.YES && postFrequencySetting.state == TriState.YES
                    && batchRequestThresholdSetting.state == TriState.YES
                    && openSpaceThresholdSetting.state == TriState.YES) {
                boolean adsEnabled = adsSetting.data.optBoolean("value", false);
                boolean scrollAdEnabled = scrollAdSetting.data.optBoolean("value", false);
                int postFrequency = postFrequencySetting.data.optInt("value", 0);
                int openSpaceThreshold = openSpaceThresholdSetting.data.optInt("value", 0);
                int batchedSize = batchRequestThresholdSetting.data.optInt("value", 0);
                List<FeedItem> list = allUpdatesLoader.getItems();
                Logger.debug("allupdateList size: %d", Integer.valueOf(allUpdatesLoader.size()));
                int allUpdatesListSize = list.size();
                if (adsEnabled && scrollAdEnabled && allUpdatesListSize > 0) {
                    List<Promotion> availableAds = AdUtils.filterAds((List) postAds.get(), adWebViewPool);
                    Logger.debug("Scrolling mBatchRequestMonitor ready to insert ad size is " + availableAds.size());
                    // Ads that pass the pool filter are counted as cached. Only when that count is
                    // at or below scrollUnrenderedFetchThreshold does the scan run.
                    if (availableAds.size() > batchedSize) {
                        Logger.debug("Have enough ads in cache. Don't send batch request");
                    } else {
                        // The window starts postFrequency rows before the first row below the
                        // screen. For example, last visible 20 and frequency 5 give start 16, end
                        // 16 + openSpace + 5, and 10 required rows. With last visible 3, start
                        // would be -1, so it clamps to 0, blackOut is set, and the requirement
                        // becomes 3 + 5 + 1 = 9.
                        int start = mList.getLastVisiblePosition() + 1 - postFrequency;
                        boolean blackOut;
                        if (start < 0) {
                            blackOut = true;
                            start = 0;
                        } else {
                            blackOut = false;
                        }
                        int end = start + openSpaceThreshold + postFrequency;
                        int requiredSpace = blackOut ? mList.getLastVisiblePosition() + postFrequency + 1
                                : postFrequency * 2;
                        Logger.debug("Scrolling BatchRequestMonitor checking from " + start);
                        int numberOfValidSpace = 0;
                        // Each ad-like item resets the run of non-ad rows. The first ad seen
                        // during blackout switches the requirement to twice the frequency. A run
                        // reaching the requirement sends one batch request and ends the pass.
                        for (int position = start; position < allUpdatesListSize && position <= end; position++) {
                            Logger.noOp();
                            if (isAdLike(list.get(position))) {
                                Logger.noOp();
                                if (blackOut) {
                                    requiredSpace = postFrequency * 2;
                                    blackOut = false;
                                }
                                numberOfValidSpace = 0;
                            } else {
                                numberOfValidSpace++;
                                new StringBuilder("Scrolling BatchRequestMonitor found a valid item at ")
                                        .append(position).append(" numberOfValidSpace is ").append(numberOfValidSpace);
                                Logger.noOp();
                                if (numberOfValidSpace == requiredSpace) {
                                    requestAdBatch();
                                    Logger.info("Scrolling BatchRequestMonitor batch request sent");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Follows the last ad placed while scrolling and runs the scroll insertion logic once it is rendered or expired.
     */
    private final ObservableMonitor lastPositionedAdMonitor = new ObservableMonitor((byte) 0) {
        // Waits on the ad stored in lastPositionedAdId. When it is rendered, the id is cleared, a
        // batch check starts and insertion runs. When it is unrendered and unexpired, insertion is
        // skipped until it changes. When it is expired, the id is cleared and insertion runs. If
        // no settings are YES or ads are pending, nothing happens.
        @Override
        protected final void evaluate() throws ObservableException {
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting scrollAdSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            JsonSetting uiSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
            ObservableList postAds = Alaskaki.getSessionModel().getPostAds();
            if (adsSetting.state != TriState.YES || postAds.isPending() || scrollAdSetting.state != TriState.YES
                    || uiSettings.state != TriState.YES) {
                return;
            }
            boolean adsEnabled = adsSetting.data.optBoolean("value", false);
            boolean scrollAdEnabled = scrollAdSetting.data.optBoolean("value", false);
            if (adsEnabled && scrollAdEnabled) {
                boolean adFound = false;
                boolean runInsertion = true;
                for (Promotion ad : (List<Promotion>) postAds.get()) {
                    if (!TextUtils.equals(lastPositionedAdId, ad.id)) {
                        continue;
                    }
                    new StringBuilder("Scrolling LastPositionedAdMonitor is last positioned ad rendered ? ")
                            .append(ad.rendered);
                    Logger.noOp();
                    new StringBuilder("Scrolling LastPositionedAdMonitor is last positioned ad expired time larger than current time? ")
                            .append(ad.expiryTime > System.currentTimeMillis() / 1000L);
                    Logger.noOp();
                    adFound = true;
                    if (ad.rendered) {
                        lastPositionedAdId = null;
                        batchRequestMonitor.start();
                    } else if (ad.expiryTime > System.currentTimeMillis() / 1000L) {
                        Logger.noOp();
                        runInsertion = false;
                    } else {
                        lastPositionedAdId = null;
                    }
                    break;
                }
                // A null lastPositionedAdId never matches any ad, so after enableMonitors clears
                // it, this path always runs insertion.
                if (!adFound) {
                    Logger.debug("Scrolling LastPositionedAdMonitor last ad not found");
                    lastPositionedAdId = null;
                    runInsertion = true;
                }
                if (runInsertion) {
                    Logger.info("Scrolling LastPositionedAdMonitor run a scroll insertion logic");
                    scrollAndInsertMonitor.start();
                }
            }
        }
    };

    /**
     * Places the next ready sponsored ad, or an unpositioned client ad, into the first fitting gap
     * below the screen. It reports false when there is no ad to place, and true once it has placed
     * one or given up.
     */
    private final ConditionalMonitor scrollAndInsertMonitor = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean retVal;
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting scrollAdSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            JsonSetting postFrequencySetting = Alaskaki.getSessionModel().getGlobalSetting("scrollFrequency");
            JsonSetting uiSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
            ObservableList postAds = Alaskaki.getSessionModel().getPostAds();
            List<FeedItem> list = allUpdatesLoader.getItems();
            int allUpdatesListSize = list.size();

            if (adsSetting.state != TriState.MAYBE && scrollAdSetting.state != TriState.MAYBE
                    && postFrequencySetting.state != TriState.MAYBE && uiSettings.state != TriState.MAYBE
                    && !postAds.isPending() && allUpdatesListSize != 0) {
                boolean adEnabled = adsSetting.data.optBoolean("value", false);
                boolean scrollAdEnabled = scrollAdSetting.data.optBoolean("value", false);
                if (adEnabled && scrollAdEnabled) {
                    Promotion postAd = AdUtils.selectNextReadyAd((List) postAds.get(), adWebViewPool);
                    if (postAd == null) {
                        Logger.debug("Scrolling ScrollAndInsertMonitor no ad to add");
                    }
                    retVal = postAd != null;

                    if (!retVal || !TextUtils.equals(lastPositionedAdId, postAd.id)) {
                        int postFrequency = postFrequencySetting.data.optInt("value", 0);
                        // The scan covers twice the frequency plus the batching buffer. For
                        // example, frequency 4 and last visible 10 give start 7, end 7 + 28 = 35,
                        // and 8 required rows.
                        int scanLength = postFrequency * 2 + AD_BATCHING_BUFFER;
                        int start = mList.getLastVisiblePosition() + 1 - postFrequency;
                        boolean blackOut = false;
                        if (start < 0) {
                            start = 0;
                            blackOut = true;
                        }
                        int end = start + scanLength;
                        int requiredSpace = blackOut ? mList.getLastVisiblePosition() + postFrequency + 1
                                : postFrequency * 2;
                        int numberOfValidSpace = 0;
                        boolean nonNativeAdShown = false;
                        Logger.debug("Scrolling ScrollAndInsertMonitor checking from " + start);

                        for (int position = start; position >= 0 && position < allUpdatesListSize && position <= end;
                                position++) {
                            Logger.noOp();
                            FeedItem item = list.get(position);
                            if (isAdLike(item)) {
                                // Only delay the show of a plain ad if we are trying to show the same plain ad
                                if (retVal && !isNativeAd(item)
                                        && (!isPlainAd(item) || TextUtils.equals(((AdFeedItem) item).ad.id, postAd.id))) {
                                    Logger.noOp();
                                    end++;
                                    nonNativeAdShown = true;
                                } else {
                                    Logger.noOp();
                                    numberOfValidSpace = 0;
                                    if (blackOut) {
                                        requiredSpace = postFrequency * 2;
                                        blackOut = false;
                                    }
                                }
                            } else {
                                numberOfValidSpace++;
                                new StringBuilder("Scrolling ScrollAndInsertMonitor found a valid item at ")
                                        .append(position).append(" numberOfValidSpace is ").append(numberOfValidSpace);
                                Logger.noOp();
                            }

                            // Checked after every item. On a match, the ad goes frequency-1 rows
                            // back from the run's end. For example, rows 7 to 14 all non-ad with
                            // frequency 4 reach 8 at row 14, giving target 11, or 10 when the same
                            // ad was stepped over.
                            if (numberOfValidSpace == requiredSpace) {
                                int targetPosition = position - postFrequency + 1;
                                if (nonNativeAdShown) {
                                    targetPosition--;
                                }
                                if (targetPosition > 0 && targetPosition < allUpdatesListSize) {
                                    if (retVal) {
                                        // The timestamp is one below the item just above the
                                        // target. With newest-first sorting, the ad then lands
                                        // directly under that item, at the target index.
                                        long insertTime = list.get(targetPosition - 1).sortTime - 1L;
                                        insertPromotion(postAd, insertTime);
                                        lastPositionedAdId = postAd.id;
                                        Logger.info("Scrolling ScrollAndInsertMonitor Successfully inserted ad "
                                                + lastPositionedAdId + " at " + targetPosition);
                                    } else {
                                        // With no sponsored ad, an unpositioned client ad may take
                                        // the slot. Success counts as a filled opportunity and
                                        // ends the monitor.
                                        if (isAdReadyForInsert()
                                                && positionClientAd(list.get(targetPosition - 1).sortTime - 1L)) {
                                            Alaskaki.getEventTracker().incrementAdOpportunitiesFilled();
                                            return true;
                                        }
                                        new StringBuilder("Scrolling ScrollAndInsertMonitor Missed ad insert opportunity position=")
                                                .append(targetPosition).append(" since no ad in cache");
                                        Logger.noOp();
                                    }
                                    // The opportunity is recorded even when postAd is null. A
                                    // false return keeps the monitor waiting for an ad.
                                    Alaskaki.getEventTracker().recordAdOpportunity(postAd);
                                    return retVal;
                                }
                                // A target at index 0 or past the list end is logged and abandoned
                                // with true, so the monitor does not spin on it.
                                Logger.error("Scrolling ScrollAndInsertMonitor fatal logic failure", new Object[0]);
                                return true;
                            }
                        }
                        return retVal;
                    }
                    // The chosen ad is already the last positioned one, so nothing is inserted and
                    // the monitor finishes.
                    Logger.error("Scrolling ScrollAndInsertMonitor We are adding same add that has already been added",
                            new Object[0]);
                    retVal = true;
                } else {
                    retVal = true;
                }
            } else {
                // Unknown settings, pending ads or an empty list keep the monitor waiting.
                retVal = false;
            }
            return retVal;
        }
    };

    /**
     * Ensures some ad will be available for placement when scrolling ads are off. Once every
     * setting is known, it asks the session to clear expired ads, which happens even when ads are
     * disabled. Disabled ads or scrolling mode finish at once. Otherwise forceAdRequest runs, and
     * with prefetch enabled an ad prefetch follows whenever no batch was sent.
     */
    private final ConditionalMonitor forceAdMonitor = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean isSatisfied;
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting enablePostAdPrefetch = Alaskaki.getSessionModel().getGlobalSetting("enablePostAdPrefetch");
            JsonSetting postFrequencySetting = Alaskaki.getSessionModel().getGlobalSetting("postFrequency");
            JsonSetting lastRequestedAdSetting = Alaskaki.getSessionModel().getGlobalSetting("lastRequestedAd");
            JsonSetting scrollAdSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            JsonSetting adsUiSetting = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
            adsUiSetting.getData().has("accountId");
            ObservableList postAds = Alaskaki.getSessionModel().getPostAds();

            if (enablePostAdPrefetch.state != TriState.MAYBE && !postAds.isPending()
                    && postFrequencySetting.state != TriState.MAYBE && lastRequestedAdSetting.state != TriState.MAYBE
                    && adsSetting.state != TriState.MAYBE && scrollAdSetting.state != TriState.MAYBE
                    && adsUiSetting.state != TriState.MAYBE) {
                Alaskaki.getAppModel();
                Alaskaki.getSessionModel().fetchAds(new com.norvanor.ads.AdRepository.EventFactory.ClearExpiredAds());
                if (!adsSetting.data.optBoolean("value", false)) {
                    isSatisfied = true;
                } else if (scrollAdSetting.data.optBoolean("value", false)) {
                    isSatisfied = true;
                } else {
                    if (enablePostAdPrefetch.data.optBoolean("value", false)) {
                        // An unrendered ad already in the list means nothing needs fetching.
                        if (AdUtils.selectNextAd((List) postAds.get()) != null) {
                            return true;
                        }
                        Logger.error("Could not find an unrendered ad", UpdatesFragment.class, new Object[0]);
                        AdRequestResult result = forceAdRequest(postFrequencySetting, lastRequestedAdSetting);
                        Logger.error("Tried to force an ad request with result=" + result, UpdatesFragment.class,
                                new Object[0]);
                        switch (result) {
                            case REQUEST_SENT:
                                return true;
                            case REQUEST_NOT_SENT:
                                Alaskaki.getSessionModel().requestPrefetchAd(true);
                                Logger.error("Prefetched an ad since no unrendered ads", UpdatesFragment.class,
                                        new Object[0]);
                                return true;
                            case TRY_AGAIN:
                                Alaskaki.getSessionModel().requestPrefetchAd(true);
                                Logger.error("Prefetched an ad since no unrendered ads", UpdatesFragment.class,
                                        new Object[0]);
                                return false;
                            default:
                                break;
                        }
                    } else {
                        AdRequestResult result = forceAdRequest(postFrequencySetting, lastRequestedAdSetting);
                        Logger.error("Tried to force an ad with result=" + result, UpdatesFragment.class,
                                new Object[0]);
                        switch (result) {
                            case REQUEST_SENT:
                            case REQUEST_NOT_SENT:
                                return true;
                            case TRY_AGAIN:
                                return false;
                            default:
                                break;
                        }
                    }
                    isSatisfied = false;
                }
            } else {
                isSatisfied = false;
            }
            return isSatisfied;
        }
    };

    /**
     * Walks from the top counting non-ad items newer than the last requested ad time. Reaching
     * postFrequency sends a batch. Meeting an older or equal item first returns REQUEST_NOT_SENT.
     * For example, frequency 3, last requested time 500 and times 900, ad, 800, 700 send at 700,
     * while 900, 400 stop at 400. A list shorter than the frequency sends nothing.
     */
    private AdRequestResult forceAdRequest(JsonSetting adPostFrequencySetting, JsonSetting lastRequestedAdTimeSetting) {
        List<FeedItem> allUpdatesList = allUpdatesLoader.getItems();
        int size = allUpdatesList.size();
        if (size <= 0 || adPostFrequencySetting.state != TriState.YES
                || lastRequestedAdTimeSetting.state != TriState.YES) {
            return AdRequestResult.TRY_AGAIN;
        }
        int postFrequency = adPostFrequencySetting.data.optInt("value", 0);
        long lastRequestedTime = lastRequestedAdTimeSetting.data.optLong("value", 0L);
        if (size >= postFrequency) {
            int countValidPosts = 0;
            for (int index = 0; index < size; index++) {
                if (!isAdLike(allUpdatesList.get(index))) {
                    if (allUpdatesList.get(index).sortTime <= lastRequestedTime) {
                        return AdRequestResult.REQUEST_NOT_SENT;
                    }
                    countValidPosts++;
                    if (countValidPosts >= postFrequency) {
                        requestAdBatch();
                        return AdRequestResult.REQUEST_SENT;
                    }
                }
            }
        }
        return AdRequestResult.REQUEST_NOT_SENT;
    }

    /**
     * Needs ads enabled and a live mediator. The mediator's opportunity id becomes the token that
     * insertPromotion attaches to later list-change requests.
     */
    private void requestAdBatch() {
        if (Alaskaki.getSessionModel().isAdsEnabled() && mRequestMediator != null) {
            mRequestMediator.requestAd(0, false);
            adRequestToken = mRequestMediator.opportunityId;
        }
    }

    /**
     * Either a client ad not yet positioned or a ready mediator ad counts as ready.
     */
    private boolean isAdReadyForInsert() throws ObservableException {
        // The |= loop makes this true if any client ad still has positionTime 0. Otherwise it
        // falls back to the mediator's own readiness.
        AdsModel adModel = Alaskaki.getSessionModel();
        boolean isClientAdReady = false;
        for (AdRecord adRecord : adModel.clientAds.getItems()) {
            isClientAdReady |= adRecord.positionTime == 0L;
        }
        return isClientAdReady || (mRequestMediator != null && mRequestMediator.isAdReady());
    }

    /**
     * Asks the session model to move the ad to insertTime, sent as a decimal string, under the
     * current opportunity token. The inserted action is recorded with a flag that is true for
     * every placement other than Display.
     */
    private void insertPromotion(Promotion postAd, long insertTime) {
        if (mRequestMediator == null) {
            Logger.debug("The AdRequestMediator should not be null. User left context");
            return;
        }
        if (adRequestToken == null) {
            adRequestToken = AdRequestMediator.generateOpportunityId();
        }
        Alaskaki.getSessionModel().requestListChange(postAd.id, Long.toString(insertTime), adRequestToken);
        AdActionRecorder.recordInsertedAction(postAd, AdUtils.bannerContext,
                !postAd.placement.equals(Promotion.Placement.Display));
    }

    /**
     * Positions the first unpositioned client ad at the given time.
     *
     * @param insertTime The time to insert the ad at.
     */
    private static boolean positionClientAd(long insertTime) {
        // Only the first record whose positionTime is 0 is positioned. It is written back with
        // set(i) so the change reaches clientAds, and addClientAdItems then includes it once it
        // also has a payload. Returns false when every record is already positioned.
        List<AdRecord> list = Alaskaki.getSessionModel().clientAds.getItems();
        int listSize = Alaskaki.getSessionModel().clientAds.size();
        for (int i = 0; i < listSize; i++) {
            AdRecord adRecord = list.get(i);
            if (adRecord.positionTime != 0L) {
                continue;
            }
            adRecord.positionTime = insertTime;
            Alaskaki.getSessionModel().clientAds.set(i, adRecord);
            Logger.debug("ClientAd: Successfully positioned ClientAd: " + adRecord.adId + " at position  " + insertTime);
            // track inserted action
            AdActionRecorder.recordInserted(adRecord, false);
            return true;
        }
        Logger.info("ClientAd: Missed ad insert opportunity position=" + insertTime
                + " since no clientAd unordered in cache");
        return false;
    }

    /**
     * Places a sponsored post near the top of the list (2nd or 3rd position).
     */
    private final ConditionalMonitor sponsoredPostRepositionMonitor = new ConditionalMonitor() {
        // Places the next ready ad at the 2nd or 3rd row. It waits while settings or ads are
        // loading, and finishes at once when ads are off. With scrolling ads on and no ready ad,
        // it starts a batch check so later placements have stock.
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            JsonSetting adsSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            JsonSetting postFrequencySetting = Alaskaki.getSessionModel().getGlobalSetting("postFrequency");
            JsonSetting scrollAdSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
            JsonSetting uiSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
            ObservableList postAds = Alaskaki.getSessionModel().getPostAds();

            if (postAds.isPending() || postFrequencySetting.state == TriState.MAYBE
                    || adsSetting.state == TriState.MAYBE || scrollAdSetting.state == TriState.MAYBE
                    || uiSettings.state == TriState.MAYBE) {
                return false;
            }
            if (!adsSetting.data.optBoolean("value", false)) {
                return true;
            }
            boolean scrollAdEnabled = scrollAdSetting.data.optBoolean("value", false);
            Promotion postAd = AdUtils.selectNextReadyAd((List) postAds.get(), adWebViewPool);
            if (postAd == null && scrollAdEnabled) {
                batchRequestMonitor.start();
            }
            boolean retVal = postAd != null;

            boolean listWalked = false;
            List<FeedItem> unfilteredUpdatesList = allUpdatesLoader.getItems();
            int unfilteredUpdatesListSize = unfilteredUpdatesList.size();
            // The offset is 1 or 2, and the timestamp sits one below row offset-1. For example,
            // offset 2 over times 900, 800, 700 gives 799, so the ad sorts under 800 as the third
            // row, and offset 1 gives 899 as the second row.
            int randomOffset = random.nextInt(2) + 1;
            Logger.error("Target position for unrendered ad is " + (randomOffset + 1), UpdatesFragment.class,
                    new Object[0]);
            if (unfilteredUpdatesListSize > 0 && postFrequencySetting.state == TriState.YES) {
                int postFrequency = postFrequencySetting.data.optInt("value", 0);
                int numberOfNonAdUpdates = 0;
                boolean isSuitable = false;
                // The list must hold at least postFrequency rows plus the offset before a near-top
                // placement is considered.
                if (unfilteredUpdatesListSize >= postFrequency + randomOffset) {
                    long placementTimestamp = unfilteredUpdatesList.get(randomOffset - 1).sortTime - 1L;
                    Logger.warn("Inserting Time stamp is " + placementTimestamp, UpdatesFragment.class,
                            new Object[0]);
                    // Counts non-ad rows older than the placement time until postFrequency is
                    // reached. It stops without success at a native ad, at any ad when there is
                    // none to place, or at a different plain ad. With timestamp 799 and frequency
                    // 3, times 900, 800, 700, 600, 500 succeed at 500.
                    for (int i = 0; i < unfilteredUpdatesListSize; i++) {
                        listWalked = true;
                        FeedItem feedRowItem = unfilteredUpdatesList.get(i);
                        if (isAdLike(feedRowItem)) {
                            if (!retVal || isNativeAd(feedRowItem)) {
                                break;
                            }
                            // A different plain ad is already placed before the insertion position
                            if (isPlainAd(feedRowItem)
                                    && !TextUtils.equals(((AdFeedItem) feedRowItem).ad.id, postAd.id)) {
                                break;
                            }
                        } else if (feedRowItem.sortTime < placementTimestamp) {
                            new StringBuilder("Found valid update at position = ").append(i + 1);
                            Logger.noOp();
                            numberOfNonAdUpdates++;
                            Logger.noOp();
                        } else {
                            new StringBuilder("Skipping update at position = ").append(i + 1)
                                    .append(" with time stamp ").append(feedRowItem.sortTime);
                            Logger.noOp();
                        }
                        if (numberOfNonAdUpdates == postFrequency) {
                            isSuitable = true;
                            break;
                        }
                    }
                }

                // With scrolling ads on, the near-top slot is used only while the list shows row
                // 0.
                if (isSuitable && (!scrollAdEnabled || mList.getFirstVisiblePosition() == 0)) {
                    long placementTimestamp = unfilteredUpdatesList.get(randomOffset - 1).sortTime - 1L;
                    if (retVal) {
                        insertPromotion(postAd, placementTimestamp);
                        Logger.info("Scrolling SponsoredPostRepositionMonitor inserted the 2/3 ad " + postAd.id
                                + " at position " + randomOffset + " with timestamp " + placementTimestamp);
                        // In scrolling mode the placed ad becomes the last positioned ad, and the
                        // follow-up monitor continues placing further down once it renders or
                        // expires.
                        if (scrollAdEnabled) {
                            lastPositionedAdId = postAd.id;
                            lastPositionedAdMonitor.start();
                        }
                    } else {
                        // Without a sponsored ad, a ready client ad may fill the near-top slot.
                        if (isAdReadyForInsert() && positionClientAd(placementTimestamp)) {
                            Alaskaki.getEventTracker().incrementAdOpportunitiesFilled();
                            return true;
                        }
                        Logger.info("Scrolling SponsoredPostRepositionMonitor Missed ad insert opportunity since no ad in cache");
                    }
                    Alaskaki.getEventTracker().recordAdOpportunity(postAd);
                } else if (!retVal) {
                    retVal = false;
                } else if (scrollAdEnabled && listWalked) {
                    Logger.debug("Scroll SponsoredPostRepositionMonitor tried to insert 2/3 but failed");
                    lastPositionedAdMonitor.start();
                    retVal = true;
                } else {
                    retVal = false;
                }
            } else {
                retVal = false;
            }
            return retVal;
        }
    };

    /**
     * Marks recent contact updates read up to the last entry. For example, five updates send the
     * id at index 4. Nothing is sent when the list is empty.
     */
    private final ObservableMonitor channelRequestTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            BadgeCounts model = appModel;
            int totalSize = ((List) Alaskaki.getDataModel().observeRecentUpdate().get()).size();
            if (totalSize > 0) {
                model = appModel;
                List<FeedMessage> messages = (List<FeedMessage>) Alaskaki.getDataModel().observeRecentUpdate().get();
                totalSize--;
                String messageId = messages.get(totalSize).id;
                model = appModel;
                Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.MarkRecentUpdatesRead(messageId));
            }
        }
    };

    /**
     * Chooses and stores the three featured channels, and the time the featured card sorts at. All
     * five settings must be known, and any NO is logged and ends the monitor. Both time
     * frequencies arrive in seconds and are converted to milliseconds.
     */
    private final ConditionalMonitor featuredChannelMonitor = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            JsonSetting featuredChannelEnabledSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedEnabled");
            JsonSetting featuredChannelScoreFreqSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedHighActivityFreq");
            JsonSetting featuredChannelHighScoreTimeFreqSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedHighActivityTimeFreq");
            JsonSetting featuredChannelIndexSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedIndex");
            JsonSetting featuredChannelLowScoreTimeFreqSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedLowActivityTimeFreq");
            if (featuredChannelEnabledSetting.state == TriState.MAYBE
                    || featuredChannelScoreFreqSetting.state == TriState.MAYBE
                    || featuredChannelHighScoreTimeFreqSetting.state == TriState.MAYBE
                    || featuredChannelIndexSetting.state == TriState.MAYBE
                    || featuredChannelLowScoreTimeFreqSetting.state == TriState.MAYBE) {
                return false;
            } else if (featuredChannelEnabledSetting.state == TriState.NO
                    || featuredChannelScoreFreqSetting.state == TriState.NO
                    || featuredChannelHighScoreTimeFreqSetting.state == TriState.NO
                    || featuredChannelIndexSetting.state == TriState.NO
                    || featuredChannelLowScoreTimeFreqSetting.state == TriState.NO) {
                Logger.error("featured channel feed missing config", new Object[0]);
                return true;
            }
            boolean featuredChannelEnabled = featuredChannelEnabledSetting.data.optBoolean("value");
            int scoreFrequency = featuredChannelScoreFreqSetting.data.optInt("value");
            long highFrequency = featuredChannelHighScoreTimeFreqSetting.data.optLong("value") * 1000L;
            int index = featuredChannelIndexSetting.data.optInt("value");
            long lowFrequency = 1000L * featuredChannelLowScoreTimeFreqSetting.data.optLong("value");
            List<FeedItem> unfilteredUpdatesList = allUpdatesLoader.getItems();
            int unfilteredUpdatesListSize = unfilteredUpdatesList.size();
            long now = System.currentTimeMillis();
            long lastFeaturedTime = Alaskaki.getSetupConfig().getUpdateFeaturedChannelLastInsertingTimestamp();
            if (!featuredChannelEnabled) {
                Logger.error("featured channel feed disabled but this should not be run", new Object[0]);
                return true;
            } else if (scoreFrequency < 0 || index < 0 || highFrequency < 0L || lowFrequency < 0L) {
                Logger.error("featured channel feed config is wrong, aborting", new Object[0]);
                return true;
            }
            ObservableList featuredChannels = dataStore.observeFeaturedChannel();
            // An empty feed keeps the monitor waiting, but too few rows for the configured index,
            // or fewer than three featured channels, ends it.
            if (featuredChannels.isPending() || unfilteredUpdatesListSize == 0) {
                return false;
            } else if (index >= unfilteredUpdatesListSize) {
                Logger.debug("featured channel feed not enough updates");
                return true;
            }
            if (((List) featuredChannels.get()).size() < 3) {
                Logger.error("featured channel list is smaller than 3", new Object[0]);
                return true;
            }

            // a picked channel that is gone, no longer featured or already subscribed needs a new pick
            HashSet<String> oldFeaturedChannelIds = (HashSet) Alaskaki.getSetupConfig().getUpdateFeaturedChannelUris();
            HashSet<String> newFeaturedChannelIds = new HashSet<>();
            ArrayList<String> currentFeaturedIds = new ArrayList<>();
            for (FeaturedChannel channel : (List<FeaturedChannel>) featuredChannels.get()) {
                currentFeaturedIds.add(channel.uri);
            }
            boolean channelListChanged = false;
            for (String channelId : oldFeaturedChannelIds) {
                Channel channel = dataStore.getChannel(channelId);
                if (channel.exists == TriState.MAYBE) {
                    return false;
                }
                if (channel.exists == TriState.NO) {
                    channelListChanged = true;
                    continue;
                }
                if (!currentFeaturedIds.contains(channelId)) {
                    channelListChanged = true;
                    continue;
                }
                if (!channel.subscribed && !channel.isPrivate) {
                    newFeaturedChannelIds.add(channelId);
                    continue;
                }
                channelListChanged = true;
            }
            // A high-activity feed is one where the item at index scoreFrequency is newer than the
            // last featured time, meaning more than scoreFrequency items arrived since.
            boolean highScoreExpired = unfilteredUpdatesListSize > scoreFrequency
                    && unfilteredUpdatesList.get(scoreFrequency).sortTime > lastFeaturedTime;
            long lastRefreshFeaturedTime = 0L;
            boolean needNewList;
            // The list is kept while a previous time exists, it is within the low frequency, and
            // either activity is low or it is also within the high frequency. For example, with a
            // low frequency of 86,400 s and a high of 3,600 s, a card from two hours ago is
            // replaced only under high activity.
            if (lastFeaturedTime != 0L && now - lastFeaturedTime <= lowFrequency
                    && (!highScoreExpired || now - lastFeaturedTime <= highFrequency)) {
                needNewList = false;
            } else {
                // The new card sorts just above the row at the configured index, since its time is
                // one more than that row's.
                lastRefreshFeaturedTime = unfilteredUpdatesList.get(index).sortTime + 1L;
                needNewList = true;
            }
            if (needNewList || channelListChanged) {
                // A time-based refresh drops the kept channels and picks all three anew. A
                // change-only refresh tops up around the survivors.
                if (needNewList) {
                    newFeaturedChannelIds = new HashSet<>();
                }
                ArrayList<String> allIndexedFeaturedChannels = new ArrayList<>();
                ArrayList<String> videoFeaturedChannels = new ArrayList<>();
                ArrayList<String> nonVideoFeaturedChannels = new ArrayList<>();
                for (FeaturedChannel channel : (List<FeaturedChannel>) featuredChannels.get()) {
                    allIndexedFeaturedChannels.add(channel.uri);
                    if (channel.hasVideo) {
                        videoFeaturedChannels.add(channel.uri);
                        continue;
                    }
                    nonVideoFeaturedChannels.add(channel.uri);
                }

                ArrayList<String> backupFeaturedChannels = new ArrayList<>();
                boolean hasVideo = false;
                boolean hasNonVideo = false;
                // Survivors leave the candidate pools and set the video and non-video flags, so
                // the fill below aims for at least one of each kind.
                for (String channelId : newFeaturedChannelIds) {
                    if (dataStore.getChannelStats(channelId).hasVideo) {
                        hasVideo = true;
                    } else {
                        hasNonVideo = true;
                    }
                    allIndexedFeaturedChannels.remove(channelId);
                    videoFeaturedChannels.remove(channelId);
                    nonVideoFeaturedChannels.remove(channelId);
                }

                // Fills to three. It prefers a video channel while none is chosen, then a
                // non-video one, then any. Channels with a local uri of YES go to backups. When
                // the pool runs dry, backups fill the gap in pick order, and too few backups ends
                // the monitor without saving.
                while (newFeaturedChannelIds.size() < 3) {
                    if (allIndexedFeaturedChannels.size() == 0) {
                        // fall back to channels the user already follows
                        int needed = 3 - newFeaturedChannelIds.size();
                        if (needed > 3 || needed < 0 || backupFeaturedChannels.size() < needed) {
                            Logger.error("Error in calculate featured channel post", new Object[0]);
                            return true;
                        }
                        for (int i = 0; i < needed; i++) {
                            newFeaturedChannelIds.add(backupFeaturedChannels.get(i));
                        }
                        break;
                    }
                    String channelId;
                    if (!hasVideo && videoFeaturedChannels.size() > 0) {
                        channelId = pickRandomChannelId(videoFeaturedChannels);
                    } else if (!hasNonVideo && nonVideoFeaturedChannels.size() > 0) {
                        channelId = pickRandomChannelId(nonVideoFeaturedChannels);
                    } else {
                        channelId = pickRandomChannelId(allIndexedFeaturedChannels);
                    }

                    // Breaking here can store fewer than three uris. addFeaturedChannelItems then
                    // shows no card, because it needs exactly three.
                    if (channelId == null) {
                        Logger.error("Error in calculate featured channel post. No featured channel to pick.",
                                new Object[0]);
                        break;
                    }

                    if (dataStore.getLocalChannelUri(channelId) == TriState.MAYBE) {
                        return false;
                    }
                    if (dataStore.getLocalChannelUri(channelId) == TriState.YES) {
                        backupFeaturedChannels.add(channelId);
                        allIndexedFeaturedChannels.remove(channelId);
                        videoFeaturedChannels.remove(channelId);
                        nonVideoFeaturedChannels.remove(channelId);
                        continue;
                    }
                    if (dataStore.getChannelStats(channelId).hasVideo) {
                        Logger.debug("Picked a video featured channel %s", channelId);
                        hasVideo = true;
                    } else {
                        Logger.debug("Picked a non video featured channel %s", channelId);
                        hasNonVideo = true;
                    }
                    newFeaturedChannelIds.add(channelId);
                    allIndexedFeaturedChannels.remove(channelId);
                    videoFeaturedChannels.remove(channelId);
                    nonVideoFeaturedChannels.remove(channelId);
                }

                // Timestamps change only on a time-based refresh. The uri set is saved in either
                // case.
                if (needNewList) {
                    Alaskaki.getSetupConfig().setUpdateFeaturedChannelLastInsertingTimestamp(lastRefreshFeaturedTime);
                    Alaskaki.getSetupConfig().setUpdateFeaturedChannelLastUpdatedTimestamp(System.currentTimeMillis());
                }
                Alaskaki.getSetupConfig().setUpdateFeaturedChannelUris(newFeaturedChannelIds);
                return true;
            }
            return true;
        }
    };

    /**
     * Starts featuredChannelMonitor when featuredChannelsFeedEnabled is true. A false or NO
     * setting stops it and resets both stored timestamps to 0 and the uri set to empty. MAYBE
     * waits.
     */
    private final ObservableMonitor featuredChannelToggle = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            JsonSetting featuredChannelEnableSetting = Alaskaki.getSessionModel()
                    .getGlobalSetting("featuredChannelsFeedEnabled");
            if (featuredChannelEnableSetting.state == TriState.MAYBE) {
                return;
            }
            boolean featuredChannelEnabled = false;
            if (featuredChannelEnableSetting.state == TriState.YES) {
                featuredChannelEnabled = featuredChannelEnableSetting.data.optBoolean("value");
            }
            if (featuredChannelEnabled) {
                Logger.info("featured channel feed enabled");
                featuredChannelMonitor.start();
            } else {
                Logger.info("featured channel feed disabled");
                featuredChannelMonitor.stop();
                Alaskaki.getSetupConfig().setUpdateFeaturedChannelLastInsertingTimestamp(0L);
                Alaskaki.getSetupConfig().setUpdateFeaturedChannelLastUpdatedTimestamp(0L);
                HashSet<String> featuredChannels = new HashSet<>();
                Alaskaki.getSetupConfig().setUpdateFeaturedChannelUris(featuredChannels);
            }
        }
    };

    /**
     * Handles clicks on the status bar.
     */
    private final PersonalStatusBar.ActionClickListener statusBarActionListener = new PersonalStatusBar.ActionClickListener() {
        // Sending from the status bar button follows the same path as the keyboard's send action.
        @Override
        public final void onSendClicked() {
            sendStatusMessage();
        }

        // Offers gallery and camera as picture sources, each ignored once the activity is gone.
        // The typed status text is then handed to setPendingPhotoPath, and onResume clears it when
        // a photo is pending.
        @Override
        public final void onImageClicked() {
            UiUtils.showPictureSourceMenu(activity,
                    new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                        @Override
                        public final void onAction() {
                            if (activity != null) {
                                UiUtils.launchGallery(activity, 23, 26);
                            }
                        }
                    },
                    new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                        @Override
                        public final void onAction() {
                            if (activity != null) {
                                ((MainActivity) activity).prepareCameraCapture(23);
                            }
                        }
                    });
            if (mInputMessage != null) {
                String currentStatus = mInputMessage.getText().toString();
                ((MainActivity) activity).setPendingPhotoPath(currentStatus);
            }
        }
    };

    /**
     * Listens to touch events on the list view, using the vertical velocity to show or hide the status bar.
     */
    private interface FeedTouchListener extends View.OnTouchListener {
        /**
         * Lets refresh code reveal the status bar and reset the toggle debounce without a touch
         * event.
         */
        void showStatusBar();
    }

    /**
     * Keeps the velocity tracker, the status bar's shown state and the time of the last toggle
     * across touch events. The hide branch in onTouch and showStatusBar are the only places that
     * change the shown state.
     */
    final FeedTouchListener feedTouchListener = new FeedTouchListener() {
        private VelocityTracker velocityTracker = null;
        private boolean statusBarShown = true; // Whether the status bar is showing.
        private long lastToggleTime = 0L; // Time of the last toggling of the status bar, used to debounce toggling.

        // Velocity is in pixels per second and compared with screen-height fractions. On a 2,000
        // px screen, an upward fling faster than 400 px/s hides the bar when more rows lie below,
        // and a downward one faster than 2,000 px/s shows it. Toggles are at least 500 ms apart.
        // The return is true only for ACTION_UP while a contextual action mode is active, which
        // consumes that tap.
        @Override
        public final boolean onTouch(final View view, final MotionEvent event) {
            boolean retval = false;
            mPersonalStatusView.dismissLowerPanel();
            int pointerIndex = event.getActionIndex();
            int action = event.getActionMasked();
            int pointerId = event.getPointerId(pointerIndex);
            long timeNow = System.currentTimeMillis();
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

            // The tracker is obtained on first use and cleared on each ACTION_DOWN, so one
            // gesture's speed does not carry into the next.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else if (action == MotionEvent.ACTION_DOWN) {
                velocityTracker.clear();
            }
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (mContextualMenuHandler.isActionModeActive()) {
                        retval = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float ySpeed = VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);
                    Logger.noOp();

                    // Only show/hide if we haven't done so before within this threshold.
                    if (timeNow - lastToggleTime > 500L) {
                        // The refresh button is hidden only together with the status bar's hide
                        // step, when rows remain below to scroll into.
                        if (ySpeed < -0.2F * screenHeight) {
                            if (hasItemsBelow()) {
                                hideRefreshButton();
                                if (statusBarShown) {
                                    AnimationUtil.hideView(mPersonalStatusView, 0);
                                    statusBarShown = false;
                                }
                                lastToggleTime = timeNow;
                            }
                        } else if (ySpeed > 1.0F * screenHeight) {
                            if (!statusBarShown) {
                                showStatusBar();
                            }
                        } else if (view != null) {
                            View firstChild = ((ListView) view).getChildAt(0);
                            // If top of list is in sight...
                            if (firstChild != null && firstChild.getTop() == 0 && ySpeed > 0.0F && !statusBarShown) {
                                showStatusBar();
                            }
                        }
                        // A downward swipe above a quarter screen height per second brings back
                        // the refresh button while held-back content waits.
                        if (ySpeed > 0.25F * screenHeight && newContentFetched && !mRefreshLayout.isRefreshing()) {
                            Logger.debug("Show the new updates refresh button");
                            showRefreshButton();
                        }
                    }
                    break;
                default:
                    break;
            }
            return retval;
        }

        // The debounce time is updated only when the bar actually appears, so repeated calls cost
        // nothing.
        @Override
        public final void showStatusBar() {
            if (!statusBarShown) {
                AnimationUtil.showView(mPersonalStatusView);
                statusBarShown = true;
                lastToggleTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Listen to the scroll event
     */
    private final ListVisibilityTracker scrollListener = new ListVisibilityTracker() {

        // Acts only when scrolling stops. New content with row 0 flush at the top triggers a
        // reload after 1,000 ms without clearing flags twice. The ad flow then restarts: a batch
        // check, a new opportunity id, and every placement monitor stopped before scrollRunMonitor
        // starts again for the new position.
        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Logger.debug("Scrolling User stopped");
                // Refresh right away when new content arrived and the list is scrolled to the very top.
                if (newContentFetched && view != null && view.getChildAt(0) != null
                        && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0) {
                    refreshFeeds(1000L, true, false, true);
                }
                batchRequestMonitor.start();
                adRequestToken = AdRequestMediator.generateOpportunityId();
                sponsoredPostRepositionMonitor.stop();
                scrollAndInsertMonitor.stop();
                lastPositionedAdMonitor.stop();
                scrollRunMonitor.stop();
                scrollRunMonitor.start();
                // preload the ads just below the visible items
                int size = allUpdatesLoader.getItems().size();
                int lastVisiblePosition = mList.getLastVisiblePosition();
                int end = lastVisiblePosition + 2;
                for (int position = lastVisiblePosition + 1; position <= end && position < size; position++) {
                    FeedItem item = allUpdatesLoader.getItems().get(position);
                    if (item.type == FeedItemType.AD) {
                        Promotion ad = ((AdFeedItem) item).ad;
                        if (!StringUtils.isBlank(ad.nonNativeContent.optString("html", ""))) {
                            Logger.debug("Preload AdWebView for adId =" + ad.id);
                            adWebViewPool.acquireWebView(ad, true, 0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Queued by refreshFeeds and run on mHandler. reloadList rebuilds the current scope's adapter,
     * which also stops the refresh spinner. Otherwise only the spinner stops.
     */
    private final class RefreshRunnable implements Runnable {
        private final boolean scrollToTop;
        private final boolean reloadList;

        RefreshRunnable(boolean scrollToTop, boolean reloadList) {
            this.scrollToTop = scrollToTop;
            this.reloadList = reloadList;
        }

        @Override
        public final void run() {
            // Delayed operation has fired - remove any references.
            pendingRefresh = null;
            if (mList == null) {
                return;
            }
            if (reloadList) {
                setUpdateType(updateType);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
            if (scrollToTop) {
                smoothScrollToTop(0);
            }
        }
    }

    /**
     * Carries the attempt count so smoothScrollToTop can stop after ten tries.
     */
    private final class ScrollToTopRunnable implements Runnable {
        private final int attempt;

        ScrollToTopRunnable(int attempt) {
            this.attempt = attempt;
        }

        @Override
        public final void run() {
            smoothScrollToTop(attempt + 1);
        }
    }

    /**
     * The ALL and CHANNELS scopes install separate but identical listeners. Both pause video ads
     * whose rows are recycled.
     */
    private final class RecycleListenerAll implements AbsListView.RecyclerListener {
        @Override
        public final void onMovedToScrapHeap(View view) {
            recycleAdView(ParticipantListAdapter.unwrapItemView(view));
        }
    }

    private final class RecycleListenerChannels implements AbsListView.RecyclerListener {
        @Override
        public final void onMovedToScrapHeap(View view) {
            recycleAdView(ParticipantListAdapter.unwrapItemView(view));
        }
    }

    /**
     * Only views tagged with an ad view holder qualify. Each pooled web view showing that ad's
     * video is paused, so a row scrolled away stops playback.
     */
    private void recycleAdView(View view) {
        if (view != null && view.getTag() instanceof UpdatesAdapter.AdViewHolder) {
            UpdatesAdapter.AdViewHolder holder = (UpdatesAdapter.AdViewHolder) view.getTag();
            view.invalidate();
            view.requestLayout();
            if (adWebViewPool != null && holder != null && holder.ad != null) {
                String adId = holder.ad.id;
                for (AdWebView webView : adWebViewPool.webViews) {
                    if (webView.isVideoAd && webView.adId.equals(adId)) {
                        webView.pauseVideo();
                    }
                }
            }
        }
    }

    /**
     * True when the last child's bottom reaches past the list's bottom. An empty list yields 0, so
     * it is false.
     */
    private boolean hasItemsBelow() {
        int count = mList.getChildCount();
        int lastChildBottom = count == 0 ? 0 : mList.getChildAt(count - 1).getBottom();
        return mList.getBottom() < lastChildBottom;
    }

    // Add the status message to the user's home feed.
    private void sendStatusMessage() {
        // The personal message changes only when the text is non-blank and differs from the
        // current one. The input is cleared and the feed refreshed in every case.
        String message = mInputMessage.getText().toString();
        if (!StringUtils.isBlank(message) && !message.equals(dataStore.getSelfUser().personalMessage)) {
            dataStore.setPersonalMessage(message);
        }
        mInputMessage.getText().clear();
        mPersonalStatusView.dismissLowerPanel();
        refreshFeeds(true);
        UiUtils.hideSoftKeyboard(activity);
    }

    /**
     * Feed items supply no selection title here. populateMenu sets the title from the item
     * instead.
     */
    @Override
    public final String toTitle(Object item) {
        return null;
    }

    /**
     * A null item is ignored. Any other item opens itself against the host activity.
     */
    @Override
    public final void onItemClicked(final Object item) {
        FeedItem feedItem = (FeedItem) item;
        if (feedItem != null) {
            feedItem.open(activity);
        }
    }

    /**
     * Native ad types are never repositioned by this fragment, so the placement scans treat them
     * as fixed barriers.
     */
    private static boolean isNativeAd(FeedItem item) {
        return item.type == FeedItemType.ADMOB_NATIVE_APP_INSTALL
                || item.type == FeedItemType.ADMOB_NATIVE_CONTENT
                || item.type == FeedItemType.ADMOB_BANNER
                || item.type == FeedItemType.FACEBOOK_NATIVE_AD
                || item.type == FeedItemType.INMOBI_BANNER_AD
                || item.type == FeedItemType.INMOBI_NATIVE_STREAM
                || item.type == FeedItemType.INMOBI_NATIVE_STRAND;
    }

    private static boolean isPlainAd(FeedItem item) {
        return item.type == FeedItemType.AD;
    }

    /**
     * Plain sponsored posts and native ads together, the rows that break a run of regular updates.
     */
    private static boolean isAdLike(FeedItem item) {
        return item.type == FeedItemType.AD || isNativeAd(item);
    }

    /**
     * Only the first CHANNEL item in the channels loader is used. Its key is sent to clear the
     * new-post flag for recent channel posts.
     */
    private void sendPendingFeaturedPost() {
        for (FeedItem item : channelsUpdatesLoader.getItems()) {
            if (item.type == FeedItemType.CHANNEL) {
                BbmdsModel model = Alaskaki.getDataModel();
                String channelKey = item.getKey();
                model.sendRequest(new ApiClient.Requests.ClearRecentChannelPostsNewFlag(channelKey));
                break;
            }
        }
    }

    /**
     * Fails fast when the host is not a MainActivity, since the fragment casts activity to
     * MainActivity throughout.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            throw new RuntimeException("UpdatesFragment should be attached to a MainActivity");
        }
    }

    /**
     * Order matters here. Loaders, the ad pool, the mediator and the image cache must exist before
     * setUpdateType builds the adapter, which is why that call comes last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView", UpdatesFragment.class);
        View mainView = inflater.inflate(R.layout.fragment_updates, container, false);
        setHasOptionsMenu(true);

        // Inject this fragment's dependencies from the activity
        ((BaliWatchedActivity) activity).getActivityComponent().inject(this);

        mList = (ListView) mainView.findViewById(R.id.feeds_list);
        mRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeColors(Color.WHITE);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipRrefreshLayoutProgressBackgroundColor);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A swipe reloads after 1,000 ms, scrolls to the top and clears the new-update
                // flags.
                refreshFeeds(1000L, true, true, true);
            }
        });
        mRefreshLayout.setEnabled(true);

        adWebViewPool = new AdWebViewPool(activity);
        // Ads left marked in the pool from an earlier session are removed before any new ad is
        // shown.
        adWebViewPool.removeMarkedAds();
        int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.updates_item_avatar_size);
        avatarLoader = new LegacyImageLoader(activity, thumbnailSize);
        avatarLoader.circleCrop = true;
        avatarLoader.loadPlaceholderResource(R.drawable.default_channel);
        avatarLoader.fadeIn = false;

        int imageSize = ThumbnailLoader.getMaxImageWidth(getResources());
        thumbnailLoader = new AdImageLoader(activity, imageSize, imageSize);
        thumbnailLoader.fadeIn = false;
        thumbnailLoader.setDataFetcher(new UrlFetcher(activity, (MainActivity) activity, true, 3600,
                UrlFetcher.Priority.HIGH));

        // Built in POST mode with the shared pool and thumbnail loader. requestAdBatch and
        // isAdReadyForInsert rely on it.
        mRequestMediator = new AdRequestMediator(activity, adWebViewPool, thumbnailLoader,
                ((MainActivity) activity).getMemoryClass(), AdRequestMediator.RequestMode.POST);
        adRequestToken = AdRequestMediator.generateOpportunityId();

        ImageCache.Config imageCacheConfig = new ImageCache.Config();
        imageCacheConfig.setMemCacheSizePercent(0.125F);
        imageFilter = ImageCache.create(imageCacheConfig, activity);
        avatarLoader.setImageCache(imageFilter);
        thumbnailLoader.setImageCache(imageFilter);

        int position = 0;
        // On the feeds tab the list starts at row 0 with the default scope. Elsewhere the saved
        // scope and row are restored. The mediator's saved JSON array is restored when present,
        // and malformed data is only logged.
        if (savedInstanceState != null) {
            if (!((MainActivity) activity).isOnFeedsTab()) {
                updateType = (DrawerModels.ScopeFilter) savedInstanceState.getSerializable(updateTypeKey);
                position = savedInstanceState.getInt(listStateKey);
            } else {
                position = 0;
            }
            AdRequestMediator mediator = mRequestMediator;
            String savedWaterfall = savedInstanceState.getString(mediator.stateKey);
            if (savedWaterfall == null) {
                Logger.debug("%sRestore clienteWaterfall: Nothing saved", mediator.logPrefix);
            } else {
                try {
                    mediator.savedState = new JSONArray(savedWaterfall);
                    mediator.restoringState = true;
                    Logger.debug("%sRestore clienteWaterfall: %s", mediator.logPrefix,
                            mediator.savedState.toString());
                } catch (JSONException e) {
                    Logger.error("%sFailed to restore %s", mediator.logPrefix, e.getMessage());
                }
            }
        } else {
            // A fresh start, with no saved state, refreshes ads at once.
            Alaskaki.getSessionModel().refreshAds();
        }

        // The item id counter is reset before any adapter creates items.
        UpdateItemHelper.resetIdCounter();

        mList.setOnTouchListener(feedTouchListener);

        View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.warn("Feeds new updates refresh button clicked", UpdatesFragment.class);
                // Hide the button right away so it can't be tapped again while the list refreshes.
                hideRefreshButton();
                // Refreshes immediately, with no delay, scrolling to the top and clearing
                // new-update flags.
                refreshFeeds(0L, true, true, true);
            }
        };
        mRefreshButton = (Button) mainView.findViewById(R.id.new_feed_items_refresh_button);
        // A new button starts enabled, and hideRefreshButton treats enabled as visible, so this
        // call shrinks it away and disables it.
        hideRefreshButton();
        mRefreshButton.setOnClickListener(mRefreshOnClickListener);

        mContextualMenuHandler = new ContextualMenuHandler<>(activity, this, mList, R.id.main_toolbar);

        mPersonalStatusView = (PersonalStatusBar) mainView.findViewById(R.id.feeds_personal_status_emoticon);
        mInputMessage = mPersonalStatusView.getMessageInput();
        mInputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result;
                // The keyboard's send action posts the status. Other actions are not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendStatusMessage();
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        });

        mPersonalStatusView.setOnActionClickedListener(statusBarActionListener);

        mEmoticonPanelLayout = (EmoticonPanelViewLayout) mainView.findViewById(R.id.feeds_list_root);
        mEmoticonPanelLayout.setEmoticonInputPanel(mPersonalStatusView);
        // Removed in onDetach, or by the listener itself after one successful measurement.
        mEmoticonPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        FrameLayout lowerPane = (FrameLayout) mainView.findViewById(R.id.feed_lower_pane);
        mPersonalStatusView.setCustomLowerPane(lowerPane);

        // This must be at the end of onCreateView as it depends on the other objects
        setUpdateType(updateType);

        // The restored row is applied only off the feeds tab, matching the restore rule above.
        if (!((MainActivity) activity).isOnFeedsTab()) {
            mList.setSelection(position);
        }

        return mainView;
    }

    /**
     * Reads the choice from the spinner that showScopeSpinner created under the bbm_toolbar id.
     * The scope is switched only when it differs from the current one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        super.onItemSelected(parent, view, position, id);
        DrawerModels.LabeledValue selected = null;
        if (getActivity() != null && position >= 0) {
            Spinner spinner = (Spinner) getActivity().findViewById(R.id.bbm_toolbar);
            if (spinner != null && spinner.getAdapter() != null) {
                SpinnerAdapter adapter = spinner.getAdapter();
                if (position < adapter.getCount()) {
                    Object item = adapter.getItem(position);
                    if (item instanceof DrawerModels.LabeledValue) {
                        selected = (DrawerModels.LabeledValue) item;
                    }
                }
            }
        }

        if (selected != null && selected.value != updateType) {
            UiUtils.dismissTransientMessages();
            Logger.debug("Filter Type selected:" + selected.value);
            setUpdateType((DrawerModels.ScopeFilter) selected.value);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_updates_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opening feed details clears the hasNewFeedNotification global first, which drops the badge
     * through the computed value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionHandled;
        switch (item.getItemId()) {
            case R.id.menu_invite:
                ((MainActivity) activity).showInviteMenu();
                isOptionHandled = true;
                break;
            case R.id.menu_feeds_details:
                Intent feedDetails = new Intent(activity, FeedsLikesNotificationActivity.class);
                Alaskaki.getDataModel().sendGlobalProperty("hasNewFeedNotification", Boolean.valueOf(false));
                startActivity(feedDetails);
                isOptionHandled = true;
                break;
            default:
                isOptionHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionHandled;
    }

    /**
     * The badge state comes from hasNewFeedNotification and is false once that value has been
     * disposed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem iconMenu = menu.findItem(R.id.menu_feeds_details);
        if (iconMenu != null) {
            boolean showBadge = hasNewFeedNotification != null ? hasNewFeedNotification.get().booleanValue() : false;
            int icon = showBadge ? R.layout.likes_notifications_icon_badge_view
                    : R.layout.likes_notifications_icon_view;
            if (getContext() != null) {
                View view = LayoutInflater.from(getContext()).inflate(icon, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_feed_notification);
                if (showBadge) {
                    imageView.setImageResource(R.drawable.ic_light_notification);
                } else {
                    imageView.setImageResource(R.drawable.ic_light_notification_none);
                }
                BadgeTextView badgeTextView = (BadgeTextView) view.findViewById(R.id.badge_text_view);
                if (badgeTextView != null) {
                    badgeTextView.setStrokeColor(R.color.white);
                }
                iconMenu.setIcon(UiUtils.createBadgeDrawable(getContext()));
            }
        }
    }

    /**
     * Marks the view as created, which allows addAdsToList to send pending ad mappings.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        timeline = Alaskaki.getInstance().getAppComponent().getTimelineRepository();
    }

    /**
     * Runs from onResume when visible. It turns off ad prefetching, starts the mediator and
     * timers, starts the scope, channel-read, ad and featured-channel monitors, wakes video ads,
     * and refreshes the active loader.
     */
    @Override
    public final void enableMonitors() {
        if (((MainActivity) activity).isOnFeedsTab()) {
            com.norvanor.diagnostics.EventTracker tracker = Alaskaki.getEventTracker();
            tracker.feedsVisitsPerDay++;
            Logger.debug("Mixpanel Track Feeds Visits = %d", Integer.valueOf(tracker.feedsVisitsPerDay));
        }
        FeedsConfig.loadConfig();
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
        Alaskaki.getSessionModel().getGlobalSetting("viewThreshold");
        MainActivity parentActivity = (MainActivity) activity;
        if (parentActivity.getMainFragment() != null) {
            parentActivity.getMainFragment().setBadgeSplat(2, false);
        }
        mRequestMediator.startMonitoring();
        Alaskaki.getEventTracker().stopFeedsAwayTimer();
        Alaskaki.getEventTracker().startFragmentTimer(com.norvanor.diagnostics.EventTracker.EventProperty.TimeInRecentUpdatesTab);
        Alaskaki.getEventTracker().startFeedsOnScreenTimer();

        typeSelectionMonitor.start();
        channelRequestTask.start();
        // Cleared so the scroll logic does not wait on an ad placed in an earlier session.
        lastPositionedAdId = null;
        forceAdMonitor.start();
        scrollRunMonitor.start();
        featuredChannelToggle.start();

        for (AdWebView internalWebView : adWebViewPool.webViews) {
            if (internalWebView.isVideoAd) {
                internalWebView.invalidate();
                internalWebView.requestLayout();
            }
        }
        // Restarts video monitors that are not running, after the relayout pass above.
        for (AdWebView internalWebView : adWebViewPool.webViews) {
            if (internalWebView.isVideoAd && internalWebView.videoAdMonitor != null
                    && !internalWebView.videoAdMonitor.running) {
                internalWebView.videoAdMonitor.start();
            }
        }

        mList.requestLayout();

        // While held-back content is waiting, the new-update flags stay set until the user
        // refreshes.
        if (!newContentFetched) {
            Alaskaki.getDataModel().sendGlobalProperty("hasNewChannelUpdate", Boolean.valueOf(false));
            Alaskaki.getDataModel().sendGlobalProperty("hasNewUpdate", Boolean.valueOf(false));
            Alaskaki.getUiModels().sendRequest(new GroupService.Requests.GroupClearSplatUpdate());
            sendPendingFeaturedPost();
        }

        if (mAdapter != null) {
            mAdapter.resume();
        }
        if (mListAdapter != null) {
            mListAdapter.resume();
        }
        // Only the active scope's loader is refreshed. The others recompute when used.
        switch (updateType) {
            case ALL:
                allUpdatesLoader.computed.refresh();
                break;
            case CHANNELS:
                channelsUpdatesLoader.computed.refresh();
                break;
            case CONTACTS:
                contactsUpdatesLoader.computed.refresh();
                break;
            default:
                break;
        }

        mRefreshLayout.setRefreshing(false);
        // Clears every queued callback, pending refreshes and scroll retries alike.
        mHandler.removeCallbacksAndMessages(null);
        pendingRefresh = null;

        if (impressionTracker != null && !impressionTracker.running) {
            impressionTracker.start();
        }

        // Reports the scope when it changed since the last report.
        if (isVisibleToUser() && lastLoadedType != updateType) {
            trackUpdateType(updateType);
        }
    }

    /**
     * Runs from onPause. It saves visible items, pauses video ads, stops every monitor and the
     * feed tracker, drops the featured channel entity and cancels pending refreshes.
     */
    @Override
    public final void disableMonitors() {
        // When hidden, the last reported scope is forgotten so the next visible start reports
        // again.
        if (!isVisibleToUser()) {
            lastLoadedType = null;
        }
        if (mRequestMediator != null) {
            mRequestMediator.stopLoadingAll();
        }
        if (mContextualMenuHandler != null) {
            mContextualMenuHandler.finishActionMode();
        }

        Alaskaki.getEventTracker().stopFragmentTimer(com.norvanor.diagnostics.EventTracker.EventProperty.TimeInRecentUpdatesTab);
        Alaskaki.getEventTracker().stopFeedsOnScreenTimer();
        Alaskaki.getEventTracker().startFeedsAwayTimer();

        if (mList.getAdapter() instanceof ParticipantListAdapter) {
            ParticipantListAdapter participantListAdapter = (ParticipantListAdapter) mList.getAdapter();
            if (participantListAdapter.wrappedAdapter instanceof UpdatesAdapter) {
                UpdatesAdapter.saveVisibleItems(mList, participantListAdapter);
            }
        }

        for (AdWebView internalWebView : adWebViewPool.webViews) {
            if (internalWebView.isVideoAd) {
                internalWebView.pauseVideo();
                if (internalWebView.videoAdMonitor != null) {
                    internalWebView.videoAdMonitor.stop();
                }
            }
        }

        typeSelectionMonitor.stop();
        channelRequestTask.stop();
        if (imageFilter != null) {
            imageFilter.clear();
        }
        forceAdMonitor.stop();
        sponsoredPostRepositionMonitor.stop();
        scrollAndInsertMonitor.stop();
        lastPositionedAdMonitor.stop();
        batchRequestMonitor.stop();
        scrollRunMonitor.stop();
        featuredChannelToggle.stop();
        featuredChannelMonitor.stop();
        // Forgetting the featured channel entity makes it load again on the next observation.
        EntityKey featuredChannelKey = new EntityKey("featuredChannel");
        dataStore.repository.forget(featuredChannelKey);

        // Pausing while still on the feeds tab queues a reload without clearing flags, and
        // notifies the request tracker.
        if (((MainActivity) activity).isOnFeedsTab()) {
            refreshFeeds(false);
            requestTracker.onPlentyUpdate();
        }
        if (mAdapter != null) {
            mAdapter.pause();
        }
        if (mListAdapter != null) {
            mListAdapter.pause();
        }
        mPersonalStatusView.dismissLowerPanel();
        UiUtils.dismissTransientMessages();
        mRefreshLayout.setRefreshing(false);
        mHandler.removeCallbacksAndMessages(null);
        pendingRefresh = null;
        if (impressionTracker != null) {
            impressionTracker.stop();
        }
        feedTracker.stop();
    }

    @Override
    public void onResume() {
        Logger.info("onResume", UpdatesFragment.class);
        // Work starts only when visible. A remote config flag can add a refresh that jumps to the
        // top. A status text already shared with a pending photo is cleared, together with the
        // pending photo state.
        if (isVisibleToUser()) {
            if (RemoteConfig.getInstance().getBoolean("enable_feeds_picture_post_scroll_to_top")
                    && ((MainActivity) activity).isOnFeedsTab()) {
                refreshFeeds(true);
            }
            enableMonitors();

            // Clear a status text that was already shared while the fragment was away.
            if (mInputMessage != null && !TextUtils.isEmpty(mInputMessage.getText().toString())
                    && ((MainActivity) activity).getPhotoPending()) {
                mInputMessage.setText("");
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setPendingPhotoPath("");
                mainActivity.setPhotoPending(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.info("onPause", UpdatesFragment.class);
        // Runs even when enableMonitors never ran, stopping the monitors either way.
        disableMonitors();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("onSaveInstanceState", UpdatesFragment.class);
        super.onSaveInstanceState(outState);
        // Saves the scope and first visible row, which onCreateView restores only off the feeds
        // tab.
        outState.putSerializable(updateTypeKey, updateType);
        outState.putInt(listStateKey, mList.getFirstVisiblePosition());
        mRequestMediator.saveState(outState);
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy", UpdatesFragment.class);
        // Disposed here so it stops reacting to global changes, and set to null so later menu
        // preparation skips it.
        if (hasNewFeedNotification != null) {
            hasNewFeedNotification.dispose();
            hasNewFeedNotification = null;
        }
        super.onDestroy();
    }

    /**
     * Pending ad mappings are sent for the ALL and CHANNELS scopes. Caches, web views, listeners,
     * adapters and views are then released, the mediator stops and the loaders are invalidated.
     * Clearing activity last turns later refreshFeeds(boolean) calls into no-ops.
     */
    @Override
    public void onDetach() {
        Logger.info("onDetach", UpdatesFragment.class);
        switch (updateType) {
            case ALL:
            case CHANNELS:
                if (mListAdapter != null) {
                    addAdsToList(mListAdapter);
                }
                break;
            default:
                break;
        }
        if (avatarLoader != null) {
            avatarLoader.flushCache();
            avatarLoader.setExitTasksEarly();
        }
        if (imageFilter != null) {
            imageFilter.clear();
        }
        // Every pooled web view is blanked and destroyed and its ad removed, then the pool's
        // marked ads are cleaned up again.
        if (adWebViewPool != null) {
            AdWebViewPool pool = adWebViewPool;
            if (pool.webViews.size() == 0) {
                Logger.debug(AdWebViewPool.LOG_TAG + "Nothing in pool to clear");
            } else {
                List<String> adIds = new ArrayList<>();
                for (AdWebView webView : pool.webViews) {
                    adIds.add(webView.adId);
                    // Each web view is blanked before being destroyed, and the ads they held are
                    // deleted together afterwards.
                    webView.loadUrl("about:blank");
                    webView.destroy();
                }
                pool.webViews.clear();
                Logger.debug(AdWebViewPool.LOG_TAG + "Removing all pool ads");
                AdUtils.deleteAds(adIds);
            }
            adWebViewPool.removeMarkedAds();
        }
        if (mList != null) {
            mList.setOnTouchListener(null);
            mList.setOnItemClickListener(null);
            mList.setOnItemLongClickListener(null);
            mList.setOnScrollListener(null);
        }
        if (mListAdapter != null) {
            mListAdapter.flush();
            mListAdapter.release();
            mListAdapter = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

        // mList is dereferenced without a null check here, unlike the listener cleanup above.
        mList.setAdapter(null);
        mList.removeAllViewsInLayout();

        mInputMessage.setOnEditorActionListener(null);
        mInputMessage.setOnFocusChangeListener(null);
        mInputMessage.setOnKeyListener(null);
        mInputMessage = null;

        if (mRequestMediator != null) {
            mRequestMediator.stopMonitoring();
            mRequestMediator = null;
        }

        if (mEmoticonPanelLayout != null) {
            mEmoticonPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            mEmoticonPanelLayout.removeAllViewsInLayout();
            mEmoticonPanelLayout = null;
        }

        mPersonalStatusView.setOnActionClickedListener(null);
        PersonalStatusBar statusBar = mPersonalStatusView;
        View emoticonButton = statusBar.findViewById(R.id.personal_status_bar_emoticon_button);
        if (emoticonButton != null) {
            emoticonButton.setOnTouchListener(null);
        }
        mPersonalStatusView.removeAllViews();
        mPersonalStatusView = null;

        mContextualMenuHandler.release();

        if (allUpdatesLoader != null) {
            allUpdatesLoader.invalidate();
        }
        if (contactsUpdatesLoader != null) {
            contactsUpdatesLoader.invalidate();
        }
        if (channelsUpdatesLoader != null) {
            channelsUpdatesLoader.invalidate();
        }

        activity = null;
        super.onDetach();
    }

    @Override
    public final void refreshContent() {
        // Refreshes immediately, showing the status bar, jumping to row 0 and clearing new-update
        // flags.
        refreshFeeds(true);
    }

    /**
     * Shows the status bar, jumps to the top of the list and refreshes the feeds.
     */
    private void refreshFeeds(final boolean clearFeedsData) {
        // Runs on the UI thread and does nothing once detached. The status bar is shown and row 0
        // selected before a zero-delay refresh is queued.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    feedTouchListener.showStatusBar();
                    if (mList != null) {
                        mList.setSelection(0);
                    }
                    refreshFeeds(0L, true, true, clearFeedsData);
                }
            });
        }
    }

    /**
     * Only one refresh is queued at a time. For example, a swipe queues a 1,000 ms reload with the
     * spinner on, and a button tap within that second is ignored. Clearing newContentFetched and
     * lastOutputList makes the next compute show the full list. A zero delay shows no spinner.
     */
    private void refreshFeeds(long delay, boolean reloadList, boolean scrollToTop, boolean clearFeedsData) {
        if (pendingRefresh != null) {
            Logger.debug("Refreshing Feeds already in progress. Ignoring this refresh call");
        } else {
            Logger.debug("Refreshing Feeds");
            if (clearFeedsData) {
                Alaskaki.getDataModel().sendGlobalProperty("hasNewChannelUpdate", Boolean.valueOf(false));
                Alaskaki.getDataModel().sendGlobalProperty("hasNewUpdate", Boolean.valueOf(false));
                Alaskaki.getUiModels().sendRequest(new GroupService.Requests.GroupClearSplatUpdate());
                sendPendingFeaturedPost();
            }
            newContentFetched = false;
            lastOutputList = null;
            hideRefreshButton();
            if (delay > 0L) {
                mRefreshLayout.setRefreshing(true);
            }
            pendingRefresh = new RefreshRunnable(scrollToTop, reloadList);
            mHandler.postDelayed(pendingRefresh, delay);
        }
    }

    /**
     * Menu actions apply only to a single selected item, which handles the action itself.
     */
    @Override
    public final boolean handleItemClick(final MenuItem item, final ArrayList sourceList) {
        return sourceList.size() == 1 ? ((FeedItem) sourceList.get(0)).onMenuItemClicked(item.getItemId(), activity)
                : false;
    }

    /**
     * An item without menu ids ends the action mode. Otherwise single choice is forced, and the
     * menu and title are filled only for exactly one selection.
     */
    @Override
    public final void populateMenu(final ActionMode mode, final Menu menu, final ArrayList sourceList) {
        int selectionCount = sourceList.size();
        if (selectionCount > 0) {
            FeedItem item = (FeedItem) sourceList.get(0);
            if (item.getMenuResIds() == null) {
                // Clean up the context menu
                mContextualMenuHandler.finishActionMode();
            } else {
                menu.clear();
                mContextualMenuHandler.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                if (selectionCount == 1) {
                    ContextualMenuHandler.inflateMenu(item.getMenuResIds(), mode, menu);
                    item.prepareMenu(menu, activity);
                    mContextualMenuHandler.setTitle(item.getTitle(activity));
                }
            }
        }
    }

    /**
     * Rebuilds the adapter stack for a scope. Every branch pauses the old wrapper, and CHANNELS
     * and CONTACTS also send its pending ad mappings. Only ALL creates an impression tracker, and
     * only ALL and CHANNELS set scroll and recycler listeners. The shared state is then reset, so
     * the new list loads without held-back content.
     */
    private void setUpdateType(DrawerModels.ScopeFilter type) {
        if (feedTracker != null) {
            feedTracker.stop();
        }
        // A null scope falls back to ALL with an error log instead of failing.
        if (type == null) {
            type = DrawerModels.ScopeFilter.ALL;
            Logger.error("Get null from types at setCurrentUpdateType()", new Object[]{getClass()});
        }
        switch (type) {
            case CHANNELS:
                detachFeedAdapter();
                detachListAdapter();
                mListAdapter = new UpdatesAdapter(channelsUpdatesLoader, activity, avatarLoader, imageFilter,
                        adWebViewPool, ((MainActivity) activity).isScrollToTopPending(), scrollListener, this,
                        Alaskaki.getInstance().getAppComponent().getEventTracker());
                mAdapter = new ParticipantListAdapter(activity, mListAdapter);
                if (Alaskaki.getDataModel().getChannelsState() == ChannelUtil.ServiceStatus.STATUS_DISABLED) {
                    mList.setDivider(null);
                }
                mList.setAdapter(mAdapter);
                mList.setOnScrollListener(scrollListener);
                mList.setRecyclerListener(new RecycleListenerChannels());
                feedTracker = new ScreenViewTracker(trackerSession, ScreenName.FEEDS, SubMenu.CHANNELS);
                break;
            case CONTACTS:
                detachFeedAdapter();
                resetAdapters();
                mListAdapter = new UpdatesAdapter(contactsUpdatesLoader, activity, avatarLoader, imageFilter,
                        adWebViewPool, ((MainActivity) activity).isScrollToTopPending(), scrollListener, this,
                        Alaskaki.getInstance().getAppComponent().getEventTracker());
                mAdapter = new ParticipantListAdapter(activity, mListAdapter);
                mList.setAdapter(mAdapter);
                feedTracker = new ScreenViewTracker(trackerSession, ScreenName.FEEDS, SubMenu.CONTACTS);
                break;
            default:
                detachListAdapter();
                resetAdapters();
                mListAdapter = new UpdatesAdapter(allUpdatesLoader, activity, avatarLoader, imageFilter,
                        adWebViewPool, ((MainActivity) activity).isScrollToTopPending(), scrollListener, this,
                        Alaskaki.getInstance().getAppComponent().getEventTracker());
                mAdapter = new ParticipantListAdapter(activity, mListAdapter);
                mList.setAdapter(mAdapter);
                mList.setOnScrollListener(scrollListener);
                mList.setRecyclerListener(new RecycleListenerAll());
                if (impressionTracker != null) {
                    impressionTracker.stop();
                    impressionTracker = null;
                }
                impressionTracker = new AdImpressionTask(scrollListener,
                        Alaskaki.getInstance().getAppComponent().getEventTracker(), mListAdapter);
                impressionTracker.start();
                feedTracker = new ScreenViewTracker(trackerSession, ScreenName.FEEDS, SubMenu.ALL);
                break;
        }
        // Resetting lastDisplayedTime to 0 lets the next newer item show the refresh button again.
        updateType = type;
        newContentFetched = false;
        lastOutputList = null;
        lastDisplayedTime = 0L;
        hideRefreshButton();
        mRefreshLayout.setRefreshing(false);
        if (isVisibleToUser()) {
            trackUpdateType(type);
        }
        // The tracker for the new scope starts after reporting.
        feedTracker.start();
    }

    /**
     * Sends a get event named for the scope and remembers it as the last reported scope.
     */
    private void trackUpdateType(final DrawerModels.ScopeFilter type) {
        switch (type) {
            case ALL: {
                BBMEvent.Builder builder = new BBMEvent.Builder();
                builder.eventName = "BBMFeeds::all::get";
                builder.customProperties = FeedsTrackerEvents.createBaseParams();
                requestTracker.initialize(builder.build());
                break;
            }
            case CHANNELS: {
                BBMEvent.Builder builder = new BBMEvent.Builder();
                builder.eventName = "BBMFeeds::channels::get";
                builder.customProperties = FeedsTrackerEvents.createBaseParams();
                requestTracker.initialize(builder.build());
                break;
            }
            case CONTACTS: {
                BBMEvent.Builder builder = new BBMEvent.Builder();
                builder.eventName = "BBMFeeds::contacts::get";
                builder.customProperties = FeedsTrackerEvents.createBaseParams();
                requestTracker.initialize(builder.build());
                break;
            }
            default:
                break;
        }
        lastLoadedType = type;
    }

    /**
     * Pauses the wrapper and sends the old adapter's pending ad mappings.
     */
    private void detachFeedAdapter() {
        if (mAdapter != null) {
            mAdapter.pause();
        }
        if (mListAdapter != null) {
            addAdsToList(mListAdapter);
        }
    }

    /**
     * Only pauses the wrapper. Pending ad mappings stay with the old adapter.
     */
    private void detachListAdapter() {
        if (mAdapter != null) {
            mAdapter.pause();
        }
    }

    /**
     * Same steps as detachFeedAdapter. Calling both in a row sends nothing the second time,
     * because the first call replaces the pending map.
     */
    private void resetAdapters() {
        if (mAdapter != null) {
            mAdapter.pause();
        }
        if (mListAdapter != null) {
            addAdsToList(mListAdapter);
        }
    }

    /**
     * Each ad id is sent with its list of feed item ids in one request, after which the adapter
     * gets a fresh empty map with capacity 32. Before the view exists, nothing is sent and the map
     * is kept.
     */
    private void addAdsToList(final UpdatesAdapter adapter) {
        if (viewCreated && adapter != null) {
            HashMap<String, ArrayList<String>> map = adapter.pendingAdFeedItems;
            if (map.size() > 0) {
                for (String adId : map.keySet()) {
                    ArrayList<String> items = map.get(adId);
                    if (items != null) {
                        ApiClient.Requests.AddAdToFeedItems request = BbmdsModel.DefaultModel.addAdToFeedItems(adId,
                                items);
                        Alaskaki.getDataModel().sendRequest(request);
                    }
                }
            }
            adapter.pendingAdFeedItems = new HashMap<>(32);
        }
    }

    @Override
    public final boolean isFeedVisible() {
        return isVisibleToUser();
    }

    /**
     * The enabled flag doubles as the shown state. Disabling first makes repeat calls no-ops, and
     * GONE is applied only when the shrink finishes.
     */
    private void hideRefreshButton() {
        if (mRefreshButton == null || !mRefreshButton.isEnabled()) {
            return;
        }
        mRefreshButton.setEnabled(false);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mRefreshButton, "scaleX", 1.0F, 0.0F);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mRefreshButton, "scaleY", 1.0F, 0.0F);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.setInterpolator(accelerateInterpolator);
        scaleDown.setDuration(HIDE_ANIMATION_DURATION);
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                mRefreshButton.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        scaleDown.start();
    }

    /**
     * Does nothing while enabled, that is, already shown. It becomes visible at scale 0 and grows
     * with an overshoot.
     */
    private void showRefreshButton() {
        if (mRefreshButton == null || mRefreshButton.isEnabled()) {
            return;
        }
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setEnabled(true);

        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mRefreshButton, "scaleX", 0.0F, 1.0F);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mRefreshButton, "scaleY", 0.0F, 1.0F);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(scaleUpX, scaleUpY);
        scaleUp.setInterpolator(overshootInterpolator);
        scaleUp.setDuration(ANIMATION_DURATION);
        scaleUp.start();
    }

    /**
     * Any earlier spinner with the bbm_toolbar id is removed before a new one is added, so only
     * one exists. The fragment receives selections, and tapping the title opens the spinner
     * through ToolbarClickListener.
     */
    private void showScopeSpinner(final ArrayList values, final int selected, final String title) {
        if (values.size() >= 0 && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
            Toolbar parent = (Toolbar) compatActivity.findViewById(R.id.main_toolbar);
            View child = parent.findViewById(R.id.bbm_toolbar);
            if (child != null) {
                parent.removeView(child);
            }
            AppCompatSpinner spinner = new AppCompatSpinner(
                    compatActivity.getDelegate().getSupportActionBar().getThemedContext());
            if (spinner.getLayoutParams() == null) {
                spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_light_arrow_down));
            spinner.setId(R.id.bbm_toolbar);
            spinner.setOnItemSelectedListener(this);
            parent.addView(spinner);
            TextView textView = MonitoredFragment.findTitleTextView(parent);
            if (textView != null) {
                textView.setOnClickListener(new ToolbarClickListener(this, spinner));
            }
            MonitoredFragment.ToolbarSpinnerAdapter adapter = new MonitoredFragment.ToolbarSpinnerAdapter(
                    compatActivity.getDelegate().getSupportActionBar().getThemedContext(), values.toArray());
            adapter.setDropDownViewResource(R.layout.nav_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            setToolbarTitle(title);
            spinner.setSelection(selected);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the list back to the top, retrying while the first item is not yet reached.
     */
    private void smoothScrollToTop(int attempt) {
        // Up to ten tries, 100 ms apart. Once row 0 is first visible, one final smooth scroll
        // aligns it and shows the status bar. On the tenth try it jumps straight to row 0.
        if (attempt >= 10) {
            mList.setSelection(0);
            feedTouchListener.showStatusBar();
        } else if (mList.getFirstVisiblePosition() == 0) {
            mList.smoothScrollToPositionFromTop(0, 0);
            feedTouchListener.showStatusBar();
        } else {
            Logger.debug("Try recursiveSmoothScrollToTop " + attempt);
            mList.smoothScrollToPositionFromTop(0, 0);
            mHandler.postDelayed(new ScrollToTopRunnable(attempt), 100L);
        }
    }
}
