/*
 * Shows the posts of one channel in a ListView and handles actions on a selected post. onCreate
 * injects fields, binds the toolbar and starts observing the channel's posts. onResume waits until
 * the channel's accessState is no longer MAYBE and the post cursor exists, then creates or
 * refreshes the ChannelPostAdapter and clears channel notifications. onPause and onDestroy stop
 * and release the adapter, the monitors and the action mode. The menu for a single selected post
 * is built in populateMenu and carried out in handleItemClick, with items that depend on whether
 * the user owns or administers the channel.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ChannelPostAdapter;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;

public abstract class ChannelActivityBase extends ChannelBaseActivity implements ContextualMenuHandler.ContextualMenuCallback {
    public static int pageSize = 10;
    /**
     * Null until the first resume whose readiness check passes, and set back to null in onDestroy,
     * so every use outside that check is guarded.
     */
    protected ChannelPostAdapter adapter;
    /**
     * Package-private; AbstractChannelViewActivityMembersInjector, in this package, assigns it.
     */
    SafeValidator messageStore;
    private ContextualMenuHandler<ChannelPostData> actionModeHelper;
    private ChannelsMainToolbar toolbar;
    private ToolbarStyler helper = null;
    private ListView postList;
    private PageableCursor<ChannelPostData> channelPosts;
    /**
     * Looks up the Channel for getChannelUri() from the data model. The code below treats an
     * accessState of MAYBE as not yet known and waits for it to change.
     */
    protected final ComputedValue<Channel> channelLoader = new ComputedValue<Channel>() {
        @Override
        protected final Channel compute() throws ObservableException {
            return Alaskaki.getDataModel().getChannel(ChannelActivityBase.this.getChannelUri());
        }
    };
    /**
     * Started in onResume and stopped in onPause. It acts only after loading ends: it shows a long
     * no_posts snackbar for the ChannelNotFound or GeneralFailure errors and dismisses transient
     * messages in every other case.
     */
    private final ObservableMonitor emptyStateTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            if (!ChannelActivityBase.this.channelPosts.isLoading()) {
                if (ChannelActivityBase.this.channelPosts.hasError() && (ChannelActivityBase.this.channelPosts.getErrorMessage().equals("ChannelNotFound") || ChannelActivityBase.this.channelPosts.getErrorMessage().equals("GeneralFailure"))) {
                    UiUtils.showSnackbarWithDuration(ChannelActivityBase.this, ChannelActivityBase.this.getString(R.string.no_posts), Snackbar.LENGTH_LONG);
                } else {
                    UiUtils.dismissTransientMessages();
                }
            }
        }
    };

    @Override
    public final String toTitle(Object item) {
        // No title is given per item here; populateMenu sets the action-mode title itself.
        return null;
    }

    @Override
    public final void onItemClicked(Object item) {
        ChannelPostData post = (ChannelPostData) item;
        // A null item is ignored: nothing opens and no request is sent.
        if (post != null) {
            ChannelUtil.openChannelPost(this, post.id, post.channelUri, false);
            ApiClient.Requests.ChannelClearNotifications clearRequest = BbmdsModel.DefaultModel.channelClearNotifications(post.channelUri, ApiClient.Requests.ChannelClearNotifications.Type.Post);
            // The post id is attached only when it is non-empty. Otherwise the Post-type clear
            // request carries just the channel URI.
            if (!StringUtils.isEmpty(post.id)) {
                clearRequest.postId(post.id);
            }
            Alaskaki.getDataModel().sendRequest(clearRequest);
        }
    }

    protected void inviteToChannel() {
        ChannelUtil.openChannelInviteFor(getChannelUri(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows already on screen when returning to the activity; an empty list has nothing
        // to redraw.
        if (this.postList.getChildCount() > 0) {
            this.postList.invalidateViews();
        }
        this.toolbar.refreshTask.start();
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                // Until the channel's accessState leaves MAYBE and channelPosts is set, the check
                // returns false with no side effects.
                if (ChannelActivityBase.this.channelLoader.get().accessState == TriState.MAYBE || ChannelActivityBase.this.channelPosts == null) {
                    return false;
                }
                // The adapter is built once per activity instance. Later resumes reuse it and only
                // invalidate the views, while start() runs each time to pair with stop() in
                // onPause.
                if (ChannelActivityBase.this.adapter == null) {
                    ChannelActivityBase.this.adapter = new ChannelPostAdapter(ChannelActivityBase.this.channelPosts, ChannelActivityBase.this.channelLoader.get(), ChannelActivityBase.this);
                    ChannelActivityBase.this.postList.setAdapter(ChannelActivityBase.this.adapter);
                } else {
                    ChannelActivityBase.this.postList.invalidateViews();
                }
                ChannelActivityBase.this.adapter.start();
                // Clears channel-level notifications on every resume once the channel is settled.
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.channelClearNotifications(ChannelActivityBase.this.channelLoader.get().uri, ApiClient.Requests.ChannelClearNotifications.Type.Channel));
                return true;
            }
        });
        this.emptyStateTask.start();

    }

    @Override
    public void onPause() {
        if (this.adapter != null) {
            // Video is stopped and visible video URIs are cleared before the adapter stops;
            // pending image loads are cancelled after that.
            this.adapter.stopVideo();
            ChannelPostAdapter.clearVisibleVideoUris(this.postList);
            this.adapter.stop();
            this.adapter.cancelImageLoads();
        }
        UiUtils.hideSoftKeyboard(this);
        this.emptyStateTask.stop();
        UiUtils.dismissTransientMessages();
        this.toolbar.refreshTask.stop();
        // Ends any open action mode so a selection does not survive the pause.
        if (this.actionModeHelper != null) {
            this.actionModeHelper.finishActionMode();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        if (this.adapter != null) {
            // Media is released as soon as finishing starts; onDestroy releases it again if the
            // adapter is still set.
            this.adapter.releaseMedia();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate so messageStore is filled before the layout
        // and toolbar are built.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_view_channel);
        this.postList = (ListView) findViewById(R.id.channel_post_list);
        this.toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        this.toolbar.setPrivateChannelIcon(this);
        this.helper = new ToolbarStyler(this, this.toolbar);
        this.helper.applyChannelToolbarStyle(this.toolbar);
        this.toolbar.bindChannel(this, getChannelUri());
        // Set here, before the first onResume; both the readiness check and emptyStateTask read
        // it, and emptyStateTask does so without a null check.
        this.channelPosts = Alaskaki.getDataModel().observeChannelPost(getChannelUri());
        // Needs postList from findViewById above. onDestroy calls release on it without a null
        // check, relying on this assignment.
        this.actionModeHelper = new ContextualMenuHandler<>(this, this, this.postList, R.id.channels_main_toolbar);
    }

    @Override
    public void onDestroy() {
        if (this.adapter != null) {
            this.adapter.releaseMedia();
            this.adapter.cancelImageLoads();
            // Cleared so later callbacks see no adapter and skip their adapter work.
            this.adapter = null;
        }
        this.actionModeHelper.release();
        this.postList = null;
        this.channelPosts = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channels_view_channel_menu_items, menu);
        // helper is created in onCreate, which runs before the menu is built.
        this.helper.applyChannelMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_channel_settings:
                ChannelUtil.openChannelSettings(this, getChannelUri());
                return true;
            case R.id.menu_channel_invite:
                inviteToChannel();
                return true;
            case R.id.menu_view_channel_profile:
                Intent profileIntent = new Intent(this, ChannelDetailsActivity.class);
                // The channel URI goes under the bbm_channel_uri extra of the profile Intent.
                profileIntent.putExtra("bbm_channel_uri", getChannelUri());
                startActivity(profileIntent);
                return true;
            default:
                // Unknown ids are logged and handed to the superclass.
                Logger.info("Unexpected other menu selected");
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_FIRST_USER is handled, and only after the access state leaves
        // MAYBE, so handleResult gets a settled channel.
        if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    if (ChannelActivityBase.this.channelLoader.get().accessState == TriState.MAYBE) {
                        return false;
                    }
                    // data is captured from the final parameter, so the repost uses the result
                    // Intent once the channel is settled.
                    ChannelUtil.repostWithImage(data, ChannelActivityBase.this, ChannelActivityBase.this.channelLoader.get());
                    return true;
                }
            });
        }
    }

    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList checked) {
        // Only a selection of exactly one post is acted on; zero or several posts return false.
        if (checked.size() != 1) {
            return false;
        }
        ChannelPostData post = (ChannelPostData) checked.get(0);
        switch (menuItem.getItemId()) {
            case R.id.actionmode_menu_channel_repost:
                // pickImage may return null, in which case the picker gets a null image URL.
                PostImage image = PostImageSelector.pickImage(post.images, channelLoader.get().uri, post.id);
                ChannelUtil.openChannelPicker(this, post.title, post.body, image == null ? null : image.url, post.id);
                return true;
            case R.id.actionmode_menu_channel_copy_post:
                ChannelUtil.copyPinToClipboard(this, this, post.body);
                return true;
            case R.id.actionmode_menu_channel_delete_post:
                ChannelUtil.deletePost(channelLoader.get().uri, post.id, this);
                return true;
            case R.id.actionmode_menu_channel_share_post:
                ChannelUtil.shareChannelPost(this, channelLoader.get().uri, post.id);
                return true;
            case R.id.actionmode_menu_channel_report_post:
                // The report item works as a toggle: an already reported post is unflagged, and
                // any other post opens the report flow.
                if (post.isReported) {
                    ChannelUtil.unflagPost(channelLoader.get().uri, post.id);
                    return true;
                }
                ChannelUtil.reportPost(this, channelLoader.get().uri, post.id);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void populateMenu(ActionMode mode, Menu menu, ArrayList checked) {
        int itemCount = checked.size();
        // With no selection the menu is left as it is.
        if (itemCount > 0) {
            menu.clear();
            // Single choice keeps the selection at one post, matching the one-item check in
            // handleItemClick.
            this.actionModeHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (itemCount == 1) {
                ChannelPostData post = (ChannelPostData) checked.get(0);
                mode.getMenuInflater().inflate(R.menu.actionmode_channel_viewchannel, menu);
                // Falls back to the body when the title is empty.
                this.actionModeHelper.setTitle(StringUtils.isEmpty(post.title) ? post.body : post.title);
                boolean showRepost = true;
                // Owners get a delete item. Admins who are not owners get a report or
                // remove-complaint item instead, and on a private channel they also lose share and
                // repost. For example, an admin of a private channel sees no share or repost, plus
                // the report toggle; other members keep the inflated menu.
                if (channelLoader.get().isOwner) {
                    MenuItem deletItem = menu.add(Menu.NONE, R.id.actionmode_menu_channel_delete_post, Menu.NONE, getString(R.string.delete_post));
                    deletItem.setIcon(R.drawable.ic_delete);
                } else if (channelLoader.get().isAdmin) {
                    showRepost = true;
                    if (channelLoader.get().isPrivate) {
                        // Relies on the inflated action-mode menu containing the share item;
                        // findItem would return null otherwise.
                        menu.findItem(R.id.actionmode_menu_channel_share_post).setVisible(false);
                        showRepost = false;
                    }
                    if (post.isReported) {
                        MenuItem unreportItem = menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_post, Menu.NONE, getString(R.string.channel_post_secondary_slidemenu_remove_complaint));
                        unreportItem.setIcon(R.drawable.ic_header_channel_report);
                    } else {
                        MenuItem reportItem = menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_post, Menu.NONE, getString(R.string.channel_post_secondary_slidemenu_report_post));
                        reportItem.setIcon(R.drawable.ic_header_channel_report);
                    }
                }
                // A blocked source channel hides repost for every role.
                if (ChannelUtil.isRepostBlocked(post.sourceChannelUri)) {
                    showRepost = false;
                }
                if (!showRepost) {
                    menu.findItem(R.id.actionmode_menu_channel_repost).setVisible(false);
                }
            }
        }
    }
}
