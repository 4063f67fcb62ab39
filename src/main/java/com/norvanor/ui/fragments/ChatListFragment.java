/*
 * Drives one tab of the chat list, either the messages tab with header rows or the groups tab, as
 * chosen by a fragment argument. onCreateView feeds a DerivedList of ListRow items, backed by a
 * row list that the data model caches weakly, into a ChatsFragmentListAdapter wrapped in a
 * ParticipantListAdapter. It also finds the header views that the observable monitors later show
 * or hide. enableMonitors starts those monitors and the ad-insertion monitor, and disableMonitors
 * stops them on pause or stop. Two contextual menu handlers, one for chat rows and one for system
 * messages, block each other, and chat deletions pass through confirmDelete, an EndChatAction
 * prompt and endChats.
 */
package com.norvanor.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.adapters.trackers.ScreenName;
import com.norvanor.adapters.trackers.ScreenViewTracker;
import com.norvanor.adapters.trackers.SubMenu;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.ads.AdRecord;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.ChatListAds;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.MainFragment;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatListRowsWithoutAds;
import com.norvanor.chat.ChatListRowsWithAds;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.SystemMessage;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.Chat;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupRestoreInfo;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InviteHelper;
import com.norvanor.invite.InvitesActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.activities.BroadcastActivity;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.InAppSearchActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.PrivateConversationActivity;
import com.norvanor.ui.activities.StartGroupChatActivity;
import com.norvanor.ui.activities.TeamChatSetupActivity;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.adapters.ChatsFragmentListAdapter;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.messages.SystemMessageAdapter;
import com.norvanor.ui.c.ListRow;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.StringUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.SystemMessageUtil;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.autodownload.GroupDialogController;
import com.norvanor.util.autodownload.TopicDeleteDialog;
import com.norvanor.util.monitor.EndChatAction;
import com.norvanor.util.briroto.BrirotoMessages;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.LegacyImageLoader;
import com.elvefen.android.gms.ads2.formats.NativeAppInstallAd;
import com.elvefen.android.gms.ads2.formats.NativeContentAd;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ContextualMenuCallback for chatsActionMode, so that handler calls back into
 * populateMenu, handleItemClick, onItemClicked and toTitle here with the currently selected rows.
 * System-message selections go to the nested ContextualActionCallback instead.
 */
public final class ChatListFragment extends MonitoredFragment implements ContextualMenuHandler.ContextualMenuCallback<ListRow> {
    /**
     * Static, so it is shared by every instance of this fragment and survives a fragment being
     * recreated. onDetach stores the first visible position here, and onCreateView reapplies it
     * only when it is above 0, so a list that was left at the top is not touched.
     */
    private static int lastListPosition = 0;
    private View privateChatItem;
    private TextView privateChatSubtitle;
    private AlertDialog systemMessageDialog;
    private SystemMessage selectedSystemMessage;
    private DialogInterface.OnClickListener systemMessageDeleteListener;
    private ContextualMenuHandler<ListRow> chatsActionMode;
    private ContextualMenuHandler<Object> groupsActionMode;
    private LegacyImageLoader avatarImageLoader;
    private ListVisibilityTracker visibilityTracker;
    private ChatsFragmentListAdapter chatsAdapter;
    /**
     * Reset to false in enableMonitors. The first pass of adInsertMonitor after the ads are ready
     * deletes the browsed ads and then sets this to true, so that cleanup runs at most once per
     * enable.
     */
    private boolean adsRefreshNeeded;
    /**
     * Set only when enableMonitors sees a new entry into the chats tab, and cleared by
     * trackChatListVisit. Because of this, a visit is counted once per entry no matter how often
     * the ad monitor reaches a tracking branch.
     */
    private boolean chatVisitPending;
    private ParticipantListAdapter chatListWrapper;
    /**
     * Read from the ".extra.isMessages" argument in onCreate. It selects the empty placeholder
     * layout, whether the header is attached, which row list the loader uses, the tracker submenu,
     * the empty-state rules and the first position that select-all checks.
     */
    private boolean isMessagesTab;
    private ScreenViewTracker chatTracker;
    @Inject
    BbmdsModel coreStore;
    @Inject
    GroupStore groupManager;
    @Inject
    SafeValidator featureFlags;
    @Inject
    TrackerFactory trackerConfig;
    View systemMessageLayout;
    ExpandableListView systemMessageList;
    SystemMessageAdapter systemMessageAdapter;
    /**
     * May be null. The scroll listener checks it before each call, so nothing is reported until an
     * owner assigns it.
     */
    ChatListScrollCallback scrollCallback;
    private DerivedList<ListRow> chatListLoader;
    private ListView chatsListView;
    private Context appContext;
    private View emptyLayout;
    private View invitesItem;
    private TextView invitesCountText;
    /**
     * Menu resource sets passed to ContextualMenuHandler.inflateMenu. groupDeleteMenus refers to
     * the same array object as deleteMenus, so a change to one is seen through the other.
     */
    final Integer[] selectAllDeleteMenus = {R.menu.select_all_menu, R.menu.delete_menu};
    final Integer[] deleteMenus = {R.menu.delete_menu};
    final Integer[] groupDeleteMenus = deleteMenus;
    private final BadgeCounts appSession = Alaskaki.getAppModel();
    /**
     * Sums three sources. The first is pending invites. The second is invite ads, counted only
     * when the "adsEnabled" global setting has value true, which defaults to false when the key is
     * absent. The third is visible invitations, where a null list counts as 0. For example, 2
     * pending, 1 ad with ads enabled and 3 invitations give 6, or 5 with ads disabled.
     * invitesMonitor and emptyStateValue both read it.
     */
    private final ComputedValue<Integer> invitesCountMonitor = new ComputedValue<Integer>() {

        @Override
        protected final Integer compute() throws ObservableException {
            // Unlike the invitations list further down, the pending-invites list is assumed to be
            // non-null here.
            int pendingCount = ((List) Alaskaki.getDataModel().getPendingInvites().get()).size();
            int adCount = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled").data.optBoolean("value", false)
                    ? ((List) Alaskaki.getSessionModel().getInviteAds().get()).size()
                    : 0;
            List<Conversation> invitations = (List) Alaskaki.getUiModels().getVisibleInvitations().get();
            return pendingCount + adCount + (invitations != null ? invitations.size() : 0);
        }
    };
    /**
     * Shows the system-message header once at least one message is marked shown and no shown
     * message is waiting on its sender's profile. A null or empty list hides the layout. A
     * non-empty list with nothing visible, or with a profile still pending, leaves the current
     * visibility unchanged.
     */
    private final ObservableMonitor systemMessageMonitor = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            // When the observable itself is null, the monitor changes nothing at all.
            if (Alaskaki.getDataModel().observeSystemMessage() != null) {
                List<SystemMessage> list = (List) Alaskaki.getDataModel().observeSystemMessage().get();
                if (list != null && list.size() > 0) {
                    boolean hasVisible = false;
                    boolean waitingForProfile = false;
                    for (SystemMessage systemMessage : list) {
                        // Only messages whose shown flag is YES count. Messages with any other
                        // state are skipped without affecting either flag.
                        if (systemMessage.shown == TriState.YES) {
                            if (SystemMessageUtil.hasSender(systemMessage)) {
                                String userUri = SystemMessageUtil.getSenderUri(systemMessage);
                                // A sender profile whose shareState is MAYBE marks the whole list
                                // as waiting. The header update is then held back until this
                                // monitor evaluates again.
                                if (Alaskaki.getDataModel().getUser(userUri).shareState == TriState.MAYBE) {
                                    hasVisible = true;
                                    waitingForProfile = true;
                                    continue;
                                }
                            }
                            hasVisible = true;
                        }
                    }
                    if (hasVisible && !waitingForProfile) {
                        ChatListFragment.this.systemMessageLayout.setVisibility(View.VISIBLE);
                        SystemMessageAdapter adapter = ChatListFragment.this.systemMessageAdapter;
                        if (list == null) {
                            throw new NullPointerException("messageList can not be null");
                        }
                        // The adapter receives the full list, including messages whose shown flag
                        // is not YES.
                        adapter.messages = list;
                        adapter.notifyDataSetChanged();
                        // Keeps the list height in step with whether group 0 is expanded after the
                        // data changes. See resizeSystemMessageList for how the height is derived.
                        ChatListFragment.this.resizeSystemMessageList(ChatListFragment.this.systemMessageList.isGroupExpanded(0));
                    }
                } else {
                    ChatListFragment.this.systemMessageLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Shows the invites row with a plural count string, for example "3" with the matching plural
     * form. A count of 0 hides the row.
     */
    private final ObservableMonitor invitesMonitor = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            int count = ChatListFragment.this.invitesCountMonitor.get();
            if (count > 0) {
                ChatListFragment.this.invitesCountText.setText(ChatListFragment.this.getResources()
                        .getQuantityString(R.plurals.invites_received_chat_item_count, count, Integer.valueOf(count)));
                ChatListFragment.this.invitesItem.setVisibility(View.VISIBLE);
            } else {
                ChatListFragment.this.invitesItem.setVisibility(View.GONE);
            }
        }
    };
    public ObservableValue<Boolean> chatListVisible = new ObservableValue<>(true);
    /**
     * Shows the private chat header only when every condition holds in turn: contactStore exists,
     * its conversation URI is non-empty, that conversation is private, chatListVisible is true and
     * the parsed session is established. Each failed check falls through to hiding the item.
     */
    private final ObservableMonitor privateChatMonitor = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            PrivateChatManager privateChatManager = Alaskaki.getDataModel().contactStore;
            if (privateChatManager != null) {
                String conversationUri = privateChatManager.conversationUri.get();
                if (!TextUtils.isEmpty(conversationUri)) {
                    ChatConversation conversation = Alaskaki.getDataModel().getConversation(conversationUri);
                    if (conversation.isPrivate) {
                        JSONObject sessionData = conversation.payload;
                        // The session state is parsed from the conversation's JSON payload on
                        // every evaluation rather than cached.
                        PrivateChatManager.ChatSession chatSession = new PrivateChatManager.ChatSession(sessionData);
                        if (ChatListFragment.this.chatListVisible.get().booleanValue()
                                && chatSession.state == PrivateChatManager.ChatState.STATE_ESTABLISHED) {
                            // Looks up the last message by the final path segment of the
                            // conversation URI together with the conversation's lastMessageId.
                            Message lastMessage = Alaskaki.getDataModel()
                                    .getMessage(ConversationText.lastPathSegment(conversation.conversationUri), conversation.lastMessageId);
                            // The subtitle appears only for an incoming message whose status is
                            // not Read. An outgoing or already-read last message hides it.
                            if (lastMessage.incoming && lastMessage.status != Message.MessageStatus.Read) {
                                ChatListFragment.this.privateChatSubtitle.setVisibility(View.VISIBLE);
                                ChatListFragment.this.privateChatSubtitle.setText(R.string.private_chat_message_notification_title);
                            } else {
                                ChatListFragment.this.privateChatSubtitle.setVisibility(View.GONE);
                            }
                            ChatListFragment.this.privateChatItem.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            }
            ChatListFragment.this.privateChatItem.setVisibility(View.GONE);
        }
    };
    /**
     * Decides whether chat-list ad insertion has finished for this pass. It returns true once a
     * final outcome is reached: ads disabled, cool-off active, too few chats, or a fetch started
     * or skipped. It returns false while ads are not ready, the conversation lists are still
     * pending, an ad was just positioned or an ad is still rendering.
     */
    private final ConditionalMonitor adInsertMonitor = new ConditionalMonitor() {

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean satisfied = false;
            Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor running");
            if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
                Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: the  ads are not ready. Not going to insert Ads in ChatList");
            } else {
                // Runs once per enable, guarded by adsRefreshNeeded. It gathers the IDs of ads the
                // user has already browsed.
                if (!ChatListFragment.this.adsRefreshNeeded) {
                    AdsModel adsModel = Alaskaki.getSessionModel();
                    List<String> browsedAdIds = new ArrayList<>();
                    for (Promotion promotion : (List<Promotion>) (List) adsModel.getChatListAds().get()) {
                        if (promotion.browsed) {
                            browsedAdIds.add(promotion.id);
                        }
                    }
                    // When any ad was browsed, the prefetcher's cool-off is started before those
                    // ads are deleted. The cool-off check further down then skips insertion.
                    if (browsedAdIds.size() > 0) {
                        adsModel.prefetcher.startCoolOff();
                        Logger.debug(AdsModel.LOG_TAG + "Removing browsed ChatList ads " + browsedAdIds);
                        AdUtils.deleteAds(browsedAdIds);
                    }
                    ChatListFragment.this.adsRefreshNeeded = true;
                }
                // Both the conversation list and the group conversation query must have finished
                // loading. Otherwise the pass ends unsatisfied and does nothing more.
                if (!Alaskaki.getDataModel().observeConversation().isPending() && !Alaskaki.getUiModels().queryGroupConversations().isPending()) {
                    // The unread count stands in as the chat count for every threshold below and
                    // for the visit statistics.
                    int chatCount = Alaskaki.getDataModel().getUnreadCount();
                    if (!Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                        Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: the ads are not enabled. Not going to insert Ads in ChatList");
                        ChatListFragment.this.trackChatListVisit(chatCount);
                        satisfied = true;
                    } else if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
                        Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: CoolOff period is not expired. Not going to insert Ads in ChatList");
                        ChatListFragment.this.trackChatListVisit(chatCount);
                        satisfied = true;
                    } else {
                        int minChatsRequired = Alaskaki.getSessionModel().getMinChatsRequired();
                        int chatFrequency = Alaskaki.getSessionModel().getChatFrequency();
                        Alaskaki.getSessionModel();
                        AdsModel.getMaxChatListAds();
                        int firstInsertPosition = Alaskaki.getSessionModel().getFirstInsertPosition();
                        // A first insert position of 0 or 1 moves one place down when the data
                        // model has a pinned header. For example, 1 becomes 2, while 3 stays 3.
                        if (firstInsertPosition <= 1 && Alaskaki.getDataModel().hasPinnedHeader()) {
                            firstInsertPosition++;
                        }
                        Logger.debug("Insert ChatList ads - chatFreq=%d, minChatsRequired=%d, maxChatListAds=%d, firstChatListInsertPos=%d, chats size=%d",
                                chatFrequency, minChatsRequired, 1, firstInsertPosition, chatCount);
                        // Fewer unread chats than minChatsRequired ends the pass as satisfied with
                        // no ads. For example, 2 chats against a minimum of 3.
                        if (chatCount < minChatsRequired) {
                            Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: The active chats are less then %d. Not going to insert Ads in ChatList.",
                                    minChatsRequired);
                            ChatListFragment.this.trackChatListVisit(chatCount);
                            satisfied = true;
                        } else {
                            // A return of true means an ad was just positioned. The pass then
                            // stays unsatisfied and does not track the visit yet.
                            boolean adPositioned = Alaskaki.getSessionModel().prefetchChatListAds(true);
                            int maxAds;
                            // Worked example: with frequency 5, first position 2 and 10 chats, 10
                            // is at least 6, so (10 - 2 + 1) / 5 = 1, plus 1 is 2, and the min
                            // caps it at 1. With 4 chats the else branch also gives 1.
                            if (chatCount >= chatFrequency + firstInsertPosition - 1) {
                                maxAds = Math.min(1, Math.max(0, (chatCount - firstInsertPosition + 1) / chatFrequency) + 1);
                            } else {
                                maxAds = 1;
                            }
                            Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: The max number of ads expected to be inserted in chats list: "
                                    + maxAds);
                            if (adPositioned) {
                                Logger.debug("Insert ChatList ads - An ad is just positioned. Waiting for bbmcore to send listChange message on saved position.");
                            } else {
                                ChatListFragment.this.trackChatListVisit(chatCount);
                                boolean waitingForRender = false;
                                // Any ad whose ordering index lies in 1..maxAds and has not
                                // rendered yet keeps the pass unsatisfied. Ads with index 0 or
                                // below, or above maxAds, are ignored.
                                for (Promotion promotion : (List<Promotion>) (List) Alaskaki.getSessionModel().getChatListAds().get()) {
                                    long orderingIndex = AdUtils.getOrderingIndex(promotion);
                                    if (orderingIndex > 0L && orderingIndex <= maxAds && !promotion.rendered) {
                                        Logger.debug("Insert ChatList ads - The ad %s is not rendered yet", promotion.id);
                                        waitingForRender = true;
                                    }
                                }
                                if (waitingForRender) {
                                    Logger.debug("Insert ChatList ads - Waiting ads to be rendered");
                                } else {
                                    // A new batch of ads is requested only when no cool-off is
                                    // active and no fetch task is already running. The pass counts
                                    // as satisfied in all three cases.
                                    ChatListAds chatListAds = Alaskaki.getSessionModel().prefetcher;
                                    Logger.debug("Fetch chatlist ads");
                                    if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
                                        Logger.debug("Request ChatList Ads - not going to request batch of ads, the colloff is not expired");
                                    } else if (chatListAds.fetchAdsTask.running) {
                                        Logger.debug("Request ChatList Ads - A fetch request already in progress.");
                                    } else {
                                        chatListAds.fetchAdsTask.start();
                                    }
                                    satisfied = true;
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug("Insert ChatList ads - ChatListInsertAdsMonitor: the chat lists are not ready. Not going to insert Ads in ChatList");
                }
            }
            return satisfied;
        }
    };
    /**
     * Decides whether the empty placeholder shows. On the messages tab, chats, system messages and
     * invites must all be absent. On the groups tab, only chats are checked. Both tabs also
     * require coreStore.refreshing to be true, a flag that chatListLoader resets when it rebuilds
     * the messages row list.
     */
    private ComputedValue<Boolean> emptyStateValue = new ComputedValue<Boolean>() {

        @Override
        protected final Boolean compute() throws ObservableException {
            boolean empty = false;
            boolean hasChats = ChatListFragment.this.getChatCount() > 0;
            // The system-message list is assumed to be non-null here, unlike in
            // systemMessageMonitor.
            boolean hasSystemMessages = ((List) ChatListFragment.this.coreStore.observeSystemMessage().get()).size() > 0;
            boolean hasInvites = ChatListFragment.this.invitesCountMonitor.get() > 0;
            boolean refreshing = ChatListFragment.this.coreStore.refreshing;
            if (ChatListFragment.this.isMessagesTab) {
                if (!hasChats && !hasSystemMessages && !hasInvites && refreshing) {
                    empty = true;
                }
                return empty;
            }
            if (!hasChats && refreshing) {
                empty = true;
            }
            return empty;
        }
    };
    /**
     * Mirrors emptyStateValue onto emptyLayout, showing it for true and hiding it for false.
     */
    ObservableMonitor emptyStateMonitor = new ObservableMonitor((byte) 0) {

        @Override
        protected final void evaluate() throws ObservableException {
            if (ChatListFragment.this.emptyStateValue.get()) {
                ChatListFragment.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                ChatListFragment.this.emptyLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Group count and limit from the group store. enableMonitors refreshes both and
     * disableMonitors disposes them, and the join-group menu compares them.
     */
    private final ComputedValue<Integer> groupCount = Alaskaki.getUiModels().getGroupCount();
    private ComputedValue<Integer> groupLimit = Alaskaki.getUiModels().getMaxGroupsLimit();
    /**
     * Public flag. onResume consumes it, but only while the fragment is visible to the user, by
     * starting the screen tracker.
     */
    public boolean pendingListRefresh = false;

    /**
     * Adds one visit and the given chat count to the daily totals, then clears the pending flag.
     * For example, 3 visits totalling 20 with chatCount 7 become 4 and 27. Later calls before the
     * next new entry change nothing.
     */
    private void trackChatListVisit(int chatCount) {
        if (chatVisitPending) {
            EventTracker eventTracker = Alaskaki.getEventTracker();
            eventTracker.chatListVisitsPerDay++;
            eventTracker.chatListTotalPerDay += chatCount;
            Logger.debug("Mixpanel Track Chat List Visits = " + eventTracker.chatListVisitsPerDay + ", total = " + eventTracker.chatListTotalPerDay);
            chatVisitPending = false;
        }
    }

    /**
     * Applies the end-chat choice to each selected row by its type. Ad rows are discarded or
     * hidden. Contact rows are stopped, removed or have their history cleared. Badge rows have
     * their stored setting dropped and their group conversation deleted. Placeholder rows have
     * their restore status removed. Any other row type is skipped.
     */
    private void endChats(ArrayList<ListRow> rows, boolean block, boolean shred, boolean clearHistory) {
        ArrayList<String> removeUris = new ArrayList<>();
        ArrayList<String> clearHistoryUris = new ArrayList<>();
        for (ListRow row : rows) {
            if (row instanceof ListRow.MessageRow) {
                Alaskaki.getSessionModel().discardClientAd(((ListRow.MessageRow) row).source);
                continue;
            }
            if (row instanceof ListRow.GroupRow) {
                Alaskaki.getSessionModel().hideChatListAd(((ListRow.GroupRow) row).source);
                continue;
            }
            if (row instanceof ListRow.ContactRow) {
                ChatConversation conversation = ((ListRow.ContactRow) row).contact;
                if (conversation != null) {
                    // The checks run in a fixed order: clear history applies only to conferences,
                    // shred only to one-to-one chats, and block only to conferences. Anything left
                    // over is removed, so block with a one-to-one chat ends up as a Remove
                    // request.
                    if (clearHistory && conversation.isConference) {
                        if (!TextUtils.isEmpty(conversation.conversationUri)) {
                            clearHistoryUris.add(conversation.conversationUri);
                        }
                    } else if (shred && !conversation.isConference) {
                        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(
                                ApiClient.Requests.StopConversation.Action.Shred, conversation.conversationUri));
                    } else if (block && conversation.isConference) {
                        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(
                                ApiClient.Requests.StopConversation.Action.Block, conversation.conversationUri));
                    } else {
                        // Removals are collected here and sent after the loop, one request per
                        // URI.
                        removeUris.add(conversation.conversationUri);
                    }
                    // Location sharing stops for every contact row with a conversation, whichever
                    // branch handled it.
                    BrirotoMessages.stopSharing(conversation.conversationUri);
                }
                continue;
            }
            if (row instanceof ListRow.BadgeRow) {
                ListRow.BadgeRow badgeRow = (ListRow.BadgeRow) row;
                // The stored setting for the conversation URI is cleared, by putting null, only
                // when one exists. The delete request is sent either way.
                if (Alaskaki.getUiModels().hasSetting(badgeRow.source.uri)) {
                    Alaskaki.getUiModels().putSetting(badgeRow.source.uri, null);
                }
                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupConversationDelete(badgeRow.source.uri));
                continue;
            }
            // The restore status is removed by its restoreStatusId. A JSON failure is logged and
            // that row is skipped.
            if (row instanceof ListRow.PlaceholderRow) {
                ArrayList<JSONObject> restoreIds = new ArrayList<>();
                try {
                    restoreIds.add(new JSONObject().put("restoreStatusId", ((ListRow.PlaceholderRow) row).source.restoreStatusId));
                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(restoreIds, "groupRestoreStatus"));
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }
        if (!removeUris.isEmpty()) {
            for (String uri : removeUris) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(
                        ApiClient.Requests.StopConversation.Action.Remove, uri));
            }
        }
        // All conference histories are cleared in one ClearMessageHistory request. Each
        // conversation's draft is then overwritten with an empty string and 0.
        if (!clearHistoryUris.isEmpty()) {
            Logger.info("clear mpc history", getClass(), new Object[0]);
            Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ClearMessageHistory().conversationUris(clearHistoryUris));
            for (String uri : clearHistoryUris) {
                Alaskaki.getDataModel().saveDraft(uri, "", 0);
            }
        }
    }

    /**
     * Runs on both dismiss and cancel. It clears the notification read state with a null ID and
     * forgets the dialog and the selected message, so onResume does not reopen it and
     * onSaveInstanceState does not save its ID.
     */
    private void onSystemMessageDialogClosed() {
        Alaskaki.getNotificationManager().dispatchRead((String) null);
        systemMessageDialog = null;
        selectedSystemMessage = null;
    }

    /**
     * Chat rows supply no title through this callback; populateMenu sets the action-mode title
     * itself.
     */
    @Override
    public final String toTitle(ListRow row) {
        return null;
    }

    /**
     * A plain tap on a row, as reported by chatsActionMode, opens it the same way as the
     * contextual open actions.
     */
    @Override
    public final void onItemClicked(ListRow row) {
        openChatItem(row);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        // The arguments bundle must be present, or this line fails. The messages tab tracks the
        // ALL submenu and the groups tab tracks GROUPS. Injection above has to come first, because
        // trackerConfig is only set by it.
        isMessagesTab = getArguments().getBoolean(".extra.isMessages", false);
        chatTracker = new ScreenViewTracker(trackerConfig, ScreenName.CHATS, isMessagesTab ? SubMenu.ALL : SubMenu.GROUPS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Alaskaki.getSessionModel().isChatListAdsReady();
        // Kept for launching activities and building dialogs later, in the private chat click and
        // showSystemMessage.
        appContext = inflater.getContext();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_chat_filter, container, false);
        Logger.verbose("onCreateView", ChatTabsFragment.class);
        emptyLayout = view.findViewById(R.id.chats_empty_layout);
        // Each tab fills the shared empty container with its own placeholder layout.
        if (isMessagesTab) {
            inflater.inflate(R.layout.view_empty_chats_placeholder, (ViewGroup) emptyLayout, true);
        } else {
            inflater.inflate(R.layout.view_empty_group_chats_placeholder, (ViewGroup) emptyLayout, true);
        }
        chatsListView = (ListView) view.findViewById(R.id.chatslist);
        // This instance goes to the adapter. The scroll listener set below is a separate
        // ListVisibilityTracker.
        visibilityTracker = new ListVisibilityTracker();
        if (isMessagesTab) {
            chatsListView.setContentDescription(getString(R.string.chat_list_messages_content_desc));
            view.setContentDescription(getString(R.string.chat_list_messages_content_desc));
        } else {
            chatsListView.setContentDescription(getString(R.string.chat_list_groups_content_desc));
            view.setContentDescription(getString(R.string.chat_list_groups_content_desc));
        }
        chatListLoader = new DerivedList<ListRow>() {

            // The row lists are created lazily and only weakly cached by the data model.
            @Override
            protected final List<ListRow> compute() throws ObservableException {
                List list;
                if (ChatListFragment.this.isMessagesTab) {
                    BbmdsModel model = Alaskaki.getDataModel();
                    DerivedList rows = model.contactUiRef.get();
                    // When the weakly held row list has been collected, a new one is built and
                    // cached again. On the messages tab, refreshing is reset first, which keeps
                    // emptyStateValue false until something sets it again.
                    if (rows == null) {
                        model.refreshing = false;
                        rows = new ChatListRowsWithAds(model);
                        model.contactUiRef = new WeakReference<>(rows);
                    }
                    list = rows.getItems();
                } else {
                    BbmdsModel model = Alaskaki.getDataModel();
                    DerivedList rows = model.contactListUiRef.get();
                    if (rows == null) {
                        rows = new ChatListRowsWithoutAds(model);
                        model.contactListUiRef = new WeakReference<>(rows);
                    }
                    list = rows.getItems();
                }
                return list;
            }
        };
        // Reports scroll direction by comparing the first visible item with the last one seen: a
        // larger index means down, a smaller one means up, and an equal one reports nothing.
        // lastFirstVisible updates even when no callback is set.
        chatsListView.setOnScrollListener(new ListVisibilityTracker() {
            int lastFirstVisible = 0;

            @Override
            public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                if (ChatListFragment.this.scrollCallback != null) {
                    if (firstVisibleItem > lastFirstVisible) {
                        ChatListFragment.this.scrollCallback.onScrollDown();
                    } else if (firstVisibleItem < lastFirstVisible) {
                        ChatListFragment.this.scrollCallback.onScrollUp();
                    }
                }
                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public final void onScrollStateChanged(AbsListView listView, int scrollState) {
                super.onScrollStateChanged(listView, scrollState);
            }
        });
        // The header is inflated for both tabs so that every header view the monitors touch
        // exists. It is attached to the list only on the messages tab.
        View headerView = inflater.inflate(R.layout.view_chat_header_items, chatsListView, false);
        if (isMessagesTab) {
            chatsListView.addHeaderView(headerView);
        }
        systemMessageLayout = headerView.findViewById(R.id.system_message_layout);
        systemMessageList = (ExpandableListView) headerView.findViewById(R.id.system_message_list);
        privateChatItem = headerView.findViewById(R.id.private_chat_item);
        privateChatSubtitle = (TextView) headerView.findViewById(R.id.private_chat_subtitle);
        // Reads the private conversation URI at click time and opens PrivateConversationActivity
        // only when that URI is non-empty.
        privateChatItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View clicked) {
                String conversationUri = Alaskaki.getDataModel().contactStore.conversationUri.get();
                if (!TextUtils.isEmpty(conversationUri)) {
                    Intent intent = new Intent(ChatListFragment.this.appContext, PrivateConversationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conversation_uri", conversationUri);
                    ChatListFragment.this.appContext.startActivity(intent);
                }
            }
        });
        invitesItem = headerView.findViewById(R.id.invites_item);
        invitesCountText = (TextView) headerView.findViewById(R.id.invites_count);
        invitesItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View clicked) {
                Logger.verbose("Transition invite activity", ChatTabsFragment.class);
                Intent intent = new Intent(ChatListFragment.this.getActivity(), InvitesActivity.class);
                ChatListFragment.this.startActivity(intent);
            }
        });
        // The avatar loader is sized to the updates avatar dimension, with sampling on, a default
        // placeholder image, a cache size of 1024 and the memory cache switched off.
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.updates_item_avatar_size);
        avatarImageLoader = new LegacyImageLoader(getActivity(), avatarSize);
        avatarImageLoader.sampleEnabled = true;
        avatarImageLoader.loadPlaceholderResource(R.drawable.default_channel);
        ImageCache.Config cacheConfig = new ImageCache.Config();
        cacheConfig.maxSize = 1024;
        avatarImageLoader.setCacheParams(cacheConfig);
        avatarImageLoader.memoryCacheEnabled = false;
        // The adapter reads rows from chatListLoader. The "chat_new_bubble_enabled" feature flag
        // is evaluated once here, so a later change only applies after the view is recreated.
        chatsAdapter = new ChatsFragmentListAdapter(chatListLoader, getActivity(), coreStore, groupManager, avatarImageLoader,
                visibilityTracker, featureFlags.isValid("chat_new_bubble_enabled"));
        // The list view sees the wrapper, with numColumns set to 3, rather than chatsAdapter.
        // Adapter counts in handleItemClick therefore come from the wrapper.
        chatListWrapper = new ParticipantListAdapter(getActivity(), chatsAdapter);
        chatListWrapper.numColumns = 3;
        chatsListView.setAdapter(chatListWrapper);
        // One handler serves the chat rows with this fragment as callback, and the other serves
        // the system messages with ContextualActionCallback. Each is registered as the other's
        // blocking handler.
        chatsActionMode = new ContextualMenuHandler<>(getActivity(), this, chatsListView, R.id.main_toolbar);
        groupsActionMode = new ContextualMenuHandler<>(getActivity(), new ContextualActionCallback(), systemMessageList, R.id.main_toolbar);
        groupsActionMode.setBlockingHandler(chatsActionMode);
        chatsActionMode.setBlockingHandler(groupsActionMode);
        systemMessageAdapter = new SystemMessageAdapter();
        systemMessageList.setAdapter(systemMessageAdapter);
        // Returning true consumes the group click, so the system-message group does not expand or
        // collapse while the chat action mode is active.
        systemMessageList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public final boolean onGroupClick(ExpandableListView listView, View clicked, int groupPosition, long id) {
                return ChatListFragment.this.chatsActionMode.isActionModeActive();
            }
        });
        // Expanding grows the list to fit all of its rows before the zero-children check below.
        systemMessageList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public final void onGroupExpand(int groupPosition) {
                ChatListFragment.this.resizeSystemMessageList(true);
                if (ChatListFragment.this.systemMessageAdapter.getChildrenCount(groupPosition) == 0) {
                    SystemMessage systemMessage = (SystemMessage) ChatListFragment.this.systemMessageAdapter.getChild(groupPosition, 0);
                    ChatListFragment.this.showSystemMessage(systemMessage);
                }
            }
        });
        // Collapsing ends any system-message selection first, then shrinks the list back to one
        // row height.
        systemMessageList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public final void onGroupCollapse(int groupPosition) {
                ChatListFragment.this.groupsActionMode.finishActionMode();
                ChatListFragment.this.resizeSystemMessageList(false);
                if (ChatListFragment.this.systemMessageAdapter.getChildrenCount(groupPosition) == 0) {
                    SystemMessage systemMessage = (SystemMessage) ChatListFragment.this.systemMessageAdapter.getChild(groupPosition, 0);
                    ChatListFragment.this.showSystemMessage(systemMessage);
                }
            }
        });
        // A child tap opens the message dialog only when neither action mode is active. It always
        // returns true, so the tap never falls through to default handling.
        systemMessageList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public final boolean onChildClick(ExpandableListView listView, View clicked, int groupPosition, int childPosition, long id) {
                if (!ChatListFragment.this.chatsActionMode.isActionModeActive() && !ChatListFragment.this.groupsActionMode.isActionModeActive()) {
                    SystemMessage systemMessage = (SystemMessage) ChatListFragment.this.systemMessageAdapter.getChild(groupPosition, childPosition);
                    ChatListFragment.this.showSystemMessage(systemMessage);
                }
                return true;
            }
        });
        // Restores the message that was open before recreation. onResume reopens it by re-fetching
        // it with this ID.
        if (bundle != null) {
            String savedMessageId = bundle.getString("SavedSystemMessageId");
            if (savedMessageId != null && !TextUtils.isEmpty(savedMessageId)) {
                selectedSystemMessage = Alaskaki.getDataModel().getSystemMessage(savedMessageId);
            }
        }
        if (lastListPosition > 0) {
            chatsListView.setSelection(lastListPosition);
        }
        return view;
    }

    /**
     * The chat and group menus are inflated together. The search item, when present, opens
     * InAppSearchActivity.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_chat_fragment, menu);
        menuInflater.inflate(R.menu.menu_groups_fragment, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_global_search);
        if (searchItem != null) {
            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent(ChatListFragment.this.getActivity(), InAppSearchActivity.class);
                    ChatListFragment.this.getActivity().startActivity(intent);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The team care entry is shown only while the data model reports isPolicyPreferred.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem teamCareItem = menu.findItem(R.id.menu_bbm_team_care);
            if (teamCareItem != null) {
                teamCareItem.setVisible(Alaskaki.getDataModel().isPolicyPreferred());
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        // Each listed item is treated as handled. Unknown IDs go to the superclass, whose result
        // is returned.
        switch (menuItem.getItemId()) {
            case R.id.menu_invite:
                ((MainActivity) getActivity()).showInviteMenu();
                break;
            case R.id.menu_start_chat:
                ChatLauncher.startChat((MainActivity) getActivity());
                break;
            case R.id.menu_bbm_group_chat:
                ((MainActivity) getActivity()).openActivity(StartGroupChatActivity.class);
                break;
            case R.id.menu_bbm_team_care: {
                Intent intent = new Intent(getActivity(), TeamChatSetupActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.menu_broadcast_message:
                ((MainActivity) getActivity()).openActivity(BroadcastActivity.class);
                break;
            case R.id.menu_join_group: {
                // Joining is blocked once the group count reaches the limit. The toast shows the
                // limit.
                if (groupCount.get().intValue() >= groupLimit.get().intValue()) {
                    UiUtils.showToastAtPosition(getContext(), String.format(getString(R.string.group_max_limit), groupLimit.get()), Gravity.TOP, 0, 100, Toast.LENGTH_LONG);
                    break;
                }
                // The barcode scan starts with request code 1000 and the local user URI, and only
                // while the fragment is attached to an activity.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    InviteHelper.startBarcodeScan(activity, 1000, Alaskaki.getDataModel().getLocalUri());
                }
                break;
            }
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Nothing happens when the fragment is detached or its activity is finishing. Otherwise any
     * dialog already showing is dismissed, and the message becomes the selected one that
     * onSaveInstanceState persists.
     */
    private void showSystemMessage(SystemMessage systemMessage) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (systemMessageDialog != null && systemMessageDialog.isShowing()) {
                systemMessageDialog.dismiss();
                systemMessageDialog = null;
            }
            selectedSystemMessage = systemMessage;
            final String messageId = systemMessage.id;
            // The delete button removes this message by its captured ID through a systemMessage
            // list-remove request. A JSON error is only logged.
            systemMessageDeleteListener = new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    try {
                        ArrayList<JSONObject> removals = Lists.newArrayList(new JSONObject[]{new JSONObject().put("id", messageId)});
                        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListRemove(removals, "systemMessage"));
                    } catch (JSONException e) {
                        Logger.error(e, getClass(), new Object[0]);
                    }
                }
            };
            Context context = appContext;
            String content = systemMessage.message;
            DialogInterface.OnClickListener deleteListener = systemMessageDeleteListener;
            // The dialog view is inflated through the context's layout inflater service, and the
            // message body is shown in a web view with zoom controls disabled.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BBMAppTheme_dialog);
            View dialogView = ((LayoutInflater) context.getSystemService("layout_inflater"))
                    .inflate(R.layout.alertdialog_system_message, null);
            final BbmWebView webView = (BbmWebView) dialogView.findViewById(R.id.system_message_webview);
            webView.setOption(BbmWebView.OPTION_DISPLAY_ZOOM_CONTROLS, false);
            BbmWebView.applyDefaults(webView);
            if (UiUtils.isAtMostJellyBean()) {
                // Keep the web view hidden until its content has loaded.
                webView.setVisibility(View.GONE);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public final void onPageFinished(WebView loadedView, String url) {
                        super.onPageFinished(loadedView, url);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (!TextUtils.isEmpty(null)) {
                webView.loadUrl(null);
            } else {
                // The message text is loaded as HTML with UTF-8 encoding and no base URL.
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            }
            builder.setView(dialogView);
            if (deleteListener != null) {
                builder.setNegativeButton(context.getResources().getString(R.string.delete), deleteListener);
            }
            // The save button only dismisses the dialog, which runs onSystemMessageDialogClosed
            // through the dismiss listener.
            builder.setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() both creates and displays the dialog. The read update and the listeners below
            // are applied after it is already on screen.
            systemMessageDialog = builder.show();
            // Only unread messages send a change request that sets isRead to true.
            if (!systemMessage.isRead) {
                try {
                    ArrayList<JSONObject> changes = Lists.newArrayList(new JSONObject[]{new JSONObject().put("id", messageId)
                            .put("isRead", true)});
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(changes, "systemMessage"));
                } catch (JSONException e) {
                    // Marking the message as read is best effort.
                }
            }
            // Marks this message's notification as read, then posts a refreshed unread summary.
            Alaskaki.getNotificationManager().dispatchRead(messageId);
            Alaskaki.getNotificationManager().postUnreadSummary();
            systemMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public final void onDismiss(DialogInterface dialog) {
                    ChatListFragment.this.onSystemMessageDialogClosed();
                }
            });
            systemMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog) {
                    ChatListFragment.this.onSystemMessageDialogClosed();
                }
            });
        }
    }

    /**
     * Monitors start only after onCreateView has found every header view they update. onResume
     * calls enableMonitors as well.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        enableMonitors();
    }

    /**
     * onPause has already disabled the monitors, so this second call repeats the same stops.
     */
    @Override
    public final void onStop() {
        super.onStop();
        disableMonitors();
    }

    /**
     * Start order matters: prefetching is enabled and adsRefreshNeeded is reset before
     * adInsertMonitor starts, so its browsed-ad cleanup runs again. The host must be a
     * MainActivity, since the cast is unconditional.
     */
    @Override
    public final void enableMonitors() {
        Alaskaki.getSessionModel().setPrefetchEnabled(true);
        adsRefreshNeeded = false;
        MainActivity activity = (MainActivity) getActivity();
        boolean newEntry;
        if (activity.getMainFragment() != null) {
            MainFragment mainFragment = activity.getMainFragment();
            // chatsSelected is read and then reset, so only the first enableMonitors call after an
            // entry counts as new. This matters because enableMonitors runs from both
            // onViewCreated and onResume.
            boolean pendingEntry = mainFragment.getChatsSelected();
            mainFragment.setChatsSelected(false);
            newEntry = pendingEntry;
        } else {
            newEntry = false;
        }
        // Only a new entry marks a visit as pending and requests a post-ad prefetch. Repeated
        // calls, such as onViewCreated followed by onResume, do neither.
        if (newEntry) {
            chatVisitPending = true;
            Alaskaki.getSessionModel().requestPrefetchAd(false);
            Logger.debug("Insert ChatList ads - New entry in Chats List, Prefetch Post ads.");
        } else {
            Logger.debug("Insert ChatList ads - Not a new entry in Chats List, not going to prefetch Post ads.");
        }
        Alaskaki.getEventTracker().startFragmentTimer(EventTracker.EventProperty.TimeInChatsTab);
        // Clears the new-message and new-system-message global flags and sends a group clear for
        // chats each time the monitors start.
        Alaskaki.getDataModel().sendGlobalProperty("hasNewMessage", Boolean.valueOf(false));
        Alaskaki.getDataModel().sendGlobalProperty("hasNewSystemMessage", Boolean.valueOf(false));
        Alaskaki.getUiModels().sendRequest(new GroupService.Requests.GroupClearSplat().setChats());
        chatListWrapper.resume();
        invitesMonitor.start();
        privateChatMonitor.start();
        systemMessageMonitor.start();
        emptyStateMonitor.start();
        // adInsertMonitor is the only monitor guarded against a second start while it is already
        // running.
        if (!adInsertMonitor.running) {
            adInsertMonitor.start();
        }
        groupCount.refresh();
        groupLimit.refresh();
        // The loader is null after onDestroy. When present, its computed value is refreshed so the
        // rows are recomputed.
        if (chatListLoader != null) {
            chatListLoader.computed.refresh();
        }
    }

    /**
     * Undoes enableMonitors. It ends both action modes, pauses the wrapper, stops every monitor
     * and the tab timer, disables prefetching, and disposes the group values that enableMonitors
     * refreshes.
     */
    @Override
    public final void disableMonitors() {
        if (chatsActionMode != null) {
            chatsActionMode.finishActionMode();
        }
        if (groupsActionMode != null) {
            groupsActionMode.finishActionMode();
        }
        chatListWrapper.pause();
        invitesMonitor.stop();
        privateChatMonitor.stop();
        systemMessageMonitor.stop();
        emptyStateMonitor.stop();
        Logger.verbose("onPause", ChatTabsFragment.class);
        Alaskaki.getEventTracker().stopFragmentTimer(EventTracker.EventProperty.TimeInChatsTab);
        // Dismissing an open dialog fires its dismiss listener, which clears
        // selectedSystemMessage. As a result, a dialog open during pause is not reopened by
        // onResume.
        if (systemMessageDialog != null && systemMessageDialog.isShowing()) {
            systemMessageDialog.dismiss();
        }
        UiUtils.dismissTransientMessages();
        if (adInsertMonitor != null) {
            adInsertMonitor.stop();
        }
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
        groupCount.dispose();
        groupLimit.dispose();
    }

    /**
     * Scrolls back to the top with offset 0; it does nothing before the list view exists.
     */
    @Override
    public final void refreshContent() {
        if (chatsListView != null) {
            chatsListView.smoothScrollToPosition(0, 0);
        }
    }

    /**
     * The dialog is reopened before the monitors start. pendingListRefresh is consumed only while
     * visible, starting the screen tracker.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Logger.verbose("onResume", ChatTabsFragment.class);
        if (selectedSystemMessage != null) {
            String messageId = selectedSystemMessage.id;
            if (!TextUtils.isEmpty(messageId)) {
                showSystemMessage(Alaskaki.getDataModel().getSystemMessage(messageId));
            }
        }
        enableMonitors();
        if (pendingListRefresh && isVisibleToUser()) {
            pendingListRefresh = false;
            chatTracker.start();
        }
    }

    /**
     * The hint can arrive before onCreate has built chatTracker, so a null tracker is skipped.
     * Visible starts tracking and hidden stops it.
     */
    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (chatTracker != null) {
            if (visible) {
                chatTracker.start();
            } else {
                chatTracker.stop();
            }
        }
    }

    /**
     * Hiding the menu, for example when another tab takes over, ends any open selection in either
     * list.
     */
    @Override
    public final void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (!visible) {
            if (chatsActionMode != null) {
                chatsActionMode.finishActionMode();
            }
            if (groupsActionMode != null) {
                groupsActionMode.finishActionMode();
            }
        }
    }

    /**
     * Monitors stop before the notification read state is cleared with a null ID and before the
     * superclass pause.
     */
    @Override
    public final void onPause() {
        disableMonitors();
        Alaskaki.getNotificationManager().dispatchRead((String) null);
        super.onPause();
    }

    /**
     * Tears down everything onCreateView built: adapter, loader, wrapper, listeners, dialog, image
     * cache and both menu handlers. onDetach, which runs later, also releases chatsAdapter and
     * drops the reference.
     */
    @Override
    public final void onDestroy() {
        Logger.verbose("onDestroy ", ChatTabsFragment.class);
        chatsAdapter.release();
        invitesMonitor.stop();
        if (chatListLoader != null) {
            chatListLoader.invalidate();
            chatListLoader = null;
        }
        chatsListView.removeAllViewsInLayout();
        chatsListView.clearFocus();
        if (chatListWrapper != null) {
            chatListWrapper.release();
            chatListWrapper = null;
        }
        invitesItem.setOnClickListener(null);
        systemMessageList.removeAllViewsInLayout();
        systemMessageList.setOnGroupExpandListener(null);
        systemMessageList.setOnGroupCollapseListener(null);
        systemMessageList.setOnLongClickListener(null);
        systemMessageDeleteListener = null;
        systemMessageAdapter = null;
        selectedSystemMessage = null;
        if (systemMessageDialog != null && systemMessageDialog.isShowing()) {
            systemMessageDialog.dismiss();
        }
        systemMessageDialog = null;
        if (avatarImageLoader != null) {
            avatarImageLoader.flushCache();
        }
        // Must stay after the monitors have stopped, because privateChatMonitor reads
        // chatListVisible on each evaluation.
        if (chatListVisible != null) {
            chatListVisible = null;
        }
        chatsActionMode.release();
        groupsActionMode.release();
        super.onDestroy();
    }

    /**
     * Counts every row the loader yields, including ad and placeholder rows. It returns 0 after
     * onDestroy has nulled the loader or while the items are null.
     */
    private int getChatCount() {
        return chatListLoader != null && chatListLoader.getItems() != null ? chatListLoader.getItems().size() : 0;
    }

    /**
     * Acts only while this fragment's menu is visible. An empty selection returns false. handled
     * stays true for the action cases except select-all and unknown IDs.
     */
    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList<ListRow> rows) {
        boolean handled = true;
        if (isMenuVisible()) {
            if (rows.size() <= 0) {
                handled = false;
            } else {
                switch (menuItem.getItemId()) {
                    case R.id.contextual_block_chat:
                        confirmDelete(rows, true);
                        break;
                    // Only the first selected row is used. A placeholder row has its restore
                    // status removed. A badge row opens the member dialog for its group.
                    case R.id.actionmode_leave_group: {
                        ListRow row = rows.get(0);
                        if (row instanceof ListRow.PlaceholderRow) {
                            GroupRestoreInfo restoreInfo = ((ListRow.PlaceholderRow) row).source;
                            ArrayList<JSONObject> restoreIds = new ArrayList<>();
                            try {
                                restoreIds.add(new JSONObject().put("restoreStatusId", restoreInfo.restoreStatusId));
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(restoreIds, "groupRestoreStatus"));
                                break;
                            } catch (JSONException e) {
                                Logger.error(e);
                                break;
                            }
                        }
                        if (row instanceof ListRow.BadgeRow) {
                            GroupSettings group = Alaskaki.getUiModels().getGroup(((ListRow.BadgeRow) row).source.groupUri);
                            new GroupDialogController(getActivity(), group, GroupDialogController.GroupDialogAction.MEMBER, groupManager).dialog
                                    .show(getActivity());
                        }
                        break;
                    }
                    case R.id.contextual_open_group:
                    case R.id.contextual_chat_list_ad_open:
                    case R.id.contextual_profile_screen: {
                        // Open and profile actions apply only to a single selection. With several
                        // rows the case exits with handled still true.
                        if (!rows.isEmpty() && rows.size() != 1) {
                            break;
                        }
                        ListRow row = rows.get(0);
                        if (row == null) {
                            handled = false;
                            break;
                        }
                        if (row instanceof ListRow.MessageRow) {
                            openChatItem(row);
                            break;
                        }
                        if (row instanceof ListRow.GroupRow) {
                            openChatItem(row);
                            break;
                        }
                        if (row instanceof ListRow.BadgeRow) {
                            Chat chat = ((ListRow.BadgeRow) row).source;
                            // A badge row without a group URI is logged and then raises
                            // IllegalStateException instead of opening anything.
                            if (chat.groupUri == null || chat.groupUri.isEmpty()) {
                                Logger.info("ChatTabFragment: Group URI is empty.", new Object[0]);
                                throw new IllegalStateException("Group URI is empty.");
                            }
                            GroupUtils.openDefaultConversation(getContext(), chat.groupUri);
                            getActivity().overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                            break;
                        }
                        // The profile shown is that of the conversation's first participant.
                        if (row instanceof ListRow.ContactRow) {
                            String userUri = ((ListRow.ContactRow) row).contact.participants.get(0);
                            Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
                            intent.putExtra("user_uri", userUri);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                        }
                        break;
                    }
                    // A selection with no chat rows, for example only ads or placeholders, is
                    // removed at once with no prompt. Any contact, badge or secret row sends the
                    // whole selection through confirmDelete.
                    case R.id.contextual_delete:
                        if (!containsChats(rows)) {
                            for (ListRow row : rows) {
                                if (row instanceof ListRow.MessageRow) {
                                    AdRecord adRecord = ((ListRow.MessageRow) row).source;
                                    Alaskaki.getSessionModel().discardClientAd(adRecord);
                                    Logger.debug("Insert ads in Chat - Added to removedAds:" + adRecord.expiresAt);
                                    continue;
                                }
                                if (row instanceof ListRow.GroupRow) {
                                    Alaskaki.getSessionModel().hideChatListAd(((ListRow.GroupRow) row).source);
                                    continue;
                                }
                                if (row instanceof ListRow.PlaceholderRow) {
                                    ArrayList<JSONObject> restoreIds = new ArrayList<>();
                                    try {
                                        restoreIds.add(new JSONObject().put("restoreStatusId", ((ListRow.PlaceholderRow) row).source.restoreStatusId));
                                        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(restoreIds, "groupRestoreStatus"));
                                    } catch (JSONException e) {
                                        Logger.error(e);
                                    }
                                }
                            }
                            break;
                        }
                        confirmDelete(rows, false);
                        break;
                    // Checks every adapter position except the messages-tab header at 0. For
                    // example, a wrapper count of 8 checks 1 to 7. Nothing is checked with one
                    // chat or fewer, and the case returns false either way.
                    case R.id.contextual_select_all: {
                        int chatCount = getChatCount();
                        if (chatCount > 1) {
                            int firstPosition = isMessagesTab ? 1 : 0;
                            ContextualMenuHandler<ListRow> handler = chatsActionMode;
                            int lastPosition = chatsListView.getAdapter().getCount() - 1;
                            handler.list.checkRange(firstPosition, lastPosition);
                        } else {
                            Logger.info("select all action happen when chat list size is %d", Integer.valueOf(chatCount), getClass());
                        }
                        handled = false;
                        break;
                    }
                    // Only a badge row as the first selection opens the confirmation. Its positive
                    // button deletes that group conversation through the group store captured
                    // here.
                    case R.id.contextual_clear_group_chat: {
                        ListRow row = rows.get(0);
                        if (row instanceof ListRow.BadgeRow) {
                            Logger.info("Group Clear Chat Clicked", GroupConversationActivity.class);
                            FragmentActivity activity = getActivity();
                            final GroupStore groupStore = Alaskaki.getUiModels();
                            final Chat chat = ((ListRow.BadgeRow) row).source;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog);
                            builder.setTitle(R.string.conversation_activity_end_chat_warning_title)
                                    .setMessage(R.string.conversation_activity_end_chat_warning_message)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.chats_end_chat, new DialogInterface.OnClickListener() {

                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            groupStore.sendRequest(GroupStore.DefaultGroupListener.groupConversationDelete(chat.uri));
                                        }
                                    });
                            builder.create().show();
                        }
                        break;
                    }
                    // A badge row opens the topic-delete dialog with the ADMIN action. Other rows
                    // do nothing.
                    case R.id.contextual_delete_topic: {
                        ListRow row = rows.get(0);
                        if (row instanceof ListRow.BadgeRow) {
                            Chat chat = ((ListRow.BadgeRow) row).source;
                            new TopicDeleteDialog(getActivity(), chat, GroupDialogController.GroupDialogAction.ADMIN, groupManager).dialog
                                    .show(getActivity());
                        }
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Returns true as soon as any row is a contact, badge or secret row. It returns false for
     * null, empty or ad-and-placeholder-only lists.
     */
    private static boolean containsChats(ArrayList<ListRow> rows) {
        if (rows != null) {
            for (ListRow row : rows) {
                if (!(row instanceof ListRow.ContactRow) && !(row instanceof ListRow.BadgeRow)
                        && !(row instanceof ListRow.SecretRow)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void populateMenu(ActionMode mode, Menu menu, ArrayList<ListRow> rows) {
        int size = rows.size();
        if (size > 0) {
            int chatCount = getChatCount();
            chatsActionMode.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            // With several rows selected, select-all is offered only when the selection is not
            // already everything. For example, 3 of 10 offers it and 10 of 10 does not. The title
            // is the locale-formatted count.
            if (size > 1) {
                ContextualMenuHandler.inflateMenu(chatCount == rows.size() ? deleteMenus : selectAllDeleteMenus, mode, menu);
                chatsActionMode.setTitle(NumberFormat.getNumberInstance().format(size));
                menu.findItem(R.id.contextual_delete).setTitle(getResources().getString(R.string.delete));
            } else {
                // With one row selected, the title and menus depend on the row type. A type not
                // listed below leaves the menu empty and the title blank.
                ListRow row = rows.get(0);
                if (row != null) {
                    StringBuilder title = new StringBuilder();
                    if (row instanceof ListRow.MessageRow) {
                        AdRecord adRecord = ((ListRow.MessageRow) row).source;
                        String adTitle = "";
                        // The title comes from the ad payload's headline, for the payload types
                        // handled below. Any other type or an empty headline leaves an empty
                        // title.
                        switch (adRecord.adType) {
                            case FACEBOOK_NATIVE_AD:
                                if (adRecord.payload instanceof com.facebook.ads.NativeAd) {
                                    com.facebook.ads.NativeAd facebookAd = (com.facebook.ads.NativeAd) adRecord.payload;
                                    adTitle = !StringUtils.isEmpty(facebookAd.getAdTitle()) ? facebookAd.getAdTitle() : "";
                                }
                                break;
                            case ADMOB_NATIVE_APP_INSTALL:
                                if (adRecord.payload instanceof NativeAppInstallAd) {
                                    CharSequence headline = ((NativeAppInstallAd) adRecord.payload).f();
                                    if (!TextUtils.isEmpty(headline)) {
                                        adTitle = headline.toString();
                                    }
                                }
                                break;
                            case INMOBI_NATIVE_STREAM:
                            case ADMOB_NATIVE_CONTENT:
                                if (adRecord.payload instanceof NativeContentAd) {
                                    CharSequence headline = ((NativeContentAd) adRecord.payload).f();
                                    if (!TextUtils.isEmpty(headline)) {
                                        adTitle = headline.toString();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        title.append(adTitle);
                        ContextualMenuHandler.inflateMenu(selectAllDeleteMenus, mode, menu);
                    } else if (row instanceof ListRow.GroupRow) {
                        Promotion promotion = ((ListRow.GroupRow) row).source;
                        String buttonText = AdUtils.getButtonText(promotion, appContext);
                        title.append(StringUtils.isEmpty(promotion.sponsorName) ? buttonText : promotion.sponsorName);
                        Integer[] menus;
                        if (!StringUtils.isEmpty(buttonText)) {
                            menus = new Integer[]{R.menu.select_all_menu, R.menu.delete_menu, R.menu.contextual_ad_open};
                        } else {
                            menus = selectAllDeleteMenus;
                        }
                        ContextualMenuHandler.inflateMenu(menus, mode, menu);
                        if (!StringUtils.isEmpty(buttonText) && menu.findItem(R.id.contextual_chat_list_ad_open) != null) {
                            menu.findItem(R.id.contextual_chat_list_ad_open).setTitle(buttonText);
                        }
                    } else if (row instanceof ListRow.BadgeRow) {
                        // A primary badge row is titled by its group's name and any other by its
                        // subject. Topic delete shows only for non-primary rows in groups the user
                        // administers, and leave group is hidden for non-primary rows.
                        ListRow.BadgeRow badgeRow = (ListRow.BadgeRow) row;
                        title.append(badgeRow.source.isPrimary
                                ? groupManager.getGroup(badgeRow.source.groupUri).name : badgeRow.source.subject);
                        ContextualMenuHandler.inflateMenu(new Integer[]{Integer.valueOf(R.menu.group_select_contextual_menu)}, mode, menu);
                        menu.findItem(R.id.contextual_select_all).setVisible(chatCount > 1);
                        menu.findItem(R.id.contextual_open_group)
                                .setTitle(getResources().getString(R.string.chats_open_group));
                        GroupSettings group = Alaskaki.getUiModels().getGroup(badgeRow.source.groupUri);
                        if (!badgeRow.source.isPrimary) {
                            if (group.isAdmin) {
                                menu.findItem(R.id.contextual_delete_topic).setVisible(true);
                            } else {
                                menu.findItem(R.id.contextual_delete_topic).setVisible(false);
                            }
                            menu.findItem(R.id.actionmode_leave_group).setVisible(false);
                        } else {
                            menu.findItem(R.id.contextual_delete_topic).setVisible(false);
                        }
                    } else if (row instanceof ListRow.ContactRow) {
                        // A conference with a subject uses that subject. Otherwise participant
                        // names are joined, with a comma only before non-empty names after the
                        // first. For example, "A", "" and "B" give "A, B".
                        ChatConversation conversation = ((ListRow.ContactRow) row).contact;
                        List<String> participants = conversation.participants;
                        if (conversation.isConference && !TextUtils.isEmpty(conversation.subject)) {
                            title.append(conversation.subject);
                        } else {
                            for (int i = 0; i < participants.size(); i++) {
                                String name = ConversationText.rawName(Alaskaki.getDataModel().getUser(participants.get(i)));
                                if (i > 0 && !TextUtils.isEmpty(name)) {
                                    title.append(", ");
                                }
                                title.append(name);
                            }
                        }
                        // One-to-one chats get select-all and delete when isNotSelf is true.
                        // Otherwise they get the profile item plus delete, with select-all only
                        // for more than one chat. Conferences get block and multi-person delete
                        // instead.
                        if (participants.size() == 1 && !conversation.isConference) {
                            ContextualMenuHandler.inflateMenu(ConversationText.isNotSelf(participants.get(0)) ? selectAllDeleteMenus
                                    : chatCount > 1
                                    ? new Integer[]{Integer.valueOf(R.menu.contextual_profile_screen),
                                    Integer.valueOf(R.menu.select_all_menu),
                                    Integer.valueOf(R.menu.delete_menu)}
                                    : new Integer[]{Integer.valueOf(R.menu.contextual_profile_screen),
                                    Integer.valueOf(R.menu.delete_menu)}, mode, menu);
                        } else {
                            ContextualMenuHandler.inflateMenu(chatCount > 1
                                    ? new Integer[]{Integer.valueOf(R.menu.select_all_menu),
                                    Integer.valueOf(R.menu.actionmode_block_chat),
                                    Integer.valueOf(R.menu.delete_multiperson_chat_menu)}
                                    : new Integer[]{Integer.valueOf(R.menu.actionmode_block_chat),
                                    Integer.valueOf(R.menu.delete_multiperson_chat_menu)}, mode, menu);
                        }
                        // For contact rows, the delete item is relabelled with the end-chat string
                        // after the menus are inflated.
                        menu.findItem(R.id.contextual_delete)
                                .setTitle(getResources().getString(R.string.chats_end_chat));
                    } else if (row instanceof ListRow.PlaceholderRow) {
                        ContextualMenuHandler.inflateMenu(selectAllDeleteMenus, mode, menu);
                    }
                    chatsActionMode.setTitle(title.toString());
                }
            }
        }
    }

    /**
     * Null rows and ad message rows open nothing. A promotion row opens its browse URL only for
     * Display placement, and a Channel placement is just logged. Every other row disables
     * prefetching and applies the fade transition after any launch.
     */
    private void openChatItem(ListRow row) {
        if (row != null && !(row instanceof ListRow.MessageRow)) {
            if (row instanceof ListRow.GroupRow) {
                ListRow.GroupRow adRow = (ListRow.GroupRow) row;
                Promotion promotion = adRow.source;
                switch (promotion.placement) {
                    case Display:
                        AdUtils.openAdUrlAndRefresh(promotion, promotion.browseUrl, AdUtils.bannerContext, adRow.memberCount, getActivity());
                        break;
                    case Channel:
                        Logger.info("Ads with subtype channel are not supported", new Object[0]);
                        break;
                    default:
                        break;
                }
            } else {
                if (row instanceof ListRow.ContactRow) {
                    ListRow.ContactRow contactRow = (ListRow.ContactRow) row;
                    // The service keep-alive is reset before the conversation activity starts.
                    Alaskaki.getInstance().resetServiceKeepAlive();
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("conversation_uri", contactRow.contact.conversationUri);
                    startActivity(intent);
                    Logger.info("open", "Conversation");
                } else if (row instanceof ListRow.BadgeRow) {
                    ListRow.BadgeRow badgeRow = (ListRow.BadgeRow) row;
                    Intent intent = new Intent(getActivity(), GroupConversationActivity.class);
                    intent.putExtra("groupConversationUri", badgeRow.source.uri);
                    intent.putExtra("groupUri", badgeRow.source.groupUri);
                    startActivity(intent);
                    Logger.info("open", "Group conversation");
                } else if (row instanceof ListRow.PlaceholderRow) {
                    GroupRestoreInfo restoreInfo = ((ListRow.PlaceholderRow) row).source;
                    // Restore states in progress and protected groups show a toast. The two
                    // failure states open the restore dialog, and a null status shows nothing.
                    if (restoreInfo.status != null) {
                        switch (restoreInfo.status) {
                            case NegotiatingReEntryWithDevice:
                            case SharedGroupRecoveryRequestSent:
                            case RecoverySuccessful:
                                UiUtils.showToastAtPosition(getContext(), getString(R.string.groups_restore_in_progress), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                                break;
                            case RecoveryFailedSuggestManualRetry:
                                showGroupRestoreStatusDialog(restoreInfo);
                                break;
                            case RecoveryFailed:
                                showGroupRestoreStatusDialog(restoreInfo);
                                break;
                            case ProtectedGroupRequiresJoin:
                                UiUtils.showToastAtPosition(getContext(), getString(R.string.protected_group_requires_join), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                                break;
                            default:
                                break;
                        }
                    }
                }
                Alaskaki.getSessionModel().setPrefetchEnabled(false);
                getActivity().overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Builds the dialog by state. Retry sends a manual-retry request for the captured restore ID,
     * and delete removes that restore status. A null state shows no dialog, and the dialog needs
     * an attached activity.
     */
    private void showGroupRestoreStatusDialog(GroupRestoreInfo restoreInfo) {
        final String restoreId = restoreInfo.restoreStatusId;
        GroupRestoreInfo.RestoreState state = restoreInfo.status;
        InfoDialog dialog = InfoDialog.newInstance(true);
        if (state != null) {
            switch (state) {
                case RecoveryFailedSuggestManualRetry: {
                    InfoDialog retryDialog = dialog.setTitle(R.string.groups_restore_restore_group)
                            .setMessage(R.string.groups_restore_restore_group).setPositiveText(R.string.retry);
                    retryDialog.positiveListener = new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            Logger.info("showGroupRestoreStatusDialog RightButton Clicked", getClass());
                            Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupRestoreManualRetry(restoreId));
                            dialogInterface.dismiss();
                        }
                    };
                    retryDialog.setNegativeText(R.string.cancel);
                    break;
                }
                case RecoveryFailed: {
                    InfoDialog deleteDialog = dialog.setTitle(R.string.groups_restore_cannot_restore_group)
                            .setMessage(R.string.groups_restore_unrecoverable).setPositiveText(R.string.delete);
                    deleteDialog.positiveListener = new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            Logger.info("showGroupRestoreStatusDialog RightButton Clicked", getClass());
                            ArrayList<JSONObject> restoreIds = new ArrayList<>();
                            try {
                                restoreIds.add(new JSONObject().put("restoreStatusId", restoreId));
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(restoreIds, "groupRestoreStatus"));
                            } catch (JSONException e) {
                                Logger.error(e);
                            }
                            dialogInterface.dismiss();
                        }
                    };
                    deleteDialog.setNegativeText(R.string.cancel);
                    break;
                }
                default:
                    break;
            }
            if (getActivity() != null) {
                dialog.showDialog(getActivity());
            }
        }
    }

    /**
     * Collects the flags the end-chat prompt needs, then starts EndChatAction. Its result is
     * passed to endChats with the same rows, and its arguments are reordered into endChats' block,
     * shred, clearHistory order.
     */
    private void confirmDelete(final ArrayList<ListRow> rows, boolean block) {
        if (rows != null && !rows.isEmpty()) {
            boolean multipleSelected;
            if (rows.size() > 1) {
                multipleSelected = true;
            } else {
                multipleSelected = false;
            }
            boolean hasMultiPerson = false;
            boolean hasGroups = false;
            boolean canShred = false;
            boolean restricted = false;
            for (ListRow row : rows) {
                // hasGroups becomes true as soon as any badge row is seen. It then stays true and
                // stops the participant checks for later contact rows.
                hasGroups |= row instanceof ListRow.BadgeRow;
                if (row instanceof ListRow.ContactRow) {
                    ChatConversation conversation = ((ListRow.ContactRow) row).contact;
                    hasMultiPerson |= conversation != null && conversation.isConference;
                    // Participant checks run only while no group or conference has been seen yet,
                    // and only for a conversation with at least one participant.
                    if (!hasGroups && !hasMultiPerson && conversation != null && !conversation.participants.isEmpty()) {
                        UserProfile user = Alaskaki.getDataModel().getUser(conversation.participants.get(0));
                        if (user != null) {
                            // A participant who is either protected or supports but is not allowed
                            // protection under the policy marks the whole selection restricted.
                            if (Passphrases.isProtected(user) || Passphrases.isSupportedButNotAllowed(user)) {
                                restricted = true;
                            }
                            // Shredding is offered only for a single selection whose participant
                            // has the Shred capability and whose conversation is not prot.
                            if (!multipleSelected && user.hasFlag(UserProfile.Capability.Shred) && !conversation.prot) {
                                canShred = true;
                            }
                        }
                    }
                }
                // Once both groups and conferences are present, the remaining rows cannot change
                // the result, so the loop stops.
                if (hasGroups && hasMultiPerson) {
                    break;
                }
            }
            new EndChatAction(getActivity(), multipleSelected, hasGroups, hasMultiPerson, restricted, block, canShred, new EndChatAction.Listener() {

                @Override
                public final void onResult(boolean shred, boolean blockContact, boolean clearHistory) {
                    ChatListFragment.this.endChats(rows, blockContact, shred, clearHistory);
                }
            }).start();
        }
    }

    /**
     * Persists only a non-empty ID of the message currently open. onCreateView reads it back under
     * the same key.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (selectedSystemMessage != null) {
            String messageId = selectedSystemMessage.id;
            if (!TextUtils.isEmpty(messageId)) {
                bundle.putString("SavedSystemMessageId", messageId);
            }
        }
    }

    @Override
    public final void onDetach() {
        Logger.verbose("onDetach", ChatTabsFragment.class);
        // Stores the scroll position in the shared static for the next onCreateView. This assumes
        // onCreateView has already set chatsListView.
        lastListPosition = chatsListView.getFirstVisiblePosition();
        if (avatarImageLoader != null) {
            // Lets pending image work finish early and drops the loader's activity reference
            // before the adapter is released.
            avatarImageLoader.unpauseWork();
            avatarImageLoader.setExitTasksEarly();
            avatarImageLoader.clearActivity(getActivity());
        }
        if (chatsAdapter != null) {
            chatsAdapter.release();
            chatsAdapter = null;
        }
        super.onDetach();
    }

    /**
     * Expanded, the height is the avatar_size dimension times the list's current row count; for
     * example, 48 px and 4 rows give 192 px. Collapsed, it is a single avatar_size.
     */
    private void resizeSystemMessageList(boolean expanded) {
        if (expanded) {
            ViewGroup.LayoutParams layoutParams = systemMessageList.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.avatar_size)
                    * systemMessageList.getCount();
            systemMessageList.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = systemMessageList.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.avatar_size);
            systemMessageList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives scroll direction changes from the list's scroll listener. It is optional and may be
     * left unset.
     */
    interface ChatListScrollCallback {
        void onScrollDown();

        void onScrollUp();
    }

    /**
     * Callback for groupsActionMode over the system-message list. It supports only deleting a
     * single system message.
     */
    public final class ContextualActionCallback implements ContextualMenuHandler.ContextualMenuCallback<Object> {

        @Override
        public final boolean handleItemClick(MenuItem menuItem, ArrayList<Object> items) {
            boolean handled = false;
            if (items.size() > 0) {
                ArrayList<Object> removedMessages = new ArrayList<>();
                switch (menuItem.getItemId()) {
                    case R.id.contextual_delete:
                        Logger.info("Action Mode Delete Item Clicked", MainActivity.class);
                        try {
                            // Only the first selected item is used. A one-element list wrapping
                            // the message is unwrapped first.
                            Object selected = items.get(0);
                            if (selected instanceof ArrayList && ((ArrayList) selected).size() == 1) {
                                selected = ((ArrayList) selected).get(0);
                            }
                            if (selected instanceof SystemMessage) {
                                removedMessages.add(selected);
                                ArrayList<JSONObject> removals = Lists.newArrayList(new JSONObject[]{new JSONObject()
                                        .put("id", ((SystemMessage) selected).id)});
                                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListRemove(removals, "systemMessage"));
                            }
                        } catch (Exception e) {
                            // A failed removal leaves the message in place.
                        }
                        // The delete action counts as handled even when the item was not a system
                        // message or the request failed.
                        handled = true;
                        break;
                    default:
                        break;
                }
            }
            return handled;
        }

        /**
         * Taps on system messages are handled by the list's child click listener, not here.
         */
        @Override
        public final void onItemClicked(Object item) {
        }

        /**
         * A selected system message gets the delete menu and its text as the title. Any other
         * selection clears the menu and ends the action mode.
         */
        @Override
        public final void populateMenu(ActionMode mode, Menu menu, ArrayList<Object> items) {
            if (items.size() > 0) {
                Object selected = items.get(0);
                if (selected instanceof ArrayList && ((ArrayList) selected).size() == 1) {
                    selected = ((ArrayList) selected).get(0);
                }
                if (selected instanceof SystemMessage) {
                    ContextualMenuHandler.inflateMenu(ChatListFragment.this.groupDeleteMenus, mode, menu);
                    mode.setTitle(((SystemMessage) selected).message);
                } else {
                    menu.clear();
                    ChatListFragment.this.groupsActionMode.finishActionMode();
                }
            }
        }

        /**
         * System messages are titled with their class name and anything else with an empty string.
         */
        @Override
        public final String toTitle(Object item) {
            return item instanceof SystemMessage ? item.getClass().getName() : "";
        }
    }
}
