/*
 * Runs an in-app search screen whose query comes from a toolbar SearchView or a SEARCH intent and
 * is sent to a ConversationSearcher. Matches arrive in onSearchResults, which publishes them into
 * the results observable and pushes the trimmed query into the text filters. The message and chat
 * loaders derive from those matches, while the contact and channel loaders filter store lists by
 * the query text. allLoader joins all non-empty sections under headers and rebuilds pageTabs.
 * refreshTask runs only between onResume and onPause; it hides or shows the tabs and hands
 * pageTabs to the pager adapter.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.SearchEvents;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UriRecord;
import com.norvanor.chat.text.BbmdsUtil;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.models.SearchMatch;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.providers.ConversationSearcher;
import com.norvanor.search.SearchResult;
import com.norvanor.search.SearchResult.ChatResult;
import com.norvanor.search.SearchResult.ChatResult.ChannelChatResult;
import com.norvanor.search.SearchResult.ChatResult.DirectChatResult;
import com.norvanor.search.SearchResult.ChatResult.GroupChatResult;
import com.norvanor.search.SearchResult.ContactResult;
import com.norvanor.search.SearchResult.ContentResult;
import com.norvanor.search.SearchResult.ContentResult.PlainContentResult;
import com.norvanor.search.SearchResult.ContentResult.SubtitledContentResult;
import com.norvanor.search.SearchResult.ConversationResult;
import com.norvanor.search.SearchResult.ConversationResult.ConversationMessageResult;
import com.norvanor.search.SearchResult.ConversationResult.GroupConversationResult;
import com.norvanor.search.SearchResult.FileResult;
import com.norvanor.search.SearchResult.HeaderResult;
import com.norvanor.search.SearchResultsFragment;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * Receives search matches through onSearchResults because it is registered as the
 * ConversationSearcher callback in onCreate.
 */
public class InAppSearchActivity extends BaliChildActivity implements ConversationSearcher.SearchCallback {
    SearchResultsFragment allTab;
    private DerivedList<SearchResult> allLoader;
    DerivedList<SearchResult> chatsLoader;
    SearchResultsFragment chatsTab;
    TextFilteredList<SearchResult> bbmContactsLoader;
    SearchResultsFragment bbmContactsTab;
    TextFilteredList<SearchResult> contactsLoader;
    SearchResultsFragment contactsTab;
    DerivedList<SearchResult> messagesLoader;
    SearchResultsFragment messagesTab;
    TextFilteredList<SearchResult> channelsLoader;
    SearchResultsFragment channelsTab;
    /**
     * Matches from the last search whose query equalled the current query; the message and chat
     * loaders read it, and an empty list makes both return empty.
     */
    ObservableValue<List<SearchMatch>> results;

    @Inject
    BbmdsModel store;
    @Inject
    EventTracker tracker;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private TextView noResultsView;
    private ProgressBar progressBar;
    /**
     * Trimmed text of the search field, or null before any input; it is saved and restored with
     * instance state and compared with the query echoed back in onSearchResults.
     */
    String query;
    private SearchView searchView;
    private ConversationSearcher searchProvider;
    /**
     * Map from pager position to fragment, rebuilt from scratch on every allLoader computation;
     * the adapter sees a new map only when refreshTask assigns it.
     */
    SparseArray<SearchResultsFragment> pageTabs;
    SearchPagerAdapter pagerAdapter;
    private Handler handler;
    /**
     * Posted with a one-second delay on each search so the spinner appears only for slow searches;
     * it is removed when matching results arrive, the query is cleared, or the activity is
     * destroyed.
     */
    Runnable progressRunnable;
    /**
     * Shows or hides the results UI and syncs the adapter; it is started in onResume and stopped
     * in onPause.
     */
    private ObservableMonitor refreshTask;

    /**
     * Treats SparseArray keys as pager positions, so getItem(position) works only while the keys
     * run 0..size-1, which is how allLoader numbers the tabs.
     */
    static final class SearchPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        /**
         * Replaced wholesale by refreshTask rather than edited in place.
         */
        SparseArray<SearchResultsFragment> tabs;

        public SearchPagerAdapter(Context ctx, FragmentManager fm) {
            super(fm);
            this.tabs = new SparseArray<>();
            this.context = ctx;
        }

        @Override
        public final int getCount() {
            return this.tabs.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.tabs.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            Fragment fragment = getItem(position);
            if (!(fragment instanceof SearchResultsFragment)) {
                return null;
            }
            // searchType is used as a string resource id, so each tab's title is the label
            // resource it was created with.
            return this.context.getString(((SearchResultsFragment) fragment).searchType);
        }

        /**
         * Returns the fragment's current key, or POSITION_NONE when it is not in the current
         * set. A fragment that has been dropped is then removed on notifyDataSetChanged, and one
         * that moved is re-placed.
         */
        @Override
        public final int getItemPosition(Object object) {
            for (int i = 0; i < this.tabs.size(); i++) {
                if (this.tabs.valueAt(i) == object) {
                    return this.tabs.keyAt(i);
                }
            }
            return POSITION_NONE;
        }

        @Override
        public final long getItemId(int position) {
            // FragmentPagerAdapter builds fragment tags from this id; using the fragment
            // instance's hash lets a fragment keep its identity when its tab position changes.
            return getItem(position).hashCode();
        }
    }

    public InAppSearchActivity() {
        // Starts as an empty list so the message and chat loaders return empty lists before the
        // first search completes.
        this.results = new ObservableValue<List<SearchMatch>>(Collections.<SearchMatch>emptyList());
        this.handler = new Handler();
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                if (InAppSearchActivity.this.progressBar != null) {
                    InAppSearchActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };
        // evaluate calls allLoader.getItems first, which also rebuilds pageTabs, so the map handed
        // to the adapter matches the list just checked.
        this.refreshTask = new ObservableMonitor((byte) 0) {
            @Override
            public final void evaluate() throws ObservableException {
                // With no results, the tabs and pager are hidden. The "no results" text shows only
                // when a query was typed, so an empty query leaves a blank screen.
                if (InAppSearchActivity.this.allLoader.getItems().isEmpty()) {
                    if (!TextUtils.isEmpty(InAppSearchActivity.this.query)) {
                        InAppSearchActivity.this.noResultsView.setVisibility(View.VISIBLE);
                    } else {
                        InAppSearchActivity.this.noResultsView.setVisibility(View.GONE);
                    }
                    InAppSearchActivity.this.tabLayout.setVisibility(View.GONE);
                    InAppSearchActivity.this.viewPager.setVisibility(View.GONE);
                    return;
                }
                InAppSearchActivity.this.tabLayout.setVisibility(View.VISIBLE);
                InAppSearchActivity.this.viewPager.setVisibility(View.VISIBLE);
                SearchPagerAdapter adapter = InAppSearchActivity.this.pagerAdapter;
                // This is the only place the adapter receives the new tab map;
                // notifyDataSetChanged then runs getItemPosition to drop fragments that are gone
                // or move those whose key changed.
                adapter.tabs = InAppSearchActivity.this.pageTabs;
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before anything reads store or tracker, and the loaders built below
        // use store.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_in_app_search);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getResources().getString(R.string.in_app_search_screen_title));
        this.noResultsView = (TextView) findViewById(R.id.search_no_results);
        this.progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        // At this point searchView is still null, so a SEARCH intent's query is only stored and is
        // applied later by onCreateOptionsMenu.
        handleIntent(getIntent());
        this.searchProvider = new ConversationSearcher(this);
        // Turns "GroupMessage" and "Message" matches into message results; matches of any other
        // type are skipped.
        this.messagesLoader = new DerivedList<SearchResult>() {
            @Override
            protected final List<SearchResult> compute() throws ObservableException {
                GroupStore uiModels = Alaskaki.getUiModels();
                List<SearchMatch> results = InAppSearchActivity.this.results.get();
                if (results.isEmpty()) {
                    return Collections.emptyList();
                }
                List<SearchResult> searchResults = new ArrayList<>();
                // If any match points at a group or conversation whose state is not YES, the whole
                // list is returned empty rather than partially filled; for example, three matches
                // where one group has exists other than YES give an empty tab.
                boolean restrictedChatsFiltered = false;
                for (SearchMatch match : results) {
                    SearchResult result = null;
                    switch (match.type) {
                        case "GroupMessage": {
                            Chat group = uiModels.getGroupConversation(match.conversationUri);
                            if (group.exists != TriState.YES) {
                                restrictedChatsFiltered = true;
                                break;
                            }
                            // -1 marks a non-numeric messageId; in that case an empty GroupMessage
                            // is used instead of looking the message up.
                            long messageId = -1;
                            try {
                                messageId = Long.parseLong(match.messageId);
                            } catch (NumberFormatException e) {
                                // not a numeric id: keep -1
                            }
                            com.norvanor.group.GroupMessage groupMessage = new com.norvanor.group.GroupMessage();
                            if (messageId != -1) {
                                // The message key is made from the last path segment of the
                                // group's uri plus the numeric id.
                                groupMessage = Alaskaki.getUiModels().getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(group.uri), messageId));
                            }
                            result = new GroupConversationResult(group, groupMessage, match.messageId);
                            break;
                        }
                        case "Message": {
                            ChatConversation contact = InAppSearchActivity.this.store.getConversation(match.conversationUri);
                            if (contact.visible != TriState.YES) {
                                restrictedChatsFiltered = true;
                                break;
                            } else if (ConversationText.isVisibleConversation(contact)) {
                                // Falls back to the conversation's last message when the match has
                                // no id; a non-numeric id such as "abc" is logged and also keeps
                                // lastMessageId.
                                long messageId = contact.lastMessageId;
                                if (!TextUtils.isEmpty(match.messageId)) {
                                    try {
                                        messageId = Long.parseLong(match.messageId);
                                    } catch (NumberFormatException e) {
                                        Logger.error(e, "messageId was incorrect", new Object[0]);
                                    }
                                }
                                Message message = Alaskaki.getDataModel().getMessage(ConversationText.lastPathSegment(contact.conversationUri), messageId);
                                result = new ConversationMessageResult(contact, message, match.messageId);
                                // For channel conversations, the result's conversation field is
                                // replaced by the channel record looked up through channelUri.
                                if (contact.isChannel) {
                                    ((ConversationResult) result).conversation = InAppSearchActivity.this.store.getChannel(contact.channelUri);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The displayed title and text always come from the match itself, whatever the
                    // result's constructor set.
                    if (result != null) {
                        result.title = match.title;
                        result.text = match.text;
                        searchResults.add(result);
                    }
                }
                if (!restrictedChatsFiltered) {
                    // Newest first: comparing right against left, so timestamps 5 and 9 sort as 9,
                    // 5.
                    Collections.sort(searchResults, new Comparator<SearchResult>() {
                        @Override
                        public final int compare(SearchResult left, SearchResult right) {
                            return Long.compare(right.getTimestamp(), left.getTimestamp());
                        }
                    });
                    return searchResults;
                }
                return Collections.emptyList();
            }
        };
        // Maps "GroupName" to ChannelChatResult, "Subject" to DirectChatResult and "DisplayName"
        // to GroupChatResult, and follows the same rule as messagesLoader that one unconfirmed
        // chat empties the whole list.
        this.chatsLoader = new DerivedList<SearchResult>() {
            @Override
            protected final List<SearchResult> compute() throws ObservableException {
                GroupStore uiModels = Alaskaki.getUiModels();
                List<SearchMatch> results = InAppSearchActivity.this.results.get();
                if (results.isEmpty()) {
                    return Collections.emptyList();
                }
                List<SearchResult> searchResults = new ArrayList<>();
                boolean restrictedChatsFiltered = false;
                for (SearchMatch match : results) {
                    SearchResult chatResult = null;
                    switch (match.type) {
                        case "GroupName": {
                            Chat group = uiModels.getGroupConversation(match.conversationUri);
                            if (group.exists != TriState.YES) {
                                restrictedChatsFiltered = true;
                                break;
                            }
                            chatResult = new ChannelChatResult(group);
                            break;
                        }
                        case "Subject": {
                            ChatConversation contact = InAppSearchActivity.this.store.getConversation(match.conversationUri);
                            if (contact.visible != TriState.YES) {
                                restrictedChatsFiltered = true;
                                break;
                            } else if (ConversationText.isVisibleConversation(contact)) {
                                chatResult = new DirectChatResult(contact);
                                if (contact.isChannel) {
                                    ((ChatResult) chatResult).chat = InAppSearchActivity.this.store.getChannel(contact.channelUri);
                                }
                            }
                            break;
                        }
                        case "DisplayName": {
                            ChatConversation conversation = InAppSearchActivity.this.store.getConversation(match.conversationUri);
                            if (conversation.visible != TriState.YES) {
                                restrictedChatsFiltered = true;
                                break;
                            }
                            // Unlike "Subject", this case does not check isVisibleConversation or
                            // swap in a channel record.
                            chatResult = new GroupChatResult(conversation);
                            break;
                        }
                        default:
                            break;
                    }
                    if (chatResult != null) {
                        chatResult.title = match.title;
                        chatResult.text = match.text;
                        searchResults.add(chatResult);
                    }
                }
                if (!restrictedChatsFiltered) {
                    Collections.sort(searchResults, new Comparator<SearchResult>() {
                        @Override
                        public final int compare(SearchResult left, SearchResult right) {
                            return Long.compare(right.getTimestamp(), left.getTimestamp());
                        }
                    });
                    return searchResults;
                }
                return Collections.emptyList();
            }
        };
        // Does not depend on the query; it converts the store's chat list into results that the
        // two filters below split into messenger contacts and phone contacts.
        DerivedList<SearchResult> contactListLoader = new DerivedList<SearchResult>() {
            @Override
            protected final List<SearchResult> compute() throws ObservableException {
                List<SearchResult> searchResults;
                DerivedList contactList = (DerivedList) InAppSearchActivity.this.store.getChatList(true);
                if (contactList.getItems().isEmpty()) {
                    return Collections.emptyList();
                }
                searchResults = new ArrayList<>();
                for (ContactRecord contact : (List<ContactRecord>) contactList.getItems()) {
                    if (contact != null) {
                        // LOCAL_CONTACT entries become ContactResult; USER and CHATBOT entries
                        // appear only when shareState is YES; null entries and other types are
                        // dropped.
                        if (contact.type == ContactType.LOCAL_CONTACT) {
                            searchResults.add(new ContactResult(contact.localContact));
                        } else if (contact.type == ContactType.USER) {
                            if (contact.user.shareState == TriState.YES) {
                                // A user with a non-empty channelUri gets a subtitled result with
                                // an empty subtitle; users without one get a plain result.
                                if (!contact.user.channelUri.isEmpty()) {
                                    searchResults.add(new SubtitledContentResult(contact.user, ""));
                                } else {
                                    searchResults.add(new PlainContentResult(contact.user));
                                }
                            }
                        } else if (contact.type == ContactType.CHATBOT && contact.user.shareState == TriState.YES) {
                            searchResults.add(new SubtitledContentResult(contact.user, contact.getName()));
                        }
                    }
                }
                return searchResults;
            }
        };
        // Keeps only the USER and CHATBOT entries, which are the only sources of Plain and
        // Subtitled content results.
        FilteredList<SearchResult> bbmContactsFilter = new FilteredList<SearchResult>(contactListLoader) {
            @Override
            public final boolean matches(SearchResult searchResult) throws ObservableException {
                return (searchResult instanceof PlainContentResult) || (searchResult instanceof SubtitledContentResult);
            }
        };
        // textOf returns the user name to match against and also writes the current filter text
        // into the result's text field, so each row carries the query.
        this.bbmContactsLoader = new TextFilteredList<SearchResult>(bbmContactsFilter) {
            @Override
            public final String textOf(SearchResult searchResult) {
                ContentResult contentResult = (ContentResult) searchResult;
                contentResult.text = this.filterText;
                return BbmdsUtil.getUserName(contentResult.content);
            }
        };
        // Keeps only the LOCAL_CONTACT entries, matched below by their display name.
        FilteredList<SearchResult> phoneContactsFilter = new FilteredList<SearchResult>(contactListLoader) {
            @Override
            public final boolean matches(SearchResult searchResult) throws ObservableException {
                return searchResult instanceof ContactResult;
            }
        };
        this.contactsLoader = new TextFilteredList<SearchResult>(phoneContactsFilter) {
            @Override
            public final String textOf(SearchResult searchResult) {
                ContactResult contactResult = (ContactResult) searchResult;
                contactResult.text = this.filterText;
                return contactResult.contact.displayName;
            }
        };
        DerivedList<SearchResult> localChannelsLoader = new DerivedList<SearchResult>() {
            @Override
            protected final List<SearchResult> compute() throws ObservableException {
                List<SearchResult> searchResults;
                ObservableList localChannelList = InAppSearchActivity.this.store.observeLocalChannel();
                if (localChannelList.isLoaded()) {
                    return Collections.emptyList();
                }
                searchResults = new ArrayList<>();
                for (UriRecord uriRecord : (List<UriRecord>) localChannelList.getItems()) {
                    searchResults.add(new FileResult(InAppSearchActivity.this.store.getChannel(uriRecord.uri)));
                }
                // Sorts case-insensitively, then breaks ties case-sensitively so the order is
                // fixed; "abc" and "ABC" tie at first, then "ABC" comes first because uppercase
                // letters have lower char values.
                Collections.sort(searchResults, new Comparator<SearchResult>() {
                    @Override
                    public final int compare(SearchResult left, SearchResult right) {
                        FileResult leftFile = (FileResult) left;
                        FileResult rightFile = (FileResult) right;
                        String leftName = leftFile.file.name;
                        String rightName = rightFile.file.name;
                        int compare = String.CASE_INSENSITIVE_ORDER.compare(leftName, rightName);
                        return compare == 0 ? leftName.compareTo(rightName) : compare;
                    }
                });
                return searchResults;
            }
        };
        // Matches channels by file name and stamps the filter text into each result, as the
        // contact filters do.
        this.channelsLoader = new TextFilteredList<SearchResult>(localChannelsLoader) {
            @Override
            public final String textOf(SearchResult searchResult) {
                FileResult fileResult = (FileResult) searchResult;
                fileResult.text = this.filterText;
                return fileResult.file.name;
            }
        };
        // Joins the sections in a fixed order (chats, messenger contacts, phone contacts,
        // messages, channels), each preceded by a header holding its count, and assigns tab keys
        // as it goes.
        this.allLoader = new DerivedList<SearchResult>() {
            @Override
            protected final List<SearchResult> compute() throws ObservableException {
                // tab 0 is the "all" tab; each section with results gets the next tab index
                int tabIdx = 1;
                // Example: with no chats, tabIdx drops to 0, so phone contacts and channels take
                // keys 1 and 2, "all" takes 0, and there are three tabs.
                List<SearchResult> allResults = new ArrayList<>();
                List<SearchResult> chats = InAppSearchActivity.this.chatsLoader.getItems();
                InAppSearchActivity.this.pageTabs = new SparseArray<>();
                if (!chats.isEmpty()) {
                    allResults.add(new HeaderResult(InAppSearchActivity.this.getString(R.string.chats), chats.size()));
                    allResults.addAll(chats);
                    InAppSearchActivity.this.pageTabs.put(1, InAppSearchActivity.this.chatsTab);
                } else {
                    tabIdx = 0;
                }
                List<SearchResult> bbmContacts = InAppSearchActivity.this.bbmContactsLoader.getItems();
                // Every section except chats also needs a non-empty query; the list-backed
                // sections would otherwise show every contact or channel.
                if (!bbmContacts.isEmpty() && !TextUtils.isEmpty(InAppSearchActivity.this.query)) {
                    allResults.add(new HeaderResult(InAppSearchActivity.this.getString(R.string.bbm_contacts), bbmContacts.size()));
                    allResults.addAll(bbmContacts);
                    tabIdx++;
                    InAppSearchActivity.this.pageTabs.put(tabIdx, InAppSearchActivity.this.bbmContactsTab);
                }
                List<SearchResult> contacts = InAppSearchActivity.this.contactsLoader.getItems();
                if (!contacts.isEmpty() && !TextUtils.isEmpty(InAppSearchActivity.this.query)) {
                    allResults.add(new HeaderResult(InAppSearchActivity.this.getString(R.string.outer_circle_category_phone_contacts_v1), contacts.size()));
                    allResults.addAll(contacts);
                    tabIdx++;
                    InAppSearchActivity.this.pageTabs.put(tabIdx, InAppSearchActivity.this.contactsTab);
                }
                List<SearchResult> messages = InAppSearchActivity.this.messagesLoader.getItems();
                // Messages need a query of at least two characters, so a one-letter query shows no
                // message section or tab.
                if (!messages.isEmpty() && InAppSearchActivity.this.query.length() >= 2) {
                    allResults.add(new HeaderResult(InAppSearchActivity.this.getString(R.string.message), messages.size()));
                    allResults.addAll(messages);
                    tabIdx++;
                    InAppSearchActivity.this.pageTabs.put(tabIdx, InAppSearchActivity.this.messagesTab);
                }
                // The channel section and its tab are added only when the store allows channels.
                if (InAppSearchActivity.this.store.isChannelAllowed()) {
                    List<SearchResult> channels = InAppSearchActivity.this.channelsLoader.getItems();
                    if (!channels.isEmpty() && !TextUtils.isEmpty(InAppSearchActivity.this.query)) {
                        allResults.add(new HeaderResult(InAppSearchActivity.this.getString(R.string.channels), channels.size()));
                        allResults.addAll(channels);
                        tabIdx++;
                        InAppSearchActivity.this.pageTabs.put(tabIdx, InAppSearchActivity.this.channelsTab);
                    }
                }
                // The "all" tab is added only when some section contributed results, which keeps
                // key 0 present whenever other keys are.
                if (allResults.size() > 0) {
                    InAppSearchActivity.this.pageTabs.put(0, InAppSearchActivity.this.allTab);
                }
                InAppSearchActivity.this.pagerAdapter.notifyDataSetChanged();
                return allResults;
            }
        };
        // Each tab fragment is created once here and reused; allLoader only decides which of them
        // appear in pageTabs and at which key.
        this.allTab = SearchResultsFragment.newInstance(R.string.all, this.allLoader, "ALL");
        this.chatsTab = SearchResultsFragment.newInstance(R.string.chats, this.chatsLoader, "CHATS");
        this.bbmContactsTab = SearchResultsFragment.newInstance(R.string.bbm_contacts, this.bbmContactsLoader, "BBMCONTACTS");
        this.contactsTab = SearchResultsFragment.newInstance(R.string.contacts, this.contactsLoader, "CONTACT");
        this.messagesTab = SearchResultsFragment.newInstance(R.string.messages, this.messagesLoader, "MESSAGES");
        this.channelsTab = SearchResultsFragment.newInstance(R.string.channels, this.channelsLoader, "CHANNELS");
        this.tabLayout = (TabLayout) findViewById(R.id.tab_search);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.pagerAdapter = new SearchPagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Looks up the fragment by position in the adapter's current map and logs a "NAV"
                // search event with that fragment's query field.
                InAppSearchActivity.this.tracker.initialize(SearchEvents.searchEvent(InAppSearchActivity.this.pagerAdapter.tabs.get(position).query, "NAV"));
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // Counts one launch each time the activity is created, including recreation.
        Alaskaki.getEventTracker().inAppSearchLaunches++;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the soft keyboard after a configuration change, but only when some view currently
        // has focus.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ties the UI refresh to the foreground period so views are not touched while paused.
        this.refreshTask.start();
    }

    @Override
    public void onPause() {
        this.refreshTask.stop();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the query across recreation; onRestoreInstanceState runs after onCreate, so the
        // restored value replaces any intent query before onCreateOptionsMenu applies it.
        outState.putString("query", this.query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.query = savedInstanceState.getString("query");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Invalidates every loader built in onCreate and drops the pending spinner runnable so it
        // cannot run after destroy.
        this.allLoader.invalidate();
        this.channelsLoader.invalidate();
        this.contactsLoader.invalidate();
        this.bbmContactsLoader.invalidate();
        this.messagesLoader.invalidate();
        this.chatsLoader.invalidate();
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_in_app_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        if (searchItem != null) {
            this.searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
            if (this.searchView != null) {
                // Expands the search item and de-iconifies the view so the field is open as soon
                // as the screen shows.
                android.support.v4.view.MenuItemCompat.expandActionView(searchItem);
                this.searchView.setQueryHint(getString(R.string.search));
                this.searchView.setIconified(false);
                this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public final boolean onQueryTextSubmit(String query) {
                        // Submit and text change run the same logic: trim the text, and an empty
                        // result clears the matches, refreshes allLoader, cancels the spinner and
                        // returns false; otherwise it starts a search and schedules the spinner.
                        boolean handled = true;
                        InAppSearchActivity inAppSearchActivity = InAppSearchActivity.this;
                        if (query == null) {
                            query = "";
                        }
                        inAppSearchActivity.query = query;
                        // Example: "  hi " is stored as "hi", and that is the value later compared
                        // with the query echoed back in onSearchResults.
                        inAppSearchActivity.query = inAppSearchActivity.query.trim();
                        if (TextUtils.isEmpty(inAppSearchActivity.query)) {
                            inAppSearchActivity.results.setValue(Collections.<SearchMatch>emptyList());
                            inAppSearchActivity.allLoader.computed.refresh();
                            inAppSearchActivity.handler.removeCallbacks(inAppSearchActivity.progressRunnable);
                            inAppSearchActivity.progressBar.setVisibility(View.GONE);
                            handled = false;
                        } else {
                            inAppSearchActivity.searchProvider.search(inAppSearchActivity.query);
                            // Each non-empty change posts another delayed runnable;
                            // removeCallbacks later removes every pending copy at once.
                            inAppSearchActivity.handler.postDelayed(inAppSearchActivity.progressRunnable, 1000);
                        }
                        return handled;
                    }

                    @Override
                    public final boolean onQueryTextChange(String newText) {
                        // Runs on every keystroke, so each edit starts a new search, and results
                        // for older text are dropped in onSearchResults.
                        boolean handled = true;
                        InAppSearchActivity inAppSearchActivity = InAppSearchActivity.this;
                        if (newText == null) {
                            newText = "";
                        }
                        inAppSearchActivity.query = newText;
                        inAppSearchActivity.query = inAppSearchActivity.query.trim();
                        if (TextUtils.isEmpty(inAppSearchActivity.query)) {
                            inAppSearchActivity.results.setValue(Collections.<SearchMatch>emptyList());
                            inAppSearchActivity.allLoader.computed.refresh();
                            inAppSearchActivity.handler.removeCallbacks(inAppSearchActivity.progressRunnable);
                            inAppSearchActivity.progressBar.setVisibility(View.GONE);
                            handled = false;
                        } else {
                            inAppSearchActivity.searchProvider.search(inAppSearchActivity.query);
                            inAppSearchActivity.handler.postDelayed(inAppSearchActivity.progressRunnable, 1000);
                        }
                        return handled;
                    }
                });
                if (!TextUtils.isEmpty(this.query)) {
                    // Passing true submits the query, which runs the listener above and starts a
                    // search for a query from a saved state or intent.
                    this.searchView.setQuery(this.query, true);
                }
                // Lets the expanded search field take the full toolbar width.
                this.searchView.setMaxWidth(Integer.MAX_VALUE);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only SEARCH intents are handled; other actions leave the query unchanged.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            if (this.searchView != null) {
                this.searchView.setQuery(query, true);
            } else {
                // the search view is only created in onCreateOptionsMenu, which applies the stored query
                this.query = query;
            }
        }
    }

    @Override
    public final void onSearchResults(List<SearchMatch> results, String query) {
        // Stale results are dropped: after typing "ab" then "abc", results for "ab" do not match
        // and are ignored. The spinner is cleared here only if the field is now empty; matching
        // results are published and the spinner is cancelled.
        if (query == null || !query.equals(this.query)) {
            if (TextUtils.isEmpty(this.query)) {
                this.handler.removeCallbacks(this.progressRunnable);
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            this.results.setValue(results);
            this.handler.removeCallbacks(this.progressRunnable);
            this.progressBar.setVisibility(View.GONE);
        }
        // Runs for stale and matching results alike, so the contact and channel filters always
        // follow the latest query.
        this.bbmContactsLoader.setFilterText(this.query);
        this.contactsLoader.setFilterText(this.query);
        this.channelsLoader.setFilterText(this.query);
    }
}
