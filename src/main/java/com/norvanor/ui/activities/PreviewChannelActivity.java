/*
 * Shows a channel preview that can be viewed before joining: a header with the channel's avatar,
 * name, description and subscriber count, and optionally the owner's representative card, above a
 * list of the channel's posts, with join, report and repost actions. onCreate builds the views,
 * the image loader and the paged post cursor. onResume starts four monitors that read the channel,
 * its stats and its posts from bbmdsModel and fill the header and list, and onPause stops them
 * again. The monitors and conditions that read the Channel record wait while its access state is
 * MAYBE and act once it is YES or NO. Selected posts get a contextual menu through
 * ContextualMenuHandler, and when the intent asks for it, a layout listener plays the first
 * visible video once the list has filled.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.chat.ChannelStats;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.GifImageView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ChannelPostAdapter;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.LegacyImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PreviewChannelActivity
        extends ChannelBaseActivity
        implements View.OnLayoutChangeListener, ContextualMenuHandler.ContextualMenuCallback {
    /**
     * Intent extra keys. JOIN_REASON and INVOKE_TYPE are read from this activity's intent and
     * passed on unchanged to the details screen, and PLAY_VIDEO switches on autoplay of the first
     * visible video.
     */
    private static final String JOIN_REASON = "com.norvanor.ui.activities.PreviewChannelActivity.join_reason";
    private static final String INVOKE_TYPE = "com.norvanor.ui.activities.PreviewChannelActivity.invoke_type";
    private static final String PLAY_VIDEO = "com.norvanor.ui.activities.PreviewChannelActivity.play_video";
    private static final String TAG = "PreviewChannelActivity: ";
    /**
     * Request codes for onActivityResult: a repost result with RESULT_FIRST_USER triggers the
     * repost, and a details result with RESULT_OK closes this preview.
     */
    private static final int REQUEST_CODE_REPOST = 0;
    private static final int REQUEST_CODE_CHANNEL_DETAILS = 196;
    private static boolean initialized = false;

    /**
     * Injected in onCreate before any view or monitor uses it; the channel, its stats, the owner
     * profile and the post cursor all come from here.
     */
    BbmdsModel bbmdsModel;

    SafeValidator messageRepository;

    private ToolbarStyler toolbarController = null;

    /**
     * Side length in pixels of the channel avatar, a quarter of the usable screen width; it is
     * also the minimum width of the subscriber stats block.
     */
    private int avatarSize;

    private ListView postsListView;

    /**
     * postsAdapter wraps channelPostsAdapter and is the list's adapter. Both stay null until
     * postsSetupTask runs, which is why onPause and onLayoutChange check them.
     */
    private ParticipantListAdapter postsAdapter;
    private ChannelPostAdapter channelPostsAdapter;
    /**
     * Paged cursor over the channel's posts, created in onCreate before any monitor starts; its
     * loading flag and token drive the error snackbar and the autoplay check.
     */
    private PageableCursor<ChannelPostData> channelResult;
    private final ObservableMonitor channelErrorTask = new ObservableMonitor((byte) 0) {

        @Override
        public void evaluate() throws ObservableException {
            // Nothing is decided while a page is still loading, so a snackbar is neither shown nor
            // cleared mid-load.
            if (channelResult.isLoading()) {
                return;
            }

            // Since && binds tighter than ||, this is true when more pages remain and the token is
            // ChannelNotFound, or whenever the token is GeneralFailure.
            final boolean error = channelResult.hasMore()
                    && "ChannelNotFound".equals(channelResult.getToken())
                    || "GeneralFailure".equals(channelResult.getToken());

            if (error) {
                // -2: shown until dismissed
                UiUtils.showSnackbarWithDuration(
                        PreviewChannelActivity.this,
                        PreviewChannelActivity.this.getString(R.string.no_posts),
                        -2);
            } else {
                // Any other outcome clears a snackbar that an earlier evaluation may have left
                // showing.
                UiUtils.dismissTransientMessages();
            }
        }
    };
    /**
     * Created in onCreate over postsListView; its callbacks come back to populateMenu and
     * handleItemClick.
     */
    private ContextualMenuHandler<ChannelPostData> actionModeHelper;
    /**
     * Fills the channel header once the channel's access is known. Returning false reports the
     * condition as unmet while access is MAYBE or while the owner's existence is still unknown.
     */
    private final ConditionalMonitor channelInfoTask = new ConditionalMonitor() {

        @Override
        public boolean isSatisfied() throws ObservableException {
            final Channel channel = bbmdsModel.getChannel(getChannelUri());
            if (channel.accessState == TriState.MAYBE) { return false; }

            if (channel.accessState == TriState.NO) {
                // A NO access state shows the overlay and still falls through to the owner check
                // below.
                showChannelNotFound();
            } else if (channel.isPrivate && !channel.hasPreview && !channel.subscribed) {
                // Cancel all other tasks as we can't access any other channel data.
                channelInfoTask.stop();
                subscriberCountTask.stop();
                channelErrorTask.stop();
                showChannelRestricted();
            } else {

                // The avatar is forced to a square of avatarSize before the legacy loader fills it
                // from the channel's avatar URI.
                final GifImageView icon = (GifImageView) findViewById(R.id.channel_avatar);

                final com.norvanor.async.Value<DrawableHolder> drawable = bbmdsModel.getChannelAvatar(channel);
                if (drawable.get().drawable == null) {
                    new ObservableValue<>(new DrawableHolder(bbmdsModel.avatarLoader.getDefaultChannelDrawable()));
                }
                icon.getLayoutParams().height = avatarSize;
                icon.getLayoutParams().width = avatarSize;
                imageLoader.loadImage(channel.avatarUri, icon);

                // The badge is removed from the layout for unverified channels; an empty
                // description hides its view entirely.
                final View verifiedBadge = findViewById(R.id.channel_show_verified);
                verifiedBadge.setVisibility(channel.verified ? View.VISIBLE : View.GONE);

                final TextView titleView = (TextView) findViewById(R.id.channel_name);
                titleView.setText(channel.name, TextView.BufferType.SPANNABLE);

                final TextView descView = (TextView) findViewById(R.id.channel_description);
                if (!StringUtils.isEmpty(channel.description)) {
                    descView.setText(channel.description);
                } else {
                    descView.setVisibility(View.GONE);
                }
            }

            // Show the channel owner as the channel's representative, once the owner is known.
            if (ChannelUtil.isServiceRole(channel.role) && !StringUtils.isEmpty(channel.ownerUri)) {

                // The owner profile may still be loading: MAYBE waits, NO finishes without a
                // representative card, and YES fills the card.
                final UserProfile bot = bbmdsModel.getUser(channel.ownerUri);
                if (bot.getExists() == TriState.MAYBE) {
                    return false;
                } else if (bot.getExists() == TriState.NO) {
                    return true;
                } else {
                    // Binding the inflated view re-reads every optional field from that tree, so
                    // the name, label and avatar fields point at the new card and the stub field
                    // is reset from it. The stub is inflated only while that field is non-null.
                    if (PreviewChannelActivity.this.viewStubChatBot != null) {
                        ButterKnife.bind(
                                PreviewChannelActivity.this,
                                PreviewChannelActivity.this.viewStubChatBot.inflate());

                        // Setup the ChatBot avatar loader.

                        // 604800 seconds: one week
                        final UrlFetcher dataFetcher = new UrlFetcher(
                                PreviewChannelActivity.this,
                                PreviewChannelActivity.this,
                                true,
                                604800,
                                UrlFetcher.Priority.MEDIUM);

                        // A separate avatar fetcher for the owner card, with its memory cache and
                        // fade-in switched off and the URL fetcher above as its source.
                        PreviewChannelActivity.this.avatarLoader = new ImageFetcher(
                                PreviewChannelActivity.this,
                                100);

                        PreviewChannelActivity.this.avatarLoader.memoryCacheEnabled = false;
                        PreviewChannelActivity.this.avatarLoader.fadeIn = false;
                        PreviewChannelActivity.this.avatarLoader.setDataFetcher(dataFetcher);
                    }

                    // Each card view is checked, because the bind above leaves a field null when
                    // the inflated layout lacks that view.
                    if (PreviewChannelActivity.this.channelRepresentativeName != null) {
                        PreviewChannelActivity.this.channelRepresentativeName.setText(bot.displayName);
                    }

                    if (PreviewChannelActivity.this.channelRepresentativeLabel != null) {
                        // The card's secondary line shows the channel name under the owner's
                        // display name.
                        PreviewChannelActivity.this.channelRepresentativeLabel.setText(channel.name);
                    }

                    // Set channel owner avatar content.
                    if (PreviewChannelActivity.this.channelRepresentativeAvatar != null) {
                        // The fetcher exists only if this method has inflated the stub; its target
                        // size then matches the avatar's measured width.
                        if (PreviewChannelActivity.this.avatarLoader != null) {
                            final int size = PreviewChannelActivity
                                    .this
                                    .channelRepresentativeAvatar
                                    .getMeasuredWidth();
                            PreviewChannelActivity.this.avatarLoader.setTargetSize(
                                    size, size);
                        }

                        // The avatar is loaded from the owner's service representative avatar key
                        // through avatarLoader, which may still be null at this point.
                        PreviewChannelActivity.this.channelRepresentativeAvatar.setContentFromKey(
                                bot.chatServiceRepAvatar,
                                PreviewChannelActivity.this.avatarLoader);
                    }
                }
            }
            // Reached for YES and NO access and for roles that are not service roles, so the
            // condition counts as met.
            return true;
        }
    };
    private final ObservableMonitor subscriberCountTask = new ObservableMonitor((byte) 0) {

        @Override
        public void evaluate() throws ObservableException {
            // Stats are requested as an all-time query for this channel, and nothing is written
            // unless the stats exist.
            final ChannelStats channelStats = bbmdsModel.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(getChannelUri(), "AllTime"));
            if (channelStats.exists == TriState.YES) {
                final TextView subscriberView = (TextView) findViewById(R.id.channel_subscriber_count);
                final NumberFormat formatter = NumberFormat.getNumberInstance();
                // An empty or null count string is shown as 0 before formatCount applies the
                // default locale's number format.
                final String numSubscribers = TextUtils.isEmpty(channelStats.subscriberCount) ? "0" : channelStats.subscriberCount;
                subscriberView.setText(StringUtils.formatCount(numSubscribers, formatter));
            }
        }
    };
    /**
     * Attaches the posts list adapter once access is known. A NO access state leaves the list
     * without an adapter, but the condition still counts as met.
     */
    private final ConditionalMonitor postsSetupTask = new ConditionalMonitor() {

        @Override
        public boolean isSatisfied() throws ObservableException {
            final Channel channel = bbmdsModel.getChannel(getChannelUri());
            if(channel.accessState == TriState.MAYBE) { return false; }

            // No posts to show for a channel that can't be accessed
            if (channel.accessState == TriState.NO) {
                return true;
            } else {
                final Context context = com.norvanor.ui.activities.PreviewChannelActivity.this.getBaseContext();
                // The posts adapter reads from channelResult and calls back into this activity,
                // with automatic loading turned off.
                channelPostsAdapter = new ChannelPostAdapter(channelResult, channel, PreviewChannelActivity.this);
                channelPostsAdapter.autoLoad = false;
                postsAdapter = new ParticipantListAdapter(context, channelPostsAdapter);
                postsAdapter.numColumns = 3;
                postsListView.setAdapter(postsAdapter);
                // resume() here is matched by pause() in onPause.
                postsAdapter.resume();
                return true;
            }
        }
    };
    private LegacyImageLoader imageLoader;
    private ImageFetcher avatarLoader;
    /**
     * Owner card views, set by the view binding from whichever tree was bound last, and null when
     * that tree lacks them.
     */
    @BindView(R.id.channel_representative_avatar)
    AvatarView channelRepresentativeAvatar;
    @BindView(R.id.channel_representative_description)
    InlineImageTextView channelRepresentativeLabel;
    @BindView(R.id.channel_representative_name)
    InlineImageTextView channelRepresentativeName;
    @BindView(R.id.view_stub_preview_channel_header_bot)
    ViewStubCompat viewStubChatBot;
    /**
     * Handler created in onCreate and used to delay the autoplay check; playVideoRunnable holds
     * the pending check so it can be cancelled.
     */
    private Handler handler;
    private Runnable playVideoRunnable;

    /**
     * Both overlay variants go through showOverlayMessage, which makes the overlay visible and
     * sets its text.
     */
    public final void showChannelNotFound() {
        final String message = getResources().getString(R.string.channel_doesnt_exist);
        showOverlayMessage(message);
    }

    public final void showChannelRestricted() {
        final String message = getResources().getString(R.string.channel_restricted);
        showOverlayMessage(message);
    }

    private void showOverlayMessage(final String message) {
        final View profileOverlay = findViewById(R.id.profile_overlay);
        profileOverlay.setVisibility(View.VISIBLE);
        final TextView messageView = (TextView) findViewById(R.id.profile_overlay_message);
        messageView.setText(message);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before anything that touches bbmdsModel, including the post cursor
        // created at the end of this method.
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_preview_channel);
        // Binds the activity's own content first; the header bind below overwrites the same
        // optional fields from the header view.
        ButterKnife.bind(this);

        final Resources resources = getResources();
        final int margin = resources.getDimensionPixelSize(R.dimen.list_header_view_horizontal_margin);
        // Example: a 1080-pixel-wide display with a 16-pixel margin gives contentWidth 1048 and
        // avatarSize 262.
        final int contentWidth = resources.getDisplayMetrics().widthPixels - 2 * margin;
        avatarSize = contentWidth / 4;
        imageLoader = new LegacyImageLoader(this, avatarSize);

        final ImageCache.Config cacheParams = new ImageCache.Config();
        // The cache is configured at 15 percent of memory, and a placeholder channel image is
        // shown while an avatar loads.
        cacheParams.setMemCacheSizePercent(0.15f);

        // Add a cache to the image loader
        imageLoader.setCacheParams(cacheParams);
        imageLoader.loadPlaceholderResource(R.drawable.default_channel);
        imageLoader.memoryCacheEnabled = false;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.channel_profile));
        toolbarController = new ToolbarStyler(this, toolbar);
        toolbarController.applyToolbarTheme();

        // The header is inflated without a parent and added as a non-selectable list header. List
        // positions therefore start with it, and onLayoutChange subtracts the header count.
        final View header = LayoutInflater.from(this).inflate(R.layout.view_preview_channel_header, null, false);
        postsListView = (ListView) findViewById(R.id.channel_preview_posts_list);
        postsListView.addHeaderView(header, null, false);
        ButterKnife.bind(this, header);

        // Autoplay is opt-in through the intent and needs Jelly Bean or later; otherwise no layout
        // listener is added.
        final boolean playVideo = getIntent().getBooleanExtra(PLAY_VIDEO, false);
        Logger.info("%sRetrieved playFirstVisibleVideo=%b", TAG, playVideo);
        if (playVideo && UiUtils.isJellyBeanOrLater()) {
            postsListView.addOnLayoutChangeListener(this);
        }

        final View channelStatsSubscribersLayout = findViewById(R.id.channel_stats_subscribers_layout);
        channelStatsSubscribersLayout.setMinimumWidth(avatarSize);

        final View joinButton = findViewById(R.id.join_button);
        // The join button is at least 40 percent of the content width, e.g. 1048 * 4 / 10 = 419
        // pixels after integer division.
        joinButton.setMinimumWidth(contentWidth * 4 / 10);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When age confirmation is needed, joining happens only after the date-of-birth
                // dialog completes, and the dialog is dismissed after the join call.
                if (ChannelUtil.needsAgeConfirmation()) {
                    final DateOfBirthDialog dialog = new DateOfBirthDialog(PreviewChannelActivity.this, false);
                    dialog.listener = new DateOfBirthDialog.OnVerificationCompleteListener() {
                        @Override
                        public void onComplete() {
                            ChannelUtil.joinChannel(false, getChannelUri(), PreviewChannelActivity.this);
                            dialog.dismiss();
                        }
                    };
                    dialog.show();
                } else {
                    ChannelUtil.joinChannel(false, getChannelUri(), PreviewChannelActivity.this);
                }
            }
        });

        // Tapping the avatar opens the details screen, the same as the view-profile menu item.
        findViewById(R.id.channel_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openChannelDetails();
            }
        });

        actionModeHelper = new ContextualMenuHandler<>(this, this, postsListView, R.id.main_toolbar);

        // The cursor is created here, before onResume starts the monitors that read it.
        channelResult = bbmdsModel.observeChannelPost(getChannelUri());
        handler = new Handler();
    }

    /**
     * Opens channel details for a result, passing the channel URI and the two forwarded extras; a
     * RESULT_OK reply closes this preview.
     */
    private void openChannelDetails() {
        Intent intent = new Intent(this, com.norvanor.ui.activities.ChannelDetailsActivity.class);
        intent.putExtra("bbm_channel_uri", getChannelUri());
        intent.putExtra(PreviewChannelActivity.JOIN_REASON, getIntent().getSerializableExtra(PreviewChannelActivity.JOIN_REASON));
        intent.putExtra(PreviewChannelActivity.INVOKE_TYPE, getIntent().getSerializableExtra(PreviewChannelActivity.INVOKE_TYPE));
        startActivityForResult(intent, REQUEST_CODE_CHANNEL_DETAILS);
    }

    @Override
    public void onResume() {
        // All four monitors start on each resume and are stopped in onPause, so they run only
        // while the activity is in the foreground.
        channelErrorTask.start();
        channelInfoTask.start();
        subscriberCountTask.start();
        postsSetupTask.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback is stopped before the monitors stop and the adapter pauses.
        if (channelPostsAdapter != null) {
            channelPostsAdapter.stopVideo();
        }
        channelErrorTask.stop();
        channelInfoTask.stop();
        subscriberCountTask.stop();
        postsSetupTask.stop();

        if (postsAdapter != null) {
            postsAdapter.pause();
        }
        // An open contextual menu is closed so that no selection outlives the pause.
        if (actionModeHelper != null) {
            actionModeHelper.finishActionMode();
        }

        // Autoplay is cancelled on pause: the listener and any pending delayed check are removed,
        // and onResume does not add them back.
        postsListView.removeOnLayoutChangeListener(this);
        if (playVideoRunnable != null) {
            handler.removeCallbacks(playVideoRunnable);
        }

        UiUtils.dismissTransientMessages();
        UiUtils.hideSoftKeyboard(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Media held by the posts adapter and the action-mode helper is released, and the image
        // cache is flushed, before the base class tears down.
        if (channelPostsAdapter != null) {
            channelPostsAdapter.releaseMedia();
        }
        if (actionModeHelper != null) {
            actionModeHelper.release();
        }
        if (imageLoader != null) {
            imageLoader.flushCache();
        }

        super.onDestroy();
    }

    @Override
    public final String toTitle(final Object key) {
        return null;
    }

    @Override
    public final void onItemClicked(final Object item) {
        if (item != null) {
            UiUtils.showToast(this, getString(R.string.join_channel_toast_string));
        }
    }

    @Override
    public final boolean isAccessAllowed() throws ObservableException {
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A repost comes back with RESULT_FIRST_USER. The repost waits until the channel's access
        // is known, and a missing channel is only logged.
        if (requestCode == REQUEST_CODE_REPOST && resultCode == RESULT_FIRST_USER) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    final Channel channel = bbmdsModel.getChannel(getChannelUri());
                    if (channel.accessState == TriState.MAYBE) {
                        return false;
                    }
                    if (channel.accessState == TriState.NO) {
                        Logger.info("PreviewChannelActivity tried to repost a channel %s that does not exist", getChannelUri());
                    } else {
                        ChannelUtil.repostWithImage(data, PreviewChannelActivity.this, channel);
                    }
                    return true;
                }
            });
        } else if (requestCode == REQUEST_CODE_CHANNEL_DETAILS && resultCode == RESULT_OK) {
            // A RESULT_OK from the details screen closes this preview as well.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.channels_preview_channel_menu_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Item visibility is set when the channel record resolves, possibly after this method has
        // returned. Report shows for unflagged channels, remove-report shows for flagged ones, and
        // a disabled channel disables the whole preview group.
        if (menu != null) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    final Channel channel = bbmdsModel.getChannel(getChannelUri());
                    if (channel.accessState == TriState.MAYBE) {
                        return false;
                    }

                    final boolean reported = channel.flagged;

                    final MenuItem reportItem = menu.findItem(R.id.menu_report_channel);
                    final MenuItem removeReportItem = menu.findItem(R.id.menu_remove_report_channel);

                    if (reportItem != null) {
                        reportItem.setVisible(!reported);
                    }
                    if (removeReportItem != null) {
                        removeReportItem.setVisible(reported);
                    }

                    if (channel.disabled) {
                        menu.setGroupEnabled(R.id.menu_preview_channel, false);
                    }
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handled items return true; anything else goes to the base class.
        switch (item.getItemId()) {
            case R.id.menu_view_channel_profile:
                openChannelDetails();
                break;
            case R.id.menu_report_channel:
                ChannelUtil.reportChannel(this, getChannelUri());
                break;
            case R.id.menu_remove_report_channel:
                ChannelUtil.unflagChannel(getChannelUri());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @OnClick(R.id.layout_chat_now)
    @Optional
    public void chatNowOnClick() {
        // Reads the channel once, without waiting on its access state. A subscriber goes straight
        // to the chat and this preview closes; anyone else gets the join prompt.
        final com.norvanor.chat.Channel channel = bbmdsModel.getChannel(getChannelUri());
        if (channel.subscribed) {
            ChannelUtil.openChannelChat(channel, this);
            finish();
        } else {
            ChannelUtil.showJoinPrompt(channel, this);
        }
    }

    @Override
    public final boolean handleItemClick(final MenuItem item, final ArrayList items) {
        // Actions apply only to a single selected post; any other count returns false.
        if (items.size() != 1) {
            return false;
        }

        final ChannelPostData post = (ChannelPostData) items.get(0);

        switch (item.getItemId()) {
            case R.id.actionmode_menu_channel_report_post:
                // Reporting toggles: a reported post is unflagged, and any other post is reported.
                if (post.isReported) {
                    ChannelUtil.unflagPost(getChannelUri(), post.id);
                } else {
                    ChannelUtil.reportPost(this, getChannelUri(), post.id);
                }
                return true;
            case R.id.actionmode_menu_channel_copy_post:
                ChannelUtil.copyPinToClipboard(this, this, post.body);
                return true;
            case R.id.actionmode_menu_channel_repost:
                // The repost carries the URL of the chosen image, or null when no image is picked.
                final PostImage image = PostImageSelector.pickImage(post.images, getChannelUri(), post.id);
                final String imageUrl = image == null ? null : image.url;
                ChannelUtil.openChannelPicker(this, post.title, post.body, imageUrl, post.id);
                return true;
        }

        return false;
    }

    @Override
    public final void populateMenu(final ActionMode mode,
                                   final Menu menu,
                                   final ArrayList items) {

        // An empty selection leaves the menu as it is; otherwise the menu is rebuilt and the list
        // limited to single choice.
        final int selectedCount = items.size();
        if (selectedCount > 0) {
            menu.clear();
            actionModeHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (selectedCount == 1) {
                final ChannelPostData itemAt = (ChannelPostData) items.get(0);
                final MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.actionmode_channel_viewchannel, menu);

                // The title falls back to the body when the post title is empty.
                actionModeHelper.setTitle(StringUtils.isEmpty(itemAt.title) ? itemAt.body : itemAt.title);

                // Share is always hidden in the preview, and repost is hidden when the source
                // channel blocks reposting.
                menu.findItem(R.id.actionmode_menu_channel_share_post).setVisible(false);
                if (ChannelUtil.isRepostBlocked(itemAt.sourceChannelUri)) {
                    menu.findItem(R.id.actionmode_menu_channel_repost).setVisible(false);
                }

                // The report item is added in code so that its label matches the post's reported
                // state; handleItemClick uses the same flag to choose between unflag and report.
                if (itemAt.isReported) {
                    menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_post, Menu.NONE,
                            getString(R.string.channel_post_secondary_slidemenu_remove_complaint))
                            .setIcon(R.drawable.ic_report);
                } else {
                    menu.add(Menu.NONE, R.id.actionmode_menu_channel_report_post, Menu.NONE,
                            getString(R.string.channel_post_secondary_slidemenu_report_post))
                            .setIcon(R.drawable.ic_report);
                }
            }
        }
    }

    @Override
    public void onLayoutChange(final View view,
                               final int left,
                               final int top,
                               final int right,
                               final int bottom,
                               final int oldLeft,
                               final int oldTop,
                               final int oldRight,
                               final int oldBottom) {
        // These fields are set in onCreate and postsSetupTask, so early layout passes are ignored
        // until the adapter exists, has posts and the cursor is idle.
        if (postsListView == null || postsAdapter == null || handler == null) {
            return;
        }

        if (postsAdapter.getCount() == 0 || channelResult == null || channelResult.isLoading()) {
            return;
        }

        Logger.info("%slistCount=%d adapterCount=%d getHeaderViewsCount=%d",
                TAG,
                postsListView.getCount(),
                postsAdapter.getCount(),
                postsListView.getHeaderViewsCount());

        // List rows minus header rows. E.g. 13 list rows with 1 header give 12, which must reach
        // the adapter's count before a check is scheduled.
        final int adapterCount = postsListView.getCount() - postsListView.getHeaderViewsCount();
        if (adapterCount >= postsAdapter.getCount()) {
            // Look for a visible video a little later, once the list has settled.
            if (playVideoRunnable != null) {
                handler.removeCallbacks(playVideoRunnable);
            }
            // Each qualifying layout pass replaces the pending check, so only the last one within
            // 500 ms runs.
            playVideoRunnable = new Runnable() {
                @Override
                public void run() {
                    // The first run removes the listener, so autoplay is attempted at most once;
                    // the listener is added again only in onCreate.
                    postsListView.removeOnLayoutChangeListener(PreviewChannelActivity.this);

                    Logger.info("%sLooking for the first visible video to play", TAG);
                    ChannelPostAdapter.PostViewHolder videoViewHolder = null;

                    final int firstVisible = postsListView.getFirstVisiblePosition();
                    final int lastVisible = postsListView.getLastVisiblePosition();

                    // Visible positions include the header, which is skipped because it is not a
                    // ChannelPostData.
                    for (int index = firstVisible; index <= lastVisible; index++) {
                        final Object item = postsListView.getItemAtPosition(index);
                        if (! (item instanceof ChannelPostData)) {
                            continue;
                        } else if (!ChannelUtil.hasPlayableMedia(((ChannelPostData) item).video)) {
                            continue;
                        } else {
                            // Child views are indexed from the first visible position, so position
                            // minus firstVisible selects the row, which is then unwrapped from the
                            // list's wrapper.
                            final View itemView = ParticipantListAdapter.unwrapItemView(postsListView.getChildAt(index - firstVisible));
                            if (itemView == null) {
                                continue;
                            }

                            final Object tag = itemView.getTag();
                            if (!(tag instanceof ChannelPostAdapter.PostViewHolder)) {
                                continue;
                            }

                            final ChannelPostAdapter.PostViewHolder viewHolder = (ChannelPostAdapter.PostViewHolder) tag;
                            final Rect visibleRect = new Rect();
                            viewHolder.videoPostView.getGlobalVisibleRect(visibleRect);
                            // Divide by zero prevention
                            final int viewHeight = viewHolder.videoPostView.getHeight() == 0 ?
                                    -1 : viewHolder.videoPostView.getHeight();
                            // The share of the video view on screen: 150 visible of 400 gives
                            // 0.375 and qualifies, while 100 of 400 gives 0.25 and does not. A
                            // zero height divides by -1, so the ratio cannot reach 0.3.
                            final float visibility = visibleRect.height() / (float) viewHeight;
                            final int minVisibility = visibility >= 0.3f ? 1 : 0;
                            Logger.info("%sFound a video postId=%s at index=%d with visibility=%f",
                                    TAG,
                                    viewHolder.postId,
                                    index,
                                    visibility);

                            // Only the first video found is considered.
                            if (minVisibility != 0) {
                                videoViewHolder = viewHolder;
                            }
                            break;
                        }
                    }

                    if (videoViewHolder != null && videoViewHolder.videoPostView != null) {
                        videoViewHolder.videoPostView.videoView.play();
                        Logger.info("PreviewChannelActivity: playVideo called");
                    } else {
                        Logger.info("PreviewChannelActivity: Did not find a visible video to play");
                    }
                }
            };
            // Half a second lets the list settle before visibility is measured.
            handler.postDelayed(playVideoRunnable, 500);
        }
    }

    public enum RefreshMode {
        NONE, UPDATE
    }
}
