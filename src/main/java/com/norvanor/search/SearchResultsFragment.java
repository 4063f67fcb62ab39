/*
 * Shows one page of search results and opens the matching screen when a row is tapped. The results
 * list comes from a Value handed to newInstance. An ObservableMonitor copies it into the adapter
 * and runs only while the fragment is both resumed and visible to the user; onResume, onPause and
 * setUserVisibleHint each start or stop it. onCreateView injects the tracker, builds the adapter
 * and installs a click listener that logs a search event carrying the query, then dispatches on
 * the result type.
 */
package com.norvanor.search;

import com.google.common.base.Optional;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.SearchEvents;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.ChatLauncher;

import java.util.List;

public class SearchResultsFragment extends Fragment {
    private SearchAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; setUserVisibleHint posts its
     * start or stop decision here.
     */
    private Handler handler = new Handler(Looper.myLooper());
    public String query;
    private ObservableMonitor resultsLoader = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Writes the current list straight into the adapter and redraws the whole list. The
            // adapter must already exist, which holds because the monitor is only started from
            // onResume, or once isResumed is true, and both come after onCreateView.
            SearchResultsFragment.this.adapter.results = (List) SearchResultsFragment.this.resultsSource.get();
            SearchResultsFragment.this.adapter.notifyDataSetChanged();
        }
    };
    private RecyclerView resultsList;
    private Value<List<SearchResult>> resultsSource;
    public int searchType;
    EventTracker tracker;
    private boolean visibleToUser = false;

    /**
     * The fields are set directly on the new instance, not through an arguments Bundle.
     */
    public static SearchResultsFragment newInstance(int searchType, Value<List<SearchResult>> resultsSource, String query) {
        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        searchResultsFragment.searchType = searchType;
        searchResultsFragment.resultsSource = resultsSource;
        searchResultsFragment.query = query;
        return searchResultsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.verbose("onCreateView", SearchResultsFragment.class);
        ((BaliChildActivity) getActivity()).getActivityComponent().inject(this);
        View view = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        this.resultsList = (RecyclerView) view.findViewById(R.id.search_results_list);
        this.adapter = new SearchAdapter(getContext(), this.resultsList);
        this.resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.resultsList.setAdapter(this.adapter);
        // The listener is set after setAdapter but before any results are loaded. results is still
        // null, so no holder exists yet that could capture a null listener.
        this.adapter.listener = new SearchAdapter.ResultClickListener() {
            @Override
            public final void onResultSelected(SearchResult searchResult) {
                Intent intent = new Intent();
                // Cases 1 to 5 are the ResultType values CHATS, MESSAGES, CONTACTS, BBM and
                // CHANNELS. HEADER (6) and NONE (7) fall to default and do nothing.
                switch (searchResult.type) {
                    case 1:
                        // Each case logs a search event with the query and a list tag before
                        // acting.
                        SearchResultsFragment.this.tracker.initialize(SearchEvents.searchEvent(SearchResultsFragment.this.query, "CHATSLIST"));
                        if (searchResult instanceof SearchResult.ChatResult.DirectChatResult) {
                            intent = new Intent(SearchResultsFragment.this.getContext(), ConversationActivity.class);
                            intent.putExtra("conversation_uri", ((SearchResult.ChatResult.DirectChatResult) searchResult).conversation.conversationUri);
                        } else if (searchResult instanceof SearchResult.ChatResult.GroupChatResult) {
                            intent = new Intent(SearchResultsFragment.this.getContext(), ConversationActivity.class);
                            intent.putExtra("conversation_uri", ((SearchResult.ChatResult.GroupChatResult) searchResult).conversation.conversationUri);
                        } else if (searchResult instanceof SearchResult.ChatResult.ChannelChatResult) {
                            SearchResult.ChatResult.ChannelChatResult channelChatResult = (SearchResult.ChatResult.ChannelChatResult) searchResult;
                            intent = new Intent(SearchResultsFragment.this.getContext(), GroupConversationActivity.class);
                            // Channel chats open the group screen, which is given both the
                            // conversation uri and its group uri.
                            intent.putExtra("groupConversationUri", channelChatResult.channel.uri);
                            intent.putExtra("groupUri", channelChatResult.channel.groupUri);
                        }
                        SearchResultsFragment.this.startActivity(intent);
                        return;
                    case 2:
                        SearchResultsFragment.this.tracker.initialize(SearchEvents.searchEvent(SearchResultsFragment.this.query, "MSGLIST"));
                        if (searchResult instanceof SearchResult.ConversationResult.ConversationMessageResult) {
                            intent = new Intent(SearchResultsFragment.this.getContext(), ConversationActivity.class);
                            // scrollToMessageId takes the result's name field, so the name given
                            // when the result was built is what gets passed as the message id.
                            intent.putExtra("scrollToMessageId", ((SearchResult.ConversationResult.ConversationMessageResult) searchResult).name);
                            intent.putExtra("conversation_uri", ((SearchResult.ConversationResult.ConversationMessageResult) searchResult).message.conversationUri);
                        } else if (searchResult instanceof SearchResult.ConversationResult.GroupConversationResult) {
                            SearchResult.ConversationResult.GroupConversationResult groupConversationResult = (SearchResult.ConversationResult.GroupConversationResult) searchResult;
                            intent = new Intent(SearchResultsFragment.this.getContext(), GroupConversationActivity.class);
                            intent.putExtra("groupConversationUri", groupConversationResult.group.uri);
                            intent.putExtra("groupUri", groupConversationResult.group.groupUri);
                            intent.putExtra("scrollToMessageId", groupConversationResult.name);
                        }
                        SearchResultsFragment.this.startActivity(intent);
                        return;
                    case 3:
                        SearchResultsFragment.this.tracker.initialize(SearchEvents.searchEvent(SearchResultsFragment.this.query, "CONTACTLIST"));
                        if (searchResult instanceof SearchResult.ContactResult) {
                            LocalContact localContact = ((SearchResult.ContactResult) searchResult).contact;
                            // Only a resolved contact starts a chat, using its first lookup and
                            // its regId; an unresolved contact is only logged.
                            if (localContact.isLookupResolved()) {
                                ChatLauncher.startChat(SearchResultsFragment.this.getContext(), localContact.lookups.get(0), localContact.regId);
                            }
                        }
                        return;
                    case 4:
                        SearchResultsFragment.this.tracker.initialize(SearchEvents.searchEvent(SearchResultsFragment.this.query, "BBMLIST"));
                        // Plain profile results start a chat by the profile's uri; subtitled ones
                        // go through ChannelUtil.startContactChat with the whole profile.
                        if (searchResult instanceof SearchResult.ContentResult.PlainContentResult) {
                            ChatLauncher.startChat(SearchResultsFragment.this.getContext(), ((SearchResult.ContentResult.PlainContentResult) searchResult).content.uri);
                        } else if (searchResult instanceof SearchResult.ContentResult.SubtitledContentResult) {
                            ChannelUtil.startContactChat(((SearchResult.ContentResult.SubtitledContentResult) searchResult).content, SearchResultsFragment.this.getActivity());
                        }
                        return;
                    case 5:
                        SearchResultsFragment.this.tracker.initialize(SearchEvents.searchEvent(SearchResultsFragment.this.query, "CHANNELLIST"));
                        if (searchResult instanceof SearchResult.FileResult) {
                            // Files open a preview by share code, passing Guava's
                            // Optional.absent() as the third argument.
                            ChannelUtil.openPreview(SearchResultsFragment.this.getContext(), ((SearchResult.FileResult) searchResult).file.shareCode, Optional.absent());
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose("onResume", SearchResultsFragment.class);
        // The loader runs only if the user can see this page; setUserVisibleHint covers the case
        // where visibility arrives after resume.
        if (this.visibleToUser) {
            this.resultsLoader.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // The decision is posted rather than run at once, because this hint can arrive before the
        // fragment is added; isAdded and isResumed are checked when the Runnable runs. Example: a
        // hint of true before resume stops the loader, and onResume later starts it.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (SearchResultsFragment.this.isAdded()) {
                    if (SearchResultsFragment.this.visibleToUser && SearchResultsFragment.this.isResumed()) {
                        SearchResultsFragment.this.resultsLoader.start();
                    } else {
                        SearchResultsFragment.this.resultsLoader.stop();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        Logger.verbose("onPause", SearchResultsFragment.class);
        // Stopped before super.onPause, which ends updates to the list while the page is paused.
        this.resultsLoader.stop();
        super.onPause();
    }
}
