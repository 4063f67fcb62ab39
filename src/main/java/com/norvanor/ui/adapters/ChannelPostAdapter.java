/*
 * Feeds a paged list of channel posts into list rows. createView inflates a row and stores its
 * child views in a PostViewHolder set as the row's tag, and bindView fills that holder from one
 * ChannelPostData. One click listener serves the comment and hype buttons: it walks up from the
 * clicked view to the holder's postId, then either opens the post or sends a hype toggle once the
 * post's existence is known. Image loads are tracked per image view in a weak map, so a reused row
 * can cancel a load started for another post. Only the most recently attached video view is kept,
 * and releaseMedia cancels loads, empties the map and stops that video.
 */
package com.norvanor.ui.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.main.customControls.LikeableImageView;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.chat.FlaggedChannelPost;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.log.Logger;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.PageableCursor;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.PagedAdapter;
import com.norvanor.ui.views.VideoPostView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;
import com.jalsafen.videoplayer.KmkExoVideoView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class ChannelPostAdapter extends PagedAdapter {
    /**
     * True when the user neither owns nor subscribes to the channel; in that case comment and hype
     * clicks only show a toast asking to join.
     */
    final boolean isPreview;
    private View.OnClickListener actionClickListener;
    final PageableCursor<ChannelPostData> postSource;
    /**
     * Owners get each unread post id they have bound collected here; bindView only ever adds to
     * this set.
     */
    public final HashSet<String> seenPostUris = new HashSet(32);
    final ChannelBaseActivity context;
    final Channel channelConfig;
    final BbmdsModel repository = Alaskaki.getDataModel();
    /**
     * Flagged-post entries for this channel, keyed by the channel uri and post id joined with
     * ChannelUtil.pipeJoin; bindView uses them to decide whether a subscriber sees the reported
     * badge.
     */
    private final SyncedList<FlaggedChannelPost> hypeStore;
    /**
     * Holds the last video view reported to videoListener; the reference is weak, so the adapter
     * does not keep a detached view alive.
     */
    private WeakReference<KmkExoVideoView> fullscreenVideoView;
    private VideoPostView.VideoViewAttachListener videoListener;
    /**
     * Weak keys let entries for discarded image views drop out, while bindView uses a live entry
     * to tell which post's image a reused view was last loading.
     */
    private final WeakHashMap<ObservingImageView, PostImage> imageBindings;
    private final ImageCache imageLoader;

    public ChannelPostAdapter(PageableCursor<ChannelPostData> list, Channel channelModel, ChannelBaseActivity context) {
        super(list, 30);
        this.postSource = list;
        this.context = context;
        this.imageLoader = ImageCache.create(new ImageCache.Config(), this.context);
        this.imageBindings = new WeakHashMap();
        this.channelConfig = channelModel;
        // Example: an owner who is not subscribed gets false, and a non-owner who is not
        // subscribed gets true.
        this.isPreview = (this.channelConfig.isOwner || this.channelConfig.subscribed) ? false : true;
        this.actionClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only the comment and hype buttons get this listener in createView, so any id
                // other than the comment image is handled as a hype click.
                boolean isComment = view.getId() == R.id.channel_post_comments_image;
                if (isPreview) {
                    Logger.debug("click on comment or hype in post preview", ChannelPostAdapter.class);
                    UiUtils.dismissTransientMessages();
                    Toast toast = new Toast(context);
                    // The throwaway Toast is created only to read its default gravity and offsets;
                    // the y offset is raised by the custom toast bottom margin.
                    UiUtils.showToastAtPosition(context, context.getString(R.string.join_channel_comment_button_toast_string), toast.getGravity(), toast.getXOffset(), toast.getYOffset() + context.getResources().getDimensionPixelOffset(R.dimen.view_custom_toast_root_margin_bottom), 0);
                } else if (isComment) {
                    Logger.debug("click on post comment", ChannelPostAdapter.class);
                    final String postId = findPostId(view);
                    Logger.debug("onCommentButtonClicked", ChannelPostAdapter.class);
                    ChannelUtil.openChannelPost(context, postId, channelConfig.uri, true);
                } else {
                    Logger.debug("click on hype button", ChannelPostAdapter.class);
                    final String postId = findPostId(view);
                    Logger.debug("onHypeButtonClicked", ChannelPostAdapter.class);
                    // While the post's existence is still MAYBE, test returns false and sends
                    // nothing; once it is known, the request asks for the opposite of the current
                    // isHyped flag, so a hyped post gets unhyped, and test reports done.
                    ConditionalMonitor.startWatching(new Condition() {
                        @Override
                        public final boolean test() throws ObservableException {
                            boolean done = false;
                            ChannelPostData data = postSource.getByKey(postId);
                            if (data.exists != TriState.MAYBE) {
                                repository.sendRequest(BbmdsModel.Requests.channelMarkPostAsHyped(channelConfig.uri, !data.isHyped, postId));
                                done = true;
                            }
                            return done;
                        }
                    });
                }
            }

            // Walks up the view hierarchy to the row that carries the post's view holder.
            private String findPostId(View view) {
                // The clicked view must sit inside a row built by createView; the loop stops at
                // the first ancestor tagged with a PostViewHolder.
                while (!(view.getTag() instanceof PostViewHolder) && view.getParent() != null) {
                    view = (View) view.getParent();
                }
                return ((PostViewHolder) view.getTag()).postId;
            }
        };
        this.hypeStore = (SyncedList) Alaskaki.getDataModel().observeFlaggedChannelPost(channelConfig.uri);
        this.videoListener = new VideoPostView.VideoViewAttachListener() {
            @Override
            public final void onAttach(KmkExoVideoView view) {
                // The previous video view is stopped, stripped of its listeners and removed from
                // its FrameLayout parent before the new one is stored, so at most one view is held
                // here.
                if (fullscreenVideoView != null) {
                    KmkExoVideoView videoView = (KmkExoVideoView) fullscreenVideoView.get();
                    if (videoView != null) {
                        videoView.stop();
                        videoView.setFullscreenClickListener(null);
                        videoView.setVideoEventsListener(null);
                        if (videoView.getParent() != null) {
                            ((FrameLayout) videoView.getParent()).removeView(videoView);
                        }
                        fullscreenVideoView.clear();
                    }
                }
                fullscreenVideoView = new WeakReference(view);
            }
        };
    }

    @Override
    public final View createView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used here.
        View rowView = LayoutInflater.from(this.context).inflate(R.layout.list_item_channel_post, parent, false);
        final PostViewHolder holder = new PostViewHolder();
        holder.imageView = (ObservingImageView) rowView.findViewById(R.id.channel_post_image);
        holder.imageView.setLimitedLengthAnimation(false);
        holder.titleView = findLinkifyTextView(rowView, R.id.channel_post_title);
        holder.bodyView = findLinkifyTextView(rowView, R.id.channel_post_body);
        holder.ctaButton = (Button) rowView.findViewById(R.id.channel_post_cta_button);
        holder.timestampView = findTextView(rowView, R.id.channel_post_timestamp);
        holder.readCountView = findTextView(rowView, R.id.channel_post_read_count);
        holder.commentCountView = findTextView(rowView, R.id.channel_post_comments_count);
        holder.commentButton = (ImageButton) rowView.findViewById(R.id.channel_post_comments_image);
        // Comment controls stay hidden for the row's
        // lifetime when the channel disables comments.
        if (!this.channelConfig.commentsEnabled) {
            holder.commentCountView.setVisibility(View.GONE);
            holder.commentButton.setVisibility(View.GONE);
        }
        holder.hypeCountView = findTextView(rowView, R.id.channel_post_hypes_count);
        holder.readButton = (ImageButton) rowView.findViewById(R.id.channel_post_read_image);
        holder.hypeImageView = (LikeableImageView) rowView.findViewById(R.id.channel_post_hypes_image);
        // Read controls are only made visible here; bindView fills the read count only when that
        // view is visible, so the subscription state at row creation decides whether reads are
        // shown.
        if (this.channelConfig.subscribed) {
            holder.readButton.setVisibility(View.VISIBLE);
            holder.readCountView.setVisibility(View.VISIBLE);
        }
        holder.reportedIcon = (ImageView) rowView.findViewById(R.id.channel_post_reported);
        holder.reportedCountView = (TextView) rowView.findViewById(R.id.channel_post_reported_count);
        holder.ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // holder.postUri is read at click time, so the button follows whatever
                // call-to-action url bindView stored last.
                ChannelUtil.openCtaUrl(holder.postUri, context, ChannelPostAdapter.class);
            }
        });
        holder.commentButton.setOnClickListener(this.actionClickListener);
        holder.hypeImageView.setOnClickListener(this.actionClickListener);
        holder.videoPostView = (VideoPostView) rowView.findViewById(R.id.video_post_view);
        // bindView, findPostId and clearVisibleVideoUris all reach the row's views through this
        // tag.
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public final void bindView(View view, Object item) throws ObservableException {
        PostImage postImage;
        ChannelPostData post = (ChannelPostData) item;
        PostViewHolder holder = (PostViewHolder) view.getTag();
        PostImage cached = (PostImage) this.imageBindings.get(holder.imageView);
        // Example: a row last bound to post A is now bound to post B, so A's load is cancelled and
        // B's image is picked anew; rebinding the same post reuses its existing PostImage.
        if (cached != null && !cached.postId.equals(post.id)) {
            cached.cancelLoad();
            postImage = null;
        } else {
            postImage = cached;
        }
        // Posts whose existence is NO or MAYBE leave the row's content as it was.
        if (post.exists == TriState.YES) {
            int desiredWidth;
            if (postImage == null) {
                List<JSONObject> images = post.images;
                if (images != null && images.size() > 0) {
                    postImage = PostImageSelector.pickImage(images, this.channelConfig.uri, post.id);
                    if (postImage != null) {
                        // Recording the binding lets the next bind of this view detect a post
                        // change and lets releaseMedia cancel the load.
                        this.imageBindings.put(holder.imageView, postImage);
                    }
                }
            }
            holder.imageView.setVisibility(View.GONE);
            boolean isVideoPost = ChannelUtil.hasPlayableMedia(post.video);
            // The video view is released and hidden unless this is a video post already bound to
            // the same id, so rebinding the same video post keeps its view untouched.
            if (!(isVideoPost && TextUtils.equals(post.id, holder.videoPostView.getPostUri()))) {
                holder.videoPostView.release();
                holder.videoPostView.setVisibility(View.GONE);
            }
            if (isVideoPost) {
                holder.videoPostView.bind(post.images, this.channelConfig.uri, post.id, post.video, null, this.videoListener, this.imageBindings);
                holder.videoPostView.showPreview();
            } else if (postImage == null || StringUtils.isEmpty(postImage.url)) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                Resources res = this.context.getResources();
                // Example: a 1080 px wide screen with a 16 px side margin gives 1080 - 32 = 1048;
                // an 800x600 image then gets a height of 600 / 800 * 1048 = 786.
                desiredWidth = res.getDisplayMetrics().widthPixels - (res.getDimensionPixelSize(R.dimen.post_item_image_margin_left_right) * 2);
                int desiredHeight = (int) ((((float) postImage.height) / postImage.width) * ((float) desiredWidth));
                int maxDimension = ImageUtil.getMaxImageDimension(this.context);
                // A tall image is capped at the maximum height with its ratio kept: an 800x1600
                // image wants 2096 px, so with a 700 px maximum it gets a height of 700 and a
                // width of 800 * 700 / 1600 = 350.
                if (desiredHeight > maxDimension) {
                    holder.imageView.getLayoutParams().width = (postImage.width * maxDimension) / postImage.height;
                    holder.imageView.getLayoutParams().height = maxDimension;
                } else {
                    holder.imageView.getLayoutParams().width = desiredWidth;
                    holder.imageView.getLayoutParams().height = desiredHeight;
                }
                postImage.load(holder.imageView, this.imageLoader, holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height);
            }
            setTextOrHide(holder.titleView, post.title);
            setTextOrHide(holder.bodyView, ChannelUtil.appendBrowserUrl(post.body, post.video));
            if (ChannelUtil.hasTextAndUrl(post.callToAction)) {
                holder.ctaButton.setVisibility(View.VISIBLE);
                holder.ctaButton.setText(ChannelUtil.ctaText(post.callToAction));
                // postUri holds the call-to-action url that the button listener opens.
                holder.postUri = ChannelUtil.ctaUrl(post.callToAction);
            } else {
                holder.ctaButton.setVisibility(View.GONE);
            }
            // A zero timestamp skips the update, so a reused row keeps the time text from its
            // previous post.
            if (post.timestamp != 0) {
                // The value is divided by 1000 before formatting, so 1500000 becomes 1500.
                holder.timestampView.setText(TimeFormatter.formatTimestamp(this.context, post.timestamp / 1000));
            }
            NumberFormat numberFormatter = NumberFormat.getNumberInstance();
            if (this.channelConfig.commentsEnabled) {
                String commentsValue = post.commentsCount;
                if (StringUtils.isEmpty(commentsValue)) {
                    // An empty count is shown as zero rather than left blank.
                    commentsValue = "0";
                }
                holder.commentCountView.setText(StringUtils.formatNumber(commentsValue, numberFormatter));
            }
            String hypesValue = post.hypesCount;
            holder.hypeCountView.setText(StringUtils.formatNumber(StringUtils.isEmpty(hypesValue) ? "0" : hypesValue, numberFormatter));
            // This is true only when the channel was subscribed at row creation (see createView).
            if (holder.readCountView.getVisibility() == View.VISIBLE) {
                String readsValue = post.readCount;
                if (StringUtils.isEmpty(readsValue)) {
                    readsValue = "0";
                }
                holder.readCountView.setText(StringUtils.formatNumber(readsValue, numberFormatter));
            }
            // Stored so the click listener's findPostId can map a tapped button back to this post.
            holder.postId = post.id;
            holder.hypeImageView.setLiked(post.isHyped);
            // The badge needs a positive flag count and either ownership or, for a subscriber, a
            // flagged entry for this post whose existence is YES; otherwise both badge views are
            // hidden.
            if (post.flagCount > 0 && (this.channelConfig.isOwner || (this.channelConfig.subscribed && this.hypeStore.getByKey(ChannelUtil.pipeJoin(this.channelConfig.uri, post.id)).exists == TriState.YES))) {
                ChannelUtil.showReportedState(this.channelConfig, post.flagCount, holder.reportedIcon, holder.reportedCountView);
            } else {
                holder.reportedIcon.setVisibility(View.GONE);
                holder.reportedCountView.setVisibility(View.GONE);
            }
            // Only owners record posts, each unread id at most once.
            if (this.channelConfig.isOwner && !post.isRead && !this.seenPostUris.contains(post.id)) {
                this.seenPostUris.add(post.id);
            }
        }
    }

    /**
     * Cancels every tracked image load, empties the bindings, dismisses transient messages and
     * stops the current video; the video view stays attached.
     */
    public final void releaseMedia() {
        for (PostImage image : this.imageBindings.values()) {
            image.cancelLoad();
        }
        this.imageBindings.clear();
        UiUtils.dismissTransientMessages();
        stopVideo();
    }

    /**
     * Clears the image cache itself, unlike releaseMedia, which only cancels the tracked loads.
     */
    public final void cancelImageLoads() {
        if (this.imageLoader != null) {
            this.imageLoader.clear();
        }
    }

    /**
     * Stops the video only while the weak reference still holds a view.
     */
    public final void stopVideo() {
        if (this.fullscreenVideoView != null && this.fullscreenVideoView.get() != null) {
            ((KmkExoVideoView) this.fullscreenVideoView.get()).stop();
        }
    }

    /**
     * Empty text hides the view and clears it; different text shows it and sets it as spannable;
     * equal text leaves the view as it is, including its visibility.
     */
    private static void setTextOrHide(TextView view, String text) {
        if (StringUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            view.setText("");
        } else if (!view.getText().equals(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    private static TextView findTextView(View parent, int resId) {
        return (TextView) parent.findViewById(resId);
    }

    private static LinkifyTextView findLinkifyTextView(View parent, int resId) {
        return (LinkifyTextView) parent.findViewById(resId);
    }

    /**
     * For each visible row holding a video post, nulls the view's postUri, so the next bindView
     * sees an id mismatch and releases and rebinds that video view.
     */
    public static void clearVisibleVideoUris(ListView listView) {
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int index = 0;
            // Children are numbered from the first visible position: with positions 5 to 8
            // visible, position 5 maps to child 0 and position 8 to child 3.
            for (int i = first; i <= last; i++) {
                Object item = listView.getItemAtPosition(i);
                if ((item instanceof ChannelPostData) && ChannelUtil.hasPlayableMedia(((ChannelPostData) item).video)) {
                    View childAt = listView.getChildAt(index);
                    if (childAt != null) {
                        Object tag = childAt.getTag();
                        if (tag instanceof PostViewHolder) {
                            PostViewHolder postViewHolder = (PostViewHolder) tag;
                            if (postViewHolder.videoPostView != null) {
                                postViewHolder.videoPostView.postUri = null;
                                Logger.info("Cleared video post view uri for postId=" + postViewHolder.postId);
                            }
                        }
                    }
                }
                // index advances for every position, video or not, so it stays aligned with the
                // child views.
                index++;
            }
        }
    }

    /**
     * Child views of one row plus postId, which the click listener reads back, and postUri, the
     * call-to-action url read by the button listener.
     */
    public static final class PostViewHolder {
        public String postId;
        LinkifyTextView bodyView;
        TextView readCountView;
        TextView hypeCountView;
        TextView commentCountView;
        LinkifyTextView titleView;
        TextView timestampView;
        ObservingImageView imageView;
        ImageButton readButton;
        LikeableImageView hypeImageView;
        ImageButton commentButton;
        ImageView reportedIcon;
        TextView reportedCountView;
        Button ctaButton;
        String postUri;
        public VideoPostView videoPostView;
    }
}
