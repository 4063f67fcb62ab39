package com.norvanor.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.chat.Channel;
import com.norvanor.chat.Channel.ChannelOwnership;
import com.norvanor.chat.ApiClient.Requests.ChannelCreate;
import com.norvanor.chat.ApiClient.Requests.ChannelFavourite;
import com.norvanor.chat.ApiClient.Requests.ChannelRemoveOwned;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.UriRecord;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.Section;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.animation.ChannelDeleteCallback;
import com.norvanor.ui.animation.ResponseListener;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.norvanor.ui.dialogs.DateOfBirthDialog.OnVerificationCompleteListener;
import com.norvanor.ui.views.BadgeTextView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.LegacyImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ChannelsGridFragment extends MonitoredFragment implements ContextualMenuHandler.ContextualMenuCallback {
    /**
     * Static, so it is shared by every instance and outlives the view; onDetach writes it and the
     * next onCreateView restores it. 0 means "top" and is not restored.
     */
    private static int savedScrollPosition = 0;
    ChannelsMainActivity activity;
    Context context;
    private View emptyView;
    private ImageView emptyImage;
    private Button browseButton;
    private StickyHeaderGridAdapter<Channel, String, Long> adapter;
    private StickyGridHeadersGridView gridView;
    ImageFetcher imageLoader;
    private View rootView;
    private ContextualMenuHandler<Channel> selectionHelper;
    /**
     * Orders by display name with ordinal String.compareTo, so it is case-sensitive ("Zed" sorts
     * before "apple") and needs non-null names.
     */
    private final Comparator<Channel> channelComparator = new Comparator<Channel>() {
        @Override
        public final int compare(Channel left, Channel right) {
            return left.name.compareTo(right.name);
        }
    };
    /**
     * Builds two sections for the grid: channels the user owns first, then the others. The section
     * key is what bindHeader turns into a title.
     */
    private final ReadOnlyDerivedList<Section<Channel, Long>> channelLoader = new ReadOnlyDerivedList<Section<Channel, Long>>() {
        @Override
        public final boolean isLoaded() {
            return false;
        }

        @Override
        protected final List<Section<Channel, Long>> compute() throws ObservableException {
            // Key 0 is the owned section; bindHeader shows the "my channels" title for 0 and the
            // subscribed title for any other key.
            Section<Channel, Long> myChannels = new Section(Long.valueOf(0));
            Section<Channel, Long> subscribedChannels = new Section(Long.valueOf(1));
            final List<Section<Channel, Long>> sections = new ArrayList();
            sections.add(myChannels);
            sections.add(subscribedChannels);
            Alaskaki.getInstance();
            for (UriRecord record : (List<UriRecord>) (List) Alaskaki.getDataModel().observeLocalChannel().get()) {
                Alaskaki.getInstance();
                Channel channel = Alaskaki.getDataModel().getChannel(record.uri);
                // Only channels that exist (YES) are listed; NO and any other state are
                // skipped. The empty view is driven by the unfiltered local list, so a list
                // holding only skipped channels shows an empty grid rather than the empty view.
                if (channel.exists == TriState.YES) {
                    if (channel.isOwner) {
                        myChannels.items.add(channel);
                    } else {
                        subscribedChannels.items.add(channel);
                    }
                }
            }
            // Each section is sorted on its own; the owned section always stays ahead of the
            // subscribed one whatever the names.
            Collections.sort(subscribedChannels.items, ChannelsGridFragment.this.channelComparator);
            Collections.sort(myChannels.items, ChannelsGridFragment.this.channelComparator);
            return sections;
        }
    };
    private final View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Every step needs an attached activity, a window and a focused view, since hiding the
            // keyboard uses the focused view's window token.
            if (ChannelsGridFragment.this.isAdded() && ChannelsGridFragment.this.getActivity().getWindow() != null && ChannelsGridFragment.this.getActivity().getWindow().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) ChannelsGridFragment.this.getActivity().getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(ChannelsGridFragment.this.getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                ChannelsGridFragment.this.getActivity().getWindow().getCurrentFocus().clearFocus();
            }
            // Returning false leaves the touch unconsumed, so the grid still scrolls and handles
            // clicks.
            return false;
        }
    };
    /**
     * Switches between the empty view and the grid from the size of the local channel list.
     */
    private final ObservableMonitor emptyStateUpdater = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            Alaskaki.getInstance();
            boolean isEmpty = ((List) Alaskaki.getDataModel().observeLocalChannel().get()).size() == 0;
            if (isEmpty) {
                Logger.debug("Channels area: zero mode");
                ChannelsGridFragment.this.emptyView.setVisibility(View.VISIBLE);
                ChannelsGridFragment.this.emptyImage.setImageDrawable(ChannelsGridFragment.this.getResources().getDrawable(R.drawable.ic_no_channels));
                ChannelsGridFragment.this.gridView.setVisibility(View.GONE);
                return;
            }
            Logger.debug("Channels area: normal contacts");
            ChannelsGridFragment.this.emptyImage.setImageDrawable(null);
            ChannelsGridFragment.this.emptyView.setVisibility(View.GONE);
            ChannelsGridFragment.this.gridView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public final String toTitle(Object item) {
        return null;
    }

    /**
     * Created channels open; Failed channels are recreated; any other status, and a null item,
     * does nothing.
     */
    @Override
    public final void onItemClicked(Object item) {
        final Channel channel = (Channel) item;
        if (channel != null) {
            if (channel.ownership == ChannelOwnership.Created) {
                ChannelUtil.openPreview(this.context, channel.uri, com.google.common.base.Optional.absent());
                return;
            }
            if (channel.ownership == ChannelOwnership.Failed) {
                // Recreate a failed channel: remove the owned record, then resend the create request
                final String imagePath = FileTransferUtil.getTransferDir(this.context) + File.separator + System.currentTimeMillis() + ".jpg";
                try {
                    FileUtils.copyFile(Uri.parse(channel.avatarUri).getPath(), imagePath);
                } catch (IOException e) {
                    Logger.error(e);
                }
                final ChannelCreate createChannelRequest = DefaultModel.channelCreate(channel.categoryId, channel.chatEnabled, channel.commentsEnabled, channel.name, imagePath, channel.isPrivate, channel.searchable, channel.showMap);
                createChannelRequest.location(channel.location);
                if (!StringUtils.isEmpty(channel.description)) {
                    createChannelRequest.description(channel.description);
                }
                if (!StringUtils.isEmpty(channel.phoneNumber)) {
                    createChannelRequest.phoneNumber(channel.phoneNumber);
                }
                if (!StringUtils.isEmpty(channel.contactEmailAddress)) {
                    createChannelRequest.contactEmailAddress(channel.contactEmailAddress);
                }
                if (!StringUtils.isEmpty(channel.webAddress)) {
                    createChannelRequest.webAddress(channel.webAddress);
                }
                // The stale owned record is removed first; the create request goes out only once
                // the removal is confirmed.
                ChannelRemoveOwned removeReq = DefaultModel.channelRemoveOwned(channel.uri);
                String ruuid = UUID.randomUUID().toString();
                removeReq.cookie(ruuid);
                // The callback is bound to the request id before the removal is sent, so the
                // response cannot arrive before the listener exists. On error the copied image is
                // deleted and no create request is sent.
                new ChannelDeleteCallback() {
                    @Override
                    public final void onChannelDeleted() {
                        Alaskaki.getInstance();
                        Alaskaki.getDataModel().sendRequest(createChannelRequest);
                    }

                    @Override
                    public final void showError(int status) {
                        new File(imagePath).delete();
                    }
                }.subscribe(ruuid, this.activity);
                Alaskaki.getDataModel().sendRequest(removeReq);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView", UpdatesFragment.class);
        this.context = inflater.getContext();
        this.rootView = inflater.inflate(R.layout.fragment_my_channels, container, false);
        Logger.debug("onCreateView", ChannelsGridFragment.class);
        this.activity = (ChannelsMainActivity) getActivity();
        this.rootView.setOnTouchListener(this.hideKeyboardListener);
        // The adapter is built once per fragment instance and reused when the view is recreated;
        // onDetach releases it and sets it to null.
        if (this.adapter == null) {
            this.adapter = new StickyHeaderGridAdapter(this.context, this.channelLoader, HandlerExecutor.createMainThreadExecutor()) {
                @Override
                protected final Object getKey(Object item) {
                    // The channel URI is the item identity the adapter keys items by.
                    return ((Channel) item).uri;
                }

                @Override
                protected final void bindHeader(View view, Object key) throws ObservableException {
                    ((ListHeaderView) view).setLeftLabel(ChannelsGridFragment.this.context.getResources().getString(((Long) key).longValue() == 0 ? R.string.my_channels : R.string.subscribed_channels));
                }

                @Override
                protected final void bindItem(View view, Object item) throws ObservableException {
                    boolean showVerified;
                    float overlayAlpha = 1.0f;
                    Channel channel = (Channel) item;
                    ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.view_holder);
                    ChannelOwnership creationStatus = channel.ownership;
                    // Right-to-left names align right, empty or left-to-right names align left.
                    if (StringUtils.isEmpty(channel.name) || !UiUtils.isRtlLanguage(channel.name)) {
                        viewHolder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        viewHolder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                    viewHolder.name.setText(channel.name.trim());
                    if (StringUtils.isEmpty(channel.avatarUri)) {
                        viewHolder.avatar.setObservableImage(R.drawable.default_channel);
                    } else {
                        ChannelsGridFragment.this.imageLoader.loadImage(channel.avatarUri, viewHolder.avatar);
                    }
                    // The verified mark shows only once creation has completed, never on pending
                    // or failed channels.
                    if (channel.verified && creationStatus == ChannelOwnership.Created) {
                        showVerified = true;
                    } else {
                        showVerified = false;
                    }
                    viewHolder.verifiedIcon.setVisibility(showVerified ? View.VISIBLE : View.GONE);
                    viewHolder.favoriteIcon.setVisibility(channel.isFavourite ? View.VISIBLE : View.GONE);
                    viewHolder.badge.setVisibility((channel.subscribed && channel.featured) ? View.VISIBLE : View.GONE);
                    // Any status other than Created dims both the avatar and the name overlay to
                    // 0.7 alpha.
                    viewHolder.avatar.setAlpha(creationStatus == ChannelOwnership.Created ? 1.0f : 0.7f);
                    if (creationStatus != ChannelOwnership.Created) {
                        overlayAlpha = 0.7f;
                    }
                    viewHolder.nameOverlay.setAlpha(overlayAlpha);
                    // The recreate icon marks exactly the items that onItemClicked will
                    // recreate when tapped.
                    if (creationStatus == ChannelOwnership.Failed) {
                        viewHolder.recreateIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.recreateIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                protected final View createHeaderView() {
                    ListHeaderView listheader = new ListHeaderView(ChannelsGridFragment.this.context);
                    listheader.setRightLabelViewVisibility(View.GONE);
                    listheader.findViewById(R.id.list_header_content).setBackgroundColor(ChannelsGridFragment.this.getResources().getColor(R.color.my_channels_sticky_header_background));
                    return listheader;
                }

                @Override
                protected final View createItemView(ViewGroup parent, int itemPosition) {
                    View view = LayoutInflater.from(ChannelsGridFragment.this.context).inflate(R.layout.list_item_local_channel_grid, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.name = (TextView) view.findViewById(R.id.channel_name);
                    viewHolder.avatar = (ObservingImageView) view.findViewById(R.id.channel_avatar);
                    viewHolder.verifiedIcon = (ImageView) view.findViewById(R.id.channel_show_verified);
                    viewHolder.favoriteIcon = (ImageView) view.findViewById(R.id.channel_show_favorite);
                    viewHolder.badge = (BadgeTextView) view.findViewById(R.id.channel_badge);
                    viewHolder.recreateIcon = (ImageView) view.findViewById(R.id.channel_recreate);
                    viewHolder.nameOverlay = view.findViewById(R.id.channel_name_overlay);
                    // bindItem reads the holder back from this tag, so every item view must come
                    // from createItemView.
                    view.setTag(R.id.view_holder, viewHolder);
                    viewHolder.avatar.setLimitedLengthAnimation(false);
                    return view;
                }
            };
            this.adapter.setListener(new ParticipantListAdapter.Listener() {
                @Override
                public final View createView(ViewGroup parent) {
                    View view = LayoutInflater.from(ChannelsGridFragment.this.context).inflate(R.layout.list_item_local_channel_grid, parent, false);
                    ((ObservingImageView) view.findViewById(R.id.channel_avatar)).setObservableImage(R.drawable.default_channel);
                    return view;
                }
            });
        }
        this.gridView = (StickyGridHeadersGridView) this.rootView.findViewById(R.id.channels_grid);
        this.gridView.setAdapter(this.adapter);
        this.adapter.setNumColumns(3);
        this.adapter.enable();
        this.adapter.disable();
        this.gridView.setNumColumns(getResources().getInteger(R.integer.channels_grid_column_count));
        this.gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.contacts_grid_spacing));
        this.gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.contacts_grid_spacing));
        this.gridView.setOnTouchListener(this.hideKeyboardListener);
        this.gridView.setStickyHeaderIsTranscluent(true);
        this.gridView.setScrollingCacheEnabled(false);
        this.selectionHelper = new ContextualMenuHandler<>(getActivity(), this, this.gridView, R.id.main_toolbar);
        this.emptyView = this.rootView.findViewById(R.id.noChannel);
        // The empty view keeps its layout space but stays hidden until
        // emptyStateUpdater decides which view to show.
        this.emptyView.setVisibility(View.INVISIBLE);
        ((TextView) this.rootView.findViewById(R.id.noChannelText)).setText(R.string.channels_no_channels);
        this.emptyImage = (ImageView) this.rootView.findViewById(R.id.noChannelImage);
        this.browseButton = (Button) this.rootView.findViewById(R.id.browseButton);
        this.browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ChannelsGridFragment.this.activity.selectTab(0);
            }
        });
        ((Button) this.rootView.findViewById(R.id.createButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.info("createButton Clicked", ChannelsGridFragment.class);
                // When the date-of-birth check applies, NewChannelActivity opens only after
                // verification completes; the dialog is dismissed after the launch.
                if (ChannelUtil.needsAgeConfirmation()) {
                    final DateOfBirthDialog db = new DateOfBirthDialog(ChannelsGridFragment.this.getActivity(), false);
                    db.listener = new OnVerificationCompleteListener() {
                        @Override
                        public final void onComplete() {
                            ChannelsGridFragment.this.startActivity(new Intent(ChannelsGridFragment.this.getActivity(), NewChannelActivity.class));
                            ChannelsGridFragment.this.getActivity().overridePendingTransition(R.anim.bottom_to_up, R.anim.zoom_out);
                            db.dismiss();
                        }
                    };
                    db.show();
                    return;
                }
                ChannelsGridFragment.this.startActivity(new Intent(ChannelsGridFragment.this.getActivity(), NewChannelActivity.class));
                ChannelsGridFragment.this.getActivity().overridePendingTransition(R.anim.bottom_to_up, R.anim.zoom_out);
            }
        });
        // Restores the position saved by the previous instance's onDetach.
        if (savedScrollPosition != 0) {
            this.gridView.setSelection(savedScrollPosition);
        }
        this.imageLoader = new LegacyImageLoader(getActivity(), getResources().getDimensionPixelSize(R.dimen.avatar_size));
        this.imageLoader.loadPlaceholderResource(R.drawable.default_channel);
        ImageCache.Config cacheParams = new ImageCache.Config();
        cacheParams.setMemCacheSizePercent(0.15f);
        this.imageLoader.setCacheParams(cacheParams);
        this.imageLoader.memoryCacheEnabled = false;
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume", ChannelsGridFragment.class);
        // Monitors start only if the page is visible; otherwise enableMonitors is left to the
        // host.
        if (isVisibleToUser()) {
            enableMonitors();
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause", ChannelsGridFragment.class);
        disableMonitors();
        super.onPause();
    }

    @Override
    public final void enableMonitors() {
        this.adapter.resume();
        this.emptyStateUpdater.start();
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
    }

    @Override
    public final void disableMonitors() {
        // Ends any open contextual menu so it does not outlive the page.
        if (this.selectionHelper != null) {
            this.selectionHelper.finishActionMode();
        }
        this.adapter.pause();
        this.emptyStateUpdater.stop();
        UiUtils.dismissTransientMessages();
    }

    @Override
    public void onDetach() {
        Logger.debug("onDetatch", ChannelsGridFragment.class);
        // The position must be read here, before gridView is set to null below.
        savedScrollPosition = this.gridView.getFirstVisiblePosition();
        this.imageLoader.unpauseWork();
        this.imageLoader.clearActivity(getActivity());
        this.imageLoader.flushCache();
        this.imageLoader = null;
        this.gridView.setAdapter(null);
        this.gridView.removeAllViewsInLayout();
        this.gridView.setOnTouchListener(null);
        this.gridView = null;
        this.adapter.release();
        this.adapter = null;
        this.rootView.setOnTouchListener(null);
        super.onDetach();
        this.browseButton.setOnClickListener(null);
        this.activity = null;
        this.context = null;
        this.selectionHelper.release();
    }

    @Override
    public final void refreshContent() {
        if (this.gridView != null) {
            this.gridView.smoothScrollToPositionFromTop(0, 0);
        }
    }

    @Override
    public final boolean handleItemClick(MenuItem item, ArrayList selectedItems) {
        // Every action works on one channel; any other selection size is left unhandled.
        if (selectedItems.size() != 1) {
            return false;
        }
        final Channel requestFavourite = (Channel) selectedItems.get(0);
        String channelUri;
        ResponseListener observer;
        switch (item.getItemId()) {
            case R.id.actionmode_channel_my_channel_channel_settings:
                ChannelUtil.openChannelSettings(this.context, requestFavourite.uri);
                break;
            case R.id.actionmode_menu_channel_delete_channel:
                ChannelUtil.deleteChannelDialog(requestFavourite.uri, getActivity(), false);
                break;
            case R.id.actionmode_menu_channel_favorite_channel:
                channelUri = requestFavourite.uri;
                boolean favourite = requestFavourite.isFavourite;
                Alaskaki.getInstance();
                // Sends the toggled value; a failure arrives only as a "channelFavouriteError"
                // event from the channel callback dispatcher.
                Alaskaki.getDataModel().sendRequest(new ChannelFavourite(channelUri, !favourite));
                observer = new ResponseListener() {
                    @Override
                    public final void onResponse(ServiceLayerMessage message) {
                        // The snackbar names the channel from the URI in the error payload, not
                        // the channel captured at click time. Duration 0 is passed as given.
                        String channelUri = message.payload.optString("channelUri");
                        Alaskaki.getInstance();
                        String name = Alaskaki.getDataModel().getChannel(channelUri).name;
                        UiUtils.showSnackbarWithDuration(ChannelsGridFragment.this.activity, ChannelsGridFragment.this.context.getResources().getString(R.string.channel_mark_as_favorite_failed, new Object[]{name}), Snackbar.LENGTH_LONG);
                    }
                };
                // A new listener is registered, owned by this fragment, on every favourite action.
                Alaskaki.getDataModel().inboxAdapter.registerTypeListener("channelFavouriteError", observer, this);
                break;
            case R.id.actionmode_menu_channel_leave_channel:
                ChannelUtil.leaveChannelDialog(requestFavourite, getActivity(), false);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final void populateMenu(ActionMode mode, Menu menu, ArrayList selectedItems) {
        // With nothing selected the menu is left as it was.
        int count = selectedItems.size();
        if (count > 0) {
            menu.clear();
            this.selectionHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (count == 1) {
                Channel selectedChannel = (Channel) selectedItems.get(0);
                mode.getMenuInflater().inflate(R.menu.actionmode_channel_mychannel, menu);
                this.selectionHelper.setTitle(selectedChannel.name);
                // Owned channels get delete only; subscribed channels get a favourite toggle and
                // leave; any other channel gets only the inflated base menu.
                if (selectedChannel.isOwner) {
                    menu.add(Menu.NONE, R.id.actionmode_menu_channel_delete_channel, Menu.NONE, getString(R.string.delete_channel)).setIcon((int) R.drawable.ic_delete);
                } else if (selectedChannel.subscribed) {
                    if (selectedChannel.isFavourite) {
                        // The label and icon follow the current state: a favourite is offered
                        // removal, others are offered marking.
                        menu.add(Menu.NONE, R.id.actionmode_menu_channel_favorite_channel, Menu.NONE, getString(R.string.my_channels_fragment_remove_favorite)).setIcon((int) R.drawable.ic_channels_unfavourite);
                    } else {
                        menu.add(Menu.NONE, R.id.actionmode_menu_channel_favorite_channel, Menu.NONE, getString(R.string.my_channels_fragment_mark_favorite)).setIcon((int) R.drawable.ic_channels_favourite);
                    }
                    menu.add(Menu.NONE, R.id.actionmode_menu_channel_leave_channel, Menu.NONE, getString(R.string.leave_channel)).setIcon((int) R.drawable.ic_leave_group);
                }
            }
        }
    }

    /**
     * Holds the item's child views; createItemView stores it on the view's R.id.view_holder tag
     * and bindItem reads it back.
     */
    final class ViewHolder {
        public TextView name;
        public ObservingImageView avatar;
        public ImageView verifiedIcon;
        public ImageView favoriteIcon;
        public View badge;
        public ImageView recreateIcon;
        public View nameOverlay;

        private ViewHolder() {}
    }
}
