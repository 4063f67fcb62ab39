/*
 * Shows the discover screen: a posts list whose header holds a grid of featured channel tiles.
 * onCreateView builds the view hierarchy once, keeping it in rootView. The first time the shared
 * ChannelPostsView has no adapter, onCreateView also wires it to the list, spinner, image loader
 * and grid. A fresh ChannelsLoadTask is made on every onCreateView call. enableMonitors starts
 * that task, and disableMonitors stops it along with the posts observer, video playback and the
 * image caches. ChannelsLoadTask reaches into the package-visible fields here and calls
 * bindChannel to fill each tile.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedChannel;
import com.norvanor.chat.FeaturedItem;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.views.ChannelPostsView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.LegacyImageLoader;

public class DiscoverChannelsFragment extends MonitoredFragment {
    private final BadgeCounts appComponent;
    View.OnClickListener channelClickListener;
    final ChannelPostsView featuredView;
    private LegacyImageLoader imageLoader;
    GridLayout channelsGrid;
    int overlayMinHeight;
    Context context;
    final BbmdsModel dataManager;
    private View rootView;
    private View spinnerView;
    private final View.OnTouchListener touchListener;
    /**
     * Replaced by ChannelsLoadTask on every evaluation, and null until that task first runs.
     */
    ObservableList<FeaturedChannel> channelsSource;
    /**
     * Recreated in each onCreateView call and null before the first one, which disableMonitors
     * allows for.
     */
    private ObservableMonitor loadTask;
    private ListView postsList;

    public DiscoverChannelsFragment() {
        this.appComponent = Alaskaki.getAppModel();
        Alaskaki.getAppModel();
        this.dataManager = Alaskaki.getDataModel();
        this.featuredView = new ChannelPostsView();
        // Hides the soft keyboard and clears focus when the list is touched.
        this.touchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                Activity activity = DiscoverChannelsFragment.this.getActivity();
                Window w = null;
                if (activity != null) {
                    w = activity.getWindow();
                }
                View focussed = null;
                if (w != null) {
                    focussed = w.getCurrentFocus();
                }
                boolean returnVal = false;
                // There is only something to hide when there is both a window and a focused view.
                // Returning the result of hideSoftInputFromWindow means a touch that closes the
                // keyboard is consumed by this listener instead of reaching the list.
                if (!(w == null || focussed == null)) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                    if (imm != null) {
                        returnVal = imm.hideSoftInputFromWindow(focussed.getWindowToken(), 0);
                    }
                    focussed.clearFocus();
                }
                return returnVal;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logGesture("onCreateView", DiscoverChannelsFragment.class);
        // The hierarchy is built only once per fragment instance; later calls reuse rootView and
        // the listeners made here.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_discover_channels, container, false);
            this.context = inflater.getContext();
            // Example: widthPixels 1080 gives a tile width of 360 and an overlay minimum of 72.
            this.overlayMinHeight = (getResources().getDisplayMetrics().widthPixels / 3) / 5;
            View headerLayout = inflater.inflate(R.layout.view_featured_channels, null, false);
            this.postsList = (ListView) this.rootView.findViewById(R.id.featured_posts_list);
            this.channelsGrid = (GridLayout) headerLayout.findViewById(R.id.channels_grid);
            // The grid lives in the list header, so it scrolls together with the posts.
            this.postsList.addHeaderView(headerLayout);
            this.postsList.setOnTouchListener(this.touchListener);
            this.spinnerView = this.rootView.findViewById(R.id.featured_channels_spinner);
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
            this.imageLoader = new LegacyImageLoader(getActivity(), avatarSize);
            ImageCache.Config imageCacheConfig = new ImageCache.Config();
            imageCacheConfig.setMemCacheSizePercent(0.15f);
            this.imageLoader.setCacheParams(imageCacheConfig);
            this.imageLoader.loadPlaceholderResource(R.drawable.default_channel_large);
            this.imageLoader.memoryCacheEnabled = false;
            this.channelClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // A tile's position in the grid equals its index in the featured list,
                        // because ChannelsLoadTask inserts it at that index. A view not in the
                        // grid yields -1, and a null channelsSource also fails; any exception from
                        // the lookup or the preview is logged and the tap does nothing.
                        FeaturedChannel featured = DiscoverChannelsFragment.this.channelsSource.get()
                                .get(DiscoverChannelsFragment.this.channelsGrid.indexOfChild(view));
                        if (featured != null) {
                            ChannelUtil.openPreview(DiscoverChannelsFragment.this.context, featured.uri,
                                    com.google.common.base.Optional.of(ApiClient.Requests.ChannelSubscribe.Reason.FeaturedChannel));
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            };
        }
        // A new load task is made on every call, even when the views are reused, so the next
        // enableMonitors starts a fresh monitor.
        this.loadTask = new ChannelsLoadTask(this);
        ChannelPostsView channelPostsView = this.featuredView;
        FragmentActivity activity = getActivity();
        Context context = this.context;
        ListView listView = this.postsList;
        View view = this.spinnerView;
        LegacyImageLoader legacyImageLoader = this.imageLoader;
        GridLayout gridLayout = this.channelsGrid;
        // The shared ChannelPostsView is wired only while its adapter is unset; its container is
        // the same channelsGrid that ChannelsLoadTask fills.
        if (channelPostsView.adapter == null) {
            channelPostsView.context = context;
            channelPostsView.activity = activity;
            channelPostsView.emptyView = view;
            channelPostsView.clickListener = new com.norvanor.ui.views.FeaturedViewHeaderAdapter(channelPostsView);
            channelPostsView.imageCache = new LruCache<>(10);
            channelPostsView.listView = listView;
            channelPostsView.items = channelPostsView.repository.observeRequest(new EntityKey("featuredPost"), FeaturedItem.class);
            channelPostsView.imageLoader = legacyImageLoader;
            channelPostsView.container = gridLayout;
            channelPostsView.adapter = new com.norvanor.ui.views.FeaturedViewAdapter(channelPostsView, channelPostsView.items);
            channelPostsView.listView.setAdapter(channelPostsView.adapter);
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        Logger.logGesture("onResume", DiscoverChannelsFragment.class);
        super.onResume();
        // Monitors start only when the fragment is visible to the user.
        if (isVisibleToUser()) {
            enableMonitors();
        }
        Logger.logGesture("onResume", DiscoverChannelsFragment.class);
    }

    @Override
    public final void enableMonitors() {
        // loadTask is created in onCreateView, so that must have run before this is called.
        this.loadTask.start();
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
    }

    @Override
    public final void disableMonitors() {
        UiUtils.dismissTransientMessages();
        // These steps are null-checked because this can run before onCreateView has created the
        // task, the adapter or the caches.
        if (this.loadTask != null) {
            this.loadTask.stop();
        }
        if (this.featuredView != null) {
            ChannelPostsView channelPostsView = this.featuredView;
            // videoView holds a reference whose target may be gone, so both the reference and its
            // value are checked before playback is stopped.
            if (channelPostsView.videoView != null && channelPostsView.videoView.get() != null) {
                channelPostsView.videoView.get().stop();
            }
            if (channelPostsView.adapter != null) {
                channelPostsView.adapter.reset();
            }
            channelPostsView.observer.stop();
            if (channelPostsView.imageCache != null) {
                channelPostsView.imageCache.evictAll();
            }
        }
        if (this.imageLoader != null) {
            this.imageLoader.flushCache();
        }
    }

    @Override
    public void onPause() {
        disableMonitors();
        super.onPause();
        Logger.logGesture("onPause", DiscoverChannelsFragment.class);
    }

    @Override
    public void onDetach() {
        Logger.logGesture("onDetach", DiscoverChannelsFragment.class);
        super.onDetach();
        if (this.featuredView != null) {
            // Emptying the grid means the next ChannelsLoadTask run finds no child at any index
            // and inflates every tile again.
            this.featuredView.container.removeAllViews();
        }
        if (this.postsList != null) {
            this.postsList.setOnTouchListener(null);
        }
        this.imageLoader.flushCache();
        Logger.logGesture("onDetach", DiscoverChannelsFragment.class);
    }

    /**
     * Fills one tile with a channel's name, avatar and verified badge. The avatar view's tag holds
     * the last URI loaded into it, so rebinding the same channel skips the reload. The image
     * request is sized from the tile's layout params, which must be set first.
     */
    final void bindChannel(View container, Channel model) {
        ((TextView) container.findViewById(R.id.channel_name)).setText(model.name);
        ObservingImageView image = (ObservingImageView) container.findViewById(R.id.channel_avatar);
        String oldUrl = (String) image.getTag();
        if (oldUrl == null || !oldUrl.equals(model.avatarUri)) {
            int width = container.getLayoutParams().width;
            int height = container.getLayoutParams().height;
            this.imageLoader.loadImageSized(model.avatarUri, image, width, height);
            image.setTag(model.avatarUri);
        }
        container.findViewById(R.id.channel_show_verified).setVisibility(model.verified ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls the posts list, header grid included, back to the top; does nothing before
     * onCreateView has set the list.
     */
    @Override
    public final void refreshContent() {
        if (this.postsList != null) {
            this.postsList.smoothScrollToPositionFromTop(0, 0);
        }
    }
}
