/*
 * Shows the lobby of a channel the user owns: four panes (posts, stats, reports, chats) and a
 * toolbar, all bound to the URI from getChannelUri, with each pane opening its own detail activity
 * when tapped. onResume starts the refresh tasks of the toolbar and panes, and onPause stops the
 * same set. A one-shot layout listener gives all four panes the height of the tallest. Invite,
 * add-post and delete menu items become visible once channelLoader reports that the channel's
 * existence is known.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.chat.Channel;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.presenter.ChannelChatsPresenter;
import com.norvanor.ui.views.ChannelDataSource;
import com.norvanor.ui.views.ChannelLobbyChatsPaneView;
import com.norvanor.ui.views.ChannelLobbyPostsPaneView;
import com.norvanor.ui.views.ChannelLobbyReportsPaneView;
import com.norvanor.ui.views.ChannelLobbyStatsPaneView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

public class OwnedChannelLobbyActivity extends ChannelBaseActivity {
    private ChannelLobbyStatsPaneView statsPane;
    private ChannelLobbyPostsPaneView postsPane;
    private ChannelLobbyReportsPaneView reportsPane;
    private ChannelLobbyChatsPaneView chatsPane;
    ChannelsMainToolbar toolbar;
    SafeValidator messagesHelper;
    private ToolbarStyler toolbarHelper = null;

    /**
     * Loads the Channel for this activity's URI from the data model; it is read only inside the
     * menu Condition, where its exists field decides when items appear.
     */
    protected final ComputedValue<Channel> channelLoader = new ComputedValue<Channel>() {
        @Override
        protected Channel compute() throws ObservableException {
            return Alaskaki.getDataModel().getChannel(OwnedChannelLobbyActivity.this.getChannelUri());
        }
    };

    public OwnedChannelLobbyActivity() {
        super(MainActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_owned_channel_lobby);
        this.postsPane = (ChannelLobbyPostsPaneView) findViewById(R.id.channel_posts_area);
        // Each pane gets its channel here in onCreate, which runs before onResume starts the
        // panes' tasks.
        this.postsPane.setChannel(getChannelUri());
        this.postsPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("Channel URL:" + OwnedChannelLobbyActivity.this.getChannelUri() + " post clicked", OwnedChannelLobbyActivity.class);
                // With an existing post the tap opens the channel view; with none it opens the
                // add-post screen. The two targets receive the URI under different extra keys.
                if (OwnedChannelLobbyActivity.this.postsPane.getPostExists()) {
                    Intent intent = new Intent(OwnedChannelLobbyActivity.this, ViewOwnedChannelActivity.class);
                    intent.putExtra("bbm_channel_uri", OwnedChannelLobbyActivity.this.getChannelUri());
                    OwnedChannelLobbyActivity.this.startActivity(intent);
                    return;
                }

                Intent intent = new Intent(OwnedChannelLobbyActivity.this, AddChannelPostActivity.class);
                intent.putExtra("channelURI", OwnedChannelLobbyActivity.this.getChannelUri());
                OwnedChannelLobbyActivity.this.startActivity(intent);
            }
        });
        this.statsPane = (ChannelLobbyStatsPaneView) findViewById(R.id.channel_stats_area);
        this.statsPane.setChannel(getChannelUri());
        this.statsPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("Channel URL:" + OwnedChannelLobbyActivity.this.getChannelUri() + " stats clicked", OwnedChannelLobbyActivity.class);
                Log.i("lobbydev", "Click stats frame for channel url: " + OwnedChannelLobbyActivity.this.getChannelUri());
                Intent intent = new Intent(OwnedChannelLobbyActivity.this, ChannelStatsActivity.class);
                intent.putExtra("bbm_channel_uri", OwnedChannelLobbyActivity.this.getChannelUri());
                OwnedChannelLobbyActivity.this.startActivity(intent);
            }
        });
        this.reportsPane = (ChannelLobbyReportsPaneView) findViewById(R.id.channel_reports_area);
        this.reportsPane.setChannel(getChannelUri());
        this.reportsPane.setActivity(this);
        this.reportsPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("Channel URL:" + OwnedChannelLobbyActivity.this.getChannelUri() + " post clicked", OwnedChannelLobbyActivity.class);
                Intent intent = new Intent(OwnedChannelLobbyActivity.this, ChannelReportsActivity.class);
                intent.putExtra("bbm_channel_uri", OwnedChannelLobbyActivity.this.getChannelUri());
                OwnedChannelLobbyActivity.this.startActivity(intent);
            }
        });
        this.chatsPane = (ChannelLobbyChatsPaneView) findViewById(R.id.channel_chats_area);
        // The presenter and context are assigned directly before setChannel; onResume and onPause
        // call this presenter later, so it has to be in place by then.
        this.chatsPane.presenter = new ChannelChatsPresenter(this.chatsPane, new ChannelDataSource(Alaskaki.getDataModel()));
        this.chatsPane.context = this;
        this.chatsPane.setChannel(getChannelUri());
        this.chatsPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("Channel URL:" + OwnedChannelLobbyActivity.this.getChannelUri() + " chats clicked", OwnedChannelLobbyActivity.class);
                Intent intent = new Intent(OwnedChannelLobbyActivity.this, ChannelChatListActivity.class);
                intent.putExtra("bbm_channel_uri", OwnedChannelLobbyActivity.this.getChannelUri());
                OwnedChannelLobbyActivity.this.startActivity(intent);
            }
        });
        this.toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        toolbar.setPrivateChannelIcon(this);
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyChannelToolbarStyle(this.toolbar);
        this.toolbar.bindChannel(this, getChannelUri());
        final View paneView = findViewById(R.id.pane_view);
        // Runs after layout, once heights are measured. If the four heights differ, each pane
        // shorter than the tallest gets the tallest height in its layout params; for example,
        // heights 200, 240, 200 and 180 give 240 to posts, reports and chats while stats keeps its
        // own.
        paneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                int postsHeight = OwnedChannelLobbyActivity.this.postsPane.getHeight();
                int statsHeight = OwnedChannelLobbyActivity.this.statsPane.getHeight();
                int reportsHeight = OwnedChannelLobbyActivity.this.reportsPane.getHeight();
                int chatsHeight = OwnedChannelLobbyActivity.this.chatsPane.getHeight();
                if (!(postsHeight == statsHeight && statsHeight == reportsHeight && reportsHeight == chatsHeight)) {
                    int maxHeight = Math.max(postsHeight, Math.max(statsHeight, Math.max(reportsHeight, chatsHeight)));
                    if (postsHeight != maxHeight) {
                        OwnedChannelLobbyActivity.this.postsPane.getLayoutParams().height = maxHeight;
                    }
                    if (statsHeight != maxHeight) {
                        OwnedChannelLobbyActivity.this.statsPane.getLayoutParams().height = maxHeight;
                    }
                    if (reportsHeight != maxHeight) {
                        OwnedChannelLobbyActivity.this.reportsPane.getLayoutParams().height = maxHeight;
                    }
                    if (chatsHeight != maxHeight) {
                        OwnedChannelLobbyActivity.this.chatsPane.getLayoutParams().height = maxHeight;
                    }
                }
                // Removing the listener inside the callback, whether or not a height changed,
                // makes the equalising run once instead of on every later layout.
                paneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Each start here has a matching stop in onPause; a task added to one method needs the other
     * call too, or it keeps running while the screen is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.toolbar.refreshTask.start();
        this.postsPane.postsObserver.start();
        this.statsPane.refreshTask.start();
        // The stats pane's channel is passed to ChannelUtil.removeNotification on every resume,
        // not only the first.
        ChannelUtil.removeNotification(this.statsPane.channel);
        this.reportsPane.postsTask.start();
        this.reportsPane.commentsTask.start();
        this.reportsPane.refreshTask.start();
        // The chats presenter is started through onPrimaryAction here and stopped through onCancel
        // in onPause.
        this.chatsPane.presenter.onPrimaryAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.toolbar.refreshTask.stop();
        this.postsPane.postsObserver.stop();
        this.statsPane.refreshTask.stop();
        this.reportsPane.postsTask.stop();
        this.reportsPane.commentsTask.stop();
        this.reportsPane.refreshTask.stop();
        this.chatsPane.presenter.onCancel();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.channels_view_channel_menu_items, menu);
        toolbarHelper.applyChannelMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (menu != null) {
            // The condition returns false while exists is still MAYBE, which leaves the items
            // as inflated. Once exists is anything else, TRUE or FALSE alike, all five items
            // are made visible.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    // get() may throw ObservableException, which test() declares, so it passes to
                    // the monitor instead of being caught here.
                    if (OwnedChannelLobbyActivity.this.channelLoader.get().exists == TriState.MAYBE) {
                        return false;
                    }
                    // findItem returns null for an id the menu lacks, so a missing item is skipped
                    // rather than failing.
                    MenuItem item = menu.findItem(R.id.button_channel_invite);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    item = menu.findItem(R.id.menu_channel_invite);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    item = menu.findItem(R.id.button_channel_add_post);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    item = menu.findItem(R.id.menu_channel_add_post);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    item = menu.findItem(R.id.menu_delete_channel);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Known ids return true; any other id is logged and handed to the superclass, whose result
        // is returned.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_view_channel_profile:
                Intent intent = new Intent(this, ChannelDetailsActivity.class);
                intent.putExtra("bbm_channel_uri", getChannelUri());
                startActivity(intent);
                break;
            // Two ids share each of the invite and add-post actions, so either entry does the same
            // thing.
            case R.id.button_channel_invite:
            case R.id.menu_channel_invite:
                ChannelUtil.openChannelInviteFor(getChannelUri(), this);
                break;
            case R.id.menu_delete_channel:
                ChannelUtil.deleteChannelDialog(getChannelUri(), this, true);
                break;
            case R.id.button_channel_add_post:
            case R.id.menu_channel_add_post:
                intent = new Intent(this, AddChannelPostActivity.class);
                intent.putExtra("channelURI", getChannelUri());
                startActivity(intent);
                break;
            case R.id.menu_channel_settings:
                ChannelUtil.openChannelSettings(this, getChannelUri());
                break;
            default:
                Logger.warn("Unexpected other menu selected", new Object[0]);
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }
}
