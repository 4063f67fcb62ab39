/*
 * Runs a channel search and lists the results. A query submitted in the toolbar SearchView, or the
 * searchId extra submitted once when the menu is built, goes to search. search sends a search
 * request, observes the cached SearchResult cursor for that query, starts a
 * ChannelSearchResultsMonitor for the message bar and count header, and installs a
 * SearchResultsAdapter that fills each row from the channel's data. Tapping a row opens a channel
 * screen chosen by register, and a row's join image subscribes through ChannelSubscriber. The
 * search state and two per-channel caches are shared between these paths.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelStats;
import com.norvanor.chat.SearchResult;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.PagedAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.ChannelSubscriber;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache.Config;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultsChannelsActivity extends BaliChildActivity {
    @BindView(R.id.search_results_number_of_matches)
    TextView numberOfMatches;
    @BindView(R.id.search_results_count_header)
    ViewGroup rCountHeader;
    @BindView(R.id.search_results_message_bar)
    ViewGroup rMessageBar;
    @BindView(R.id.search_results_message_image)
    ImageView rMessageBarImage;
    @BindView(R.id.search_channel_progress_bar)
    ProgressBar rMessageBarProgress;
    @BindView(R.id.search_results_message_text)
    TextView rMessageBarText;
    @BindView(R.id.search_results_listView)
    ListView searchResultListView;
    /**
     * This is null until the first search, so the lifecycle methods and the monitor check it
     * before use; each search replaces it.
     */
    SearchResultsAdapter adapter;
    private Context appContext;
    BbmdsModel dataManager;
    private LegacyImageLoader imageLoader;
    SafeValidator messageManager;
    PageableCursor<SearchResult> searchResults;
    /**
     * The monitor for the current cursor; search stops the old one before starting its
     * replacement.
     */
    ObservableMonitor searchTask;
    SearchView searchView;
    /**
     * The initial query from the launching intent; onCreateOptionsMenu submits it once and then
     * sets it to empty.
     */
    private String searchId;
    Toolbar toolbar;
    /**
     * Written by ChannelSearchResultsMonitor; while it is true, search sends even a repeated or
     * empty query.
     */
    boolean hasError = false;
    /**
     * Maps a channel uri to the last channel bound as a member row, used when a later lookup
     * reports membership MAYBE; it is cleared in onResume.
     */
    private final HashMap<String, Channel> channelCache = new HashMap<>(100);
    private ToolbarStyler actionBarHelper = null;
    /**
     * Maps a channel uri to its all-time stats request JSON, so the string is built once per
     * channel until onResume clears it.
     */
    private final HashMap<String, String> statsKeyCache = new HashMap<>(100);
    /**
     * The last query sent, compared ignoring case so that duplicate searches are skipped.
     */
    String query = "";

    final class SearchResultsAdapter extends PagedAdapter {
        public SearchResultsAdapter(PageableCursor<SearchResult> pageableCursor) {
            super(pageableCursor, 50);
        }

        @Override
        public final View createView(int i, View view, ViewGroup viewGroup) {
            // A new row and holder are inflated on every call, and the passed view is not reused.
            // The holder sits under the view_holder key so that the untagged slot stays free for
            // the bound channel.
            View row = View.inflate(SearchResultsChannelsActivity.this, R.layout.activity_search_results_channels_rowview, null);
            row.setTag(R.id.view_holder, new ViewHolder(row));
            return row;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            SearchResult searchResult = (SearchResult) item;
            ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.view_holder);
            // The live channel is looked up by the result's uri; while its membership is still
            // MAYBE, the cached member copy from an earlier bind, if any, is shown instead.
            Channel channel = SearchResultsChannelsActivity.this.dataManager.getChannel(searchResult.channelUri);
            if (channel.membership == TriState.MAYBE) {
                if (SearchResultsChannelsActivity.this.channelCache.get(searchResult.channelUri) != null) {
                    channel = SearchResultsChannelsActivity.this.channelCache.get(searchResult.channelUri);
                }
            }
            // Rows whose channel is missing or not a member are drawn as blank placeholders, and
            // clearing viewHolder.channel makes their join click do nothing.
            if (channel == null || channel.membership != TriState.YES) {
                viewHolder.channel = null;
                viewHolder.avatar.setImageDrawable(SearchResultsChannelsActivity.this.dataManager.avatarLoader.getDefaultAvatarDrawable());
                viewHolder.description.setText(null);
                viewHolder.title.setText(null);
                // metaInfo is INVISIBLE, so it keeps its space while
                // hidden.
                viewHolder.joinButton.setVisibility(View.GONE);
                viewHolder.metaInfo.setVisibility(View.INVISIBLE);
                viewHolder.favoriteBadge.setVisibility(View.GONE);
                viewHolder.verifiedBadge.setVisibility(View.GONE);
            } else {
                // Only member channels reach the cache, so the MAYBE fallback yields a channel
                // that was drawn in full.
                SearchResultsChannelsActivity.this.channelCache.put(searchResult.channelUri, channel);
                viewHolder.channel = channel;
                SearchResultsChannelsActivity.this.imageLoader.loadImage(channel.avatarUri, viewHolder.avatar);
                viewHolder.title.setText(channel.name);
                viewHolder.description.setText(channel.description);
                if (channel.verified) {
                    viewHolder.verifiedBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.verifiedBadge.setVisibility(View.GONE);
                }
                // Featured wins over owner, since one badge view shows at most one of the two
                // images.
                if (channel.featured) {
                    viewHolder.favoriteBadge.setImageDrawable(SearchResultsChannelsActivity.this.appContext.getResources().getDrawable(R.drawable.search_favorite));
                    viewHolder.favoriteBadge.setVisibility(View.VISIBLE);
                } else if (channel.isOwner) {
                    viewHolder.favoriteBadge.setImageDrawable(SearchResultsChannelsActivity.this.appContext.getResources().getDrawable(R.drawable.search_owner));
                    viewHolder.favoriteBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.favoriteBadge.setVisibility(View.GONE);
                }
                // Channels created within the last 30 days get the "new" banner, others a subscriber count
                if (StringUtils.isBlank(channel.createdAt) || TimeFormatter.now() - Long.parseLong(channel.createdAt) >= 2592000000L) {
                    // A blank createdAt also lands here, so a channel with no creation time is
                    // treated as old and gets a subscriber bracket.
                    long subscriberCount = 0;
                    // A missing key is built and cached; if the returned stats have a blank
                    // subscriberCount, the count stays at 0.
                    String statsRequestKey = SearchResultsChannelsActivity.this.statsKeyCache.get(channel.uri);
                    if (statsRequestKey == null) {
                        statsRequestKey = ChannelStatsRequests.buildStatsRequestJson(channel.uri, "AllTime");
                        SearchResultsChannelsActivity.this.statsKeyCache.put(channel.uri, statsRequestKey);
                    }
                    ChannelStats channelStats = SearchResultsChannelsActivity.this.dataManager.getChannelStats(statsRequestKey);
                    if (!StringUtils.isBlank(channelStats.subscriberCount)) {
                        subscriberCount = Long.parseLong(channelStats.subscriberCount);
                    }
                    String subscriberCountText = "";
                    // Each bracket needs strictly more than its bound: 50001 shows 50000+, 5000
                    // shows 1000+, and 50 or fewer leaves the text empty.
                    if (subscriberCount > 50000) {
                        subscriberCountText = "50000+";
                    } else if (subscriberCount > 10000) {
                        subscriberCountText = "10000+";
                    } else if (subscriberCount > 5000) {
                        subscriberCountText = "5000+";
                    } else if (subscriberCount > 1000) {
                        subscriberCountText = "1000+";
                    } else if (subscriberCount > 500) {
                        subscriberCountText = "500+";
                    } else if (subscriberCount > 100) {
                        subscriberCountText = "100+";
                    } else if (subscriberCount > 50) {
                        subscriberCountText = "50+";
                    }
                    if (subscriberCountText.isEmpty()) {
                        viewHolder.metaInfo.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.metaInfo.setVisibility(View.VISIBLE);
                        viewHolder.metaInfo.setText(subscriberCountText);
                        viewHolder.metaInfo.setBackgroundColor(Color.BLACK);
                    }
                } else {
                    viewHolder.metaInfo.setVisibility(View.VISIBLE);
                    viewHolder.metaInfo.setText(SearchResultsChannelsActivity.this.getString(R.string.new_string));
                    viewHolder.metaInfo.setBackgroundColor(SearchResultsChannelsActivity.this.getResources().getColor(R.color.search_results_new_banner_background));
                }
                // The join image shows only for member channels that the user neither subscribes
                // to nor owns.
                if (channel.subscribed || channel.isOwner) {
                    viewHolder.joinButton.setVisibility(View.GONE);
                } else {
                    viewHolder.joinButton.setVisibility(View.VISIBLE);
                }
                viewHolder.joinButton.setTag(channel);
            }
            // The row's untagged slot gets the channel, which is null for placeholder rows;
            // onItemClick reads it back to choose the screen to open.
            view.setTag(channel);
        }
    }

    /**
     * Row holder bound by Butter Knife to the inflated row; channel is set only while the row
     * shows a member channel.
     */
    class ViewHolder {
        Channel channel;
        @BindView(R.id.search_results_profile_photo)
        ImageView avatar;
        @BindView(R.id.search_results_subtitle)
        TextView description;
        @BindView(R.id.search_results_favorite_badge)
        ImageView favoriteBadge;
        @BindView(R.id.search_results_add_channel_photo)
        ImageView joinButton;
        @BindView(R.id.search_results_new)
        TextView metaInfo;
        @BindView(R.id.search_results_title)
        TextView title;
        @BindView(R.id.search_results_verified_badge)
        ImageView verifiedBadge;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.search_results_add_channel_photo)
        void joinChannel() {
            // The subscribe reason is ChannelPIN only when the search view exists, the channel is
            // a member and its pin equals the trimmed query ignoring case. For example, a query of
            // ' ab12 ' matches a pin of 'AB12'. Any other case uses Search, and onItemClick
            // applies the same test.
            if (this.channel != null) {
                if (SearchResultsChannelsActivity.this.searchView == null || this.channel.membership != TriState.YES || !this.channel.pin.equalsIgnoreCase(SearchResultsChannelsActivity.this.searchView.getQuery().toString().trim())) {
                    ChannelSubscriber.subscribeWithDialog(this.channel, SearchResultsChannelsActivity.this, this.joinButton, ChannelSubscribe.Reason.Search);
                } else {
                    ChannelSubscriber.subscribeWithDialog(this.channel, SearchResultsChannelsActivity.this, this.joinButton, ChannelSubscribe.Reason.ChannelPIN);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The content view is set before Butter Knife binds the activity's fields to it, and
        // dataManager must already be set when the loading bitmap is taken from its avatar loader.
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_search_results_channels);
        ButterKnife.bind(this);
        this.appContext = getApplicationContext();
        // Images are loaded at the avatar dimension, sampled and kept out of the memory cache.
        // While each one loads, the default avatar is shown, and it must be a BitmapDrawable for
        // the cast.
        this.imageLoader = new LegacyImageLoader(this, this.appContext.getResources().getDimensionPixelSize(R.dimen.channel_search_result_avatar_size));
        Config config = new Config();
        this.imageLoader.setCacheParams(config);
        this.imageLoader.sampleEnabled = true;
        this.imageLoader.memoryCacheEnabled = false;
        this.imageLoader.loadingBitmap = ((BitmapDrawable) this.dataManager.avatarLoader.getDefaultAvatarDrawable()).getBitmap();
        // Swaps in the second toolbar and anchors the count header below it, so the results sit
        // under the visible bar.
        findViewById(R.id.channel_toolbar).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_channel).setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) findViewById(R.id.search_results_count_header).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.new_toolbar_channel);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar_search_new);
        this.actionBarHelper = new ToolbarStyler(this, this.toolbar);
        this.actionBarHelper.applyToolbarTheme();
        setupToolbarWithTitle(this.toolbar, "");
        // Expects the launching intent to carry extras; the searchId string may be absent or
        // blank, and then no initial search runs.
        this.searchId = getIntent().getExtras().getString("searchId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both caches are emptied so that rows bound after resuming re-read channel data and
        // rebuild their stats keys.
        this.channelCache.clear();
        this.statsKeyCache.clear();
        if (this.adapter != null) {
            // The adapter is started only after a search has created one; onPause stops it again.
            this.adapter.start();
        }
        UiUtils.hideSoftKeyboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adapter != null) {
            this.adapter.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.imageLoader != null) {
            this.imageLoader.flushCache();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem add;
        getMenuInflater().inflate(R.menu.channels_search_bar_menu_items, menu);
        // The menu is handed to the toolbar styler before the search item's icon is set through
        // it.
        this.actionBarHelper.duodenaryMenu = menu;
        Menu duodenaryMenu = this.actionBarHelper.duodenaryMenu;
        if (duodenaryMenu != null) {
            add = duodenaryMenu.findItem(R.id.channels_search);
            if (add != null) {
                add.setIcon(R.drawable.ic_light_search);
            }
        }
        add = menu.findItem(R.id.channels_search);
        // Collapsing the search action closes the whole screen; expanding is allowed.
        MenuItemCompat.setOnActionExpandListener(add, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
                SearchResultsChannelsActivity.this.finish();
                return false;
            }

            @Override
            public final boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        });
        this.searchView = (SearchView) MenuItemCompat.getActionView(add);
        this.searchView.setQueryHint(getString(R.string.channels_search));
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Submission runs search; returning false leaves the SearchView to apply its
                // default submit handling.
                SearchResultsChannelsActivity.this.search(query);
                return false;
            }
        });
        // The action view is expanded at once and its focus cleared, so the field shows without
        // taking focus.
        add.expandActionView();
        add.getActionView().clearFocus();
        if (!StringUtils.isBlank(this.searchId)) {
            // Submitting with true triggers onQueryTextSubmit and so search; clearing searchId
            // keeps a rebuilt menu from submitting it again.
            this.searchView.setQuery(this.searchId, true);
            this.searchId = "";
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts a channel search for the given text unless it is empty or repeats the last query;
     * after a failed search the query is always sent again.
     */
    void search(String text) {
        // With query 'Cats', text of 'cats' or '' is skipped while 'dogs' is sent; after an error,
        // any text is sent again, even the same or an empty one.
        if ((!text.equalsIgnoreCase(this.query) && !text.isEmpty()) || this.hasError) {
            this.searchResultListView.invalidate();
            this.query = text;
            JSONObject searchQuery = new JSONObject();
            try {
                this.numberOfMatches.setText("");
                searchQuery.put("query", this.query);
                // The query text fills both the query and searchId fields of the single request
                // element.
                searchQuery.put("searchId", this.query);
                List<JSONObject> elements = new ArrayList<>();
                elements.add(searchQuery);
                this.dataManager.sendRequest(DefaultModel.requestListAdd(elements, "channelSearchQuery"));
                // Results are observed under a searchedChannel key built from the query, and this
                // cursor replaces the previous one.
                this.searchResults = this.dataManager.observeCached(new EntityKey("searchedChannel", this.query), false, SearchResult.class);
                if (this.searchTask != null) {
                    // Stopping the old monitor keeps its cursor from updating the message bar
                    // after the new one starts.
                    this.searchTask.stop();
                }
                this.searchTask = new ChannelSearchResultsMonitor(this);
                this.searchTask.start();
                // A new adapter over the new cursor replaces the list's adapter, so rows from the
                // previous search are dropped.
                this.adapter = new SearchResultsAdapter(this.searchResults);
                this.searchResultListView.setAdapter(this.adapter);
                if (this.searchResults.isLoading()) {
                    // The header stays hidden while loading until the monitor calls
                    // showMatchCount.
                    this.rCountHeader.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.error("error in searching: " + e);
            }
            UiUtils.hideSoftKeyboard(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @OnItemClick(R.id.search_results_listView)
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UiUtils.hideSoftKeyboard(this);
        Channel channel = (Channel) view.getTag();
        // Service-role channels with an empty ownerUri also trigger a 'channel' request for their
        // uri before the screen opens.
        if (ChannelUtil.isServiceRole(channel.role) && TextUtils.isEmpty(channel.ownerUri)) {
            this.dataManager.sendRequest(DefaultModel.requestListElements(Collections.singletonList(new JSONObject(Collections.singletonMap("uri", channel.uri))), "channel"));
        }
        Intent intent = new Intent();
        // register picks the target; only the preview screen also gets a join reason, chosen by
        // the same pin test as joinChannel.
        intent.setClass(this, register(channel));
        intent.putExtra("bbm_channel_uri", channel.uri);
        if (register(channel).equals(PreviewChannelActivity.class)) {
            if (this.searchView == null || channel.membership != TriState.YES || !channel.pin.equalsIgnoreCase(this.searchView.getQuery().toString().trim())) {
                intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.join_reason", ChannelSubscribe.Reason.Search);
            } else {
                intent.putExtra("com.norvanor.ui.activities.PreviewChannelActivity.join_reason", ChannelSubscribe.Reason.ChannelPIN);
            }
        }
        startActivity(intent);
    }

    /**
     * Subscribed is checked first, so a subscribed owner opens the subscribed view; an owner who
     * is not subscribed gets the lobby, and every other channel gets the preview.
     */
    private static Class<?> register(Channel channel) {
        if (channel.subscribed) {
            return ViewSubscribedChannelActivity.class;
        }
        if (channel.isOwner) {
            return OwnedChannelLobbyActivity.class;
        }
        return PreviewChannelActivity.class;
    }

    /**
     * The monitor calls this once loading ends without error; it shows the header and hides the
     * message bar.
     */
    void showMatchCount(int count) {
        this.rCountHeader.setVisibility(View.VISIBLE);
        this.rMessageBar.setVisibility(View.GONE);
        // The plural form follows count, and the number is also passed as a string for the format
        // argument.
        this.numberOfMatches.setText(getResources().getQuantityString(R.plurals.search_number_of_results, count, new Object[]{String.valueOf(count)}));
    }
}
