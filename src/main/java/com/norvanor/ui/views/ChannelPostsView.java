/*
 * Holds the shared state for a featured-posts list: the repository, adapter, list and empty views,
 * image loader and per-post image cache, and the one click listener. The observer's evaluate
 * decides whether the empty view or the list content is shown. fullscreenListener makes sure that
 * at most one video view stays attached at a time. The static helpers and the ChannelPostHolder
 * type are used by the row adapter, which fills its rows from this shared state.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.customControls.LikeableImageView;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.FeaturedItem;
import com.norvanor.chat.PostAccessState;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.PostImage;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.jalsafen.videoplayer.KmkExoVideoView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelPostsView
{

    public ObservableList<FeaturedItem> items;

    public final BbmdsModel repository;
    public Activity activity;
    public ObservableValueAdapter<FeaturedItem, String> adapter;
    public GridLayout container;
    public ListView listView;
    public View emptyView;
    public Context context;
    public ImageFetcher imageLoader;
    public LruCache<String, PostImage> imageCache;
    public View.OnClickListener clickListener;

    /**
     * Weak reference to the video view attached most recently, replaced on each onAttach call.
     */
    public WeakReference<KmkExoVideoView> videoView;

    public final ObservableMonitor observer;
    /**
     * Before it remembers the new video view, the previous one is stopped, its fullscreen and
     * event listeners are cleared, and it is removed from its parent. So only one attached video
     * plays at a time.
     */
    final VideoPostView.VideoViewAttachListener fullscreenListener = new VideoPostView.VideoViewAttachListener()
    {
        @Override
        public void onAttach(KmkExoVideoView videoView)
        {
            if (ChannelPostsView.this.videoView != null)
            {
                KmkExoVideoView oldVideoView = ChannelPostsView.this.videoView.get();
                if(oldVideoView != null)
                {
                    oldVideoView.stop();
                    oldVideoView.setFullscreenClickListener(null);
                    oldVideoView.setVideoEventsListener(null);
                    // The parent is cast to FrameLayout, so the video view is expected to sit
                    // inside a FrameLayout.
                    if (oldVideoView.getParent() != null)
                    {
                        ((FrameLayout)oldVideoView.getParent()).removeView(oldVideoView);
                    }
                    ChannelPostsView.this.videoView.clear();
                }
            }

            ChannelPostsView.this.videoView = new WeakReference<KmkExoVideoView>(videoView);
        }
    };

    {
        Alaskaki.getAppModel();
        this.repository = Alaskaki.getDataModel();
        // The empty view is shown in every case except one: items is not loaded, the list is not
        // empty, and both the post and the channel of the first item are past MAYBE. In that case
        // the empty view is hidden and the adapter is refreshed. Only the first item is checked.
        // The visibility is only changed from GONE to VISIBLE, so an INVISIBLE empty view is left
        // as it is.
        this.observer = new ObservableMonitor((byte) 0)
        {
            @Override
            public void evaluate() throws ObservableException
            {
                if (ChannelPostsView.this.items.isLoaded())
                {
                    if (ChannelPostsView.this.emptyView.getVisibility() == View.GONE)
                    {
                        ChannelPostsView.this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    List<FeaturedItem> items = ChannelPostsView.this.items.getItems();
                    if (items.size() > 0)
                    {
                        FeaturedItem featuredItem = items.get(0);
                        Channel channel = ChannelPostsView.this.repository.getChannel(featuredItem.channelUri);
                        PostAccessState post = ChannelPostsView.this.repository.getPost(featuredItem.getPostId());

                        // A MAYBE state here means the data is still unresolved, so the empty view
                        // stays up and the adapter is not notified.
                        if (post.accessState == TriState.MAYBE || channel.exists == TriState.MAYBE)
                        {
                            if (ChannelPostsView.this.emptyView.getVisibility() == View.GONE)
                            {
                                ChannelPostsView.this.emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (ChannelPostsView.this.emptyView.getVisibility() != View.GONE)
                            {
                                ChannelPostsView.this.emptyView.setVisibility(View.GONE);
                            }
                            ChannelPostsView.this.adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        if (ChannelPostsView.this.emptyView.getVisibility() == View.GONE)
                        {
                            ChannelPostsView.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }

    /**
     * Null or empty text hides the view. Other text is set as spannable and makes the view
     * visible, but only when getText() does not equal it; when it is equal, neither the text nor
     * the visibility is touched.
     */
    static void setTextOrHide(TextView textView, String newText)
    {
        if (StringUtils.isEmpty(newText))
        {
            textView.setVisibility(View.GONE);
        }
        else if (!textView.getText().equals(newText))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(newText, TextView.BufferType.SPANNABLE);
        }
    }

    static TextView findTextView(View view, int viewId) {
        return (TextView) view.findViewById(viewId);
    }

    /**
     * Per-row cache of child views, so rows are not searched again on each bind.
     * FeaturedViewAdapter.createView fills it and stores it as the tag under R.id.view_holder.
     */
    static final class ChannelPostHolder {
        ImageButton commentsImage;
        LikeableImageView hypesImage;
        ObservingImageView avatar;
        TextView channelName;
        TextView description;
        ImageView verifiedBadge;
        ImageView joinButton;
        ObservingImageView image;
        VideoPostView videoPostView;
        TextView title;
        TextView body;
        Button ctaButton;
        TextView timestamp;

        TextView commentsCount, hypesCount;
    }
}
