/*
 * Shows a video post in a feed as a preview image that turns into an inline player when tapped.
 * bind stores the post JSON and builds the Video to play, showPreview loads and sizes the preview
 * image, and a click on the preview container calls attachVideo, which inflates a player into that
 * container and starts loading. While a player exists, a global layout listener pauses it when it
 * is mostly scrolled off screen or when the adapter's checker reports the feed hidden. release
 * undoes attachVideo and runs on detach. bind must come before showPreview or attachVideo, since
 * both read the fields it sets.
 */
package com.norvanor.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.FullscreenVideoActivity;
import com.norvanor.ui.adapters.UpdatesAdapter;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.image.ImageUtil;
import com.jalsafen.videoplayer.KmkExoVideoView;
import com.jalsafen.videoplayer.KmkVideoEventsListener;
import com.jalsafen.videoplayer.Video;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoPostView extends FrameLayout {
    /**
     * Null until attachVideo inflates a player and null again after release; every callback checks
     * for null before using it.
     */
    public KmkExoVideoView videoView;
    private List<JSONObject> posts;
    public String postUri;
    private JSONObject postJson;
    private Video video;
    private String uploadUrl;
    /**
     * Held weakly so this view does not keep the adapter's checker alive; once the reference is
     * cleared, the feed-visibility check in the layout listener is simply skipped.
     */
    private WeakReference<UpdatesAdapter.VisibilityChecker> adapterCallbackRef;
    private WeakReference<VideoViewAttachListener> viewAttachListenerRef;
    /**
     * Shared cache supplied by bind, mapping each preview image view to the PostImage loaded into
     * it, so a recycled view can reuse or cancel its earlier load.
     */
    private Map<ObservingImageView, PostImage> previewMap;
    private String feedId;
    ObservingImageView previewImage;
    PostImage preview;
    private FrameLayout previewContainer;
    private TextView durationText;

    /**
     * Runs on every layout pass of the player's tree, which includes scrolling. It pauses when the
     * visible part is under 30% of the player's height, for example a 400 px player with 100 px on
     * screen against a 120 px threshold, or when the checker reports the feed not visible.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            if (videoView != null) {
                Rect scrollBounds = new Rect();
                videoView.getGlobalVisibleRect(scrollBounds);
                float heightMeaningfullyVisible = videoView.getHeight() * 0.3f;
                boolean videoNotMeaninglesslyVisible = scrollBounds.height() < heightMeaningfullyVisible;
                boolean isVideoActive = adapterCallbackRef != null
                        && adapterCallbackRef.get() != null
                        && !adapterCallbackRef.get().isFeedVisible();

                if (videoNotMeaninglesslyVisible || isVideoActive) {
                    videoView.pause();
                }

            }
        }
    };

    /**
     * Keeps the screen awake while playback runs or resumes, and lets it sleep again on pause or
     * stop.
     */
    private KmkVideoEventsListener videoEventsListener = new KmkVideoEventsListener() {
        @Override
        public final void onPlay() {
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
                // The fullscreen button is wired here, on play; attachVideo clears it, so
                // fullscreen is unavailable until playback first starts.
                videoView.setFullscreenClickListener(fullscreenClickListener);
            }
        }

        @Override
        public final void onPause() {
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        }

        @Override
        public final void onStop() {
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        }

        @Override
        public final void onResumed() {
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        }
    };

    /**
     * Hands playback to FullscreenVideoActivity, passing the playlist URI, duration, current
     * position, preview dimensions, the Video parcel and the video id as extras. It needs preview
     * to be set, so it does nothing before showPreview has run.
     */
    private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (getContext() != null && videoView != null && preview != null) {
                long playtime = videoView.getCurrentPosition();
                // A negative position from the player is clamped to 0, so the fullscreen activity
                // then starts from the beginning.
                if (playtime < 0) {
                    playtime = 0;
                }

                // The inline player is paused before the fullscreen activity is launched.
                pauseVideo();

                String uri = ChannelUtil.playlistUrl(postJson);
                int duration = ChannelUtil.duration(postJson);
                Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
                intent.putExtra(".uri", uri);
                intent.putExtra(".duration", duration);
                intent.putExtra(".position", playtime);
                intent.putExtra(".width", preview.width);
                intent.putExtra(".height", preview.height);
                intent.putExtra(".video_parcel", video);
                intent.putExtra(".video_id", ChannelUtil.id(postJson));
                getContext().startActivity(intent);
            }
        }
    };

    public VideoPostView(Context context) {
        this(context, null);
    }

    public VideoPostView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view; the three lookups below depend on these ids existing
        // in it.
        LayoutInflater.from(context).inflate(R.layout.video_post_view, this, true);
        previewContainer = (FrameLayout) findViewById(R.id.video_preview_container);
        previewImage = (ObservingImageView) findViewById(R.id.video_preview_image);
        durationText = (TextView) findViewById(R.id.video_duration_text);

        // Tapping the preview swaps in the player through attachVideo.
        previewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                attachVideo();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down any player and hides the view, which stays hidden until showPreview makes it
        // visible again.
        release();
        setVisibility(View.GONE);
        super.onDetachedFromWindow();
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If we're in a view pager, don't let the parent scroll when we're in this one
        ViewParent src = getParent();
        // Walks up the ancestors and stops at the first one whose class is exactly ViewPager, so a
        // subclass of ViewPager does not match. That pager is told not to intercept the rest of
        // the gesture, which keeps horizontal swipes inside this view.
        while (src != null) {
            if (src.getClass() == ViewPager.class) {
                src.requestDisallowInterceptTouchEvent(true);
                break;
            }
            src = src.getParent();
        }
        // Interception itself is left to FrameLayout; this method only changes how the pager
        // behaves.
        return super.onInterceptTouchEvent(ev);
    }

    public final void bind(List<JSONObject> posts, String feedId, String postUri, JSONObject postJson, WeakReference<UpdatesAdapter.VisibilityChecker> adapterCallbackRef, VideoViewAttachListener viewAttachListener, Map<ObservingImageView, PostImage> previewMap) {
        // Same as the full overload, with a null upload URL that is passed on to the image loader.
        bind(posts, feedId, postUri, postJson, null, adapterCallbackRef, viewAttachListener, previewMap);
    }

    public final void bind(List<JSONObject> posts, String feedId, String postUri, JSONObject postJson, String uploadUrl, WeakReference<UpdatesAdapter.VisibilityChecker> adapterCallbackRef, VideoViewAttachListener viewAttachListenerRef, Map<ObservingImageView, PostImage> previewMap) {
        this.posts = posts;
        this.feedId = feedId;
        this.postUri = postUri;
        this.postJson = postJson;
        // The Video is built as an HLS on-demand stream from the post's id, playlist URL and
        // duration, with null as its fourth argument.
        long videoId = ChannelUtil.id(postJson);
        String videoUri = ChannelUtil.playlistUrl(postJson);
        int duration = ChannelUtil.duration(postJson);
        this.video = new Video(Video.Type.VOD_HLS, videoId, videoUri, null, duration);
        this.uploadUrl = uploadUrl;
        this.adapterCallbackRef = adapterCallbackRef;
        // Only a weak reference to the attach listener is kept, so the caller must hold the
        // listener strongly; otherwise onAttach is skipped.
        this.viewAttachListenerRef = new WeakReference<>(viewAttachListenerRef);
        this.previewMap = previewMap;
    }

    public final void showPreview() {
        setVisibility(View.VISIBLE);
        // The duration text is set on every call, because a recycled view may now show a different
        // post.
        String duration = ChannelUtil.formatDuration(ChannelUtil.duration(postJson));
        durationText.setText(duration);

        if (previewMap != null) {
            preview = previewMap.get(previewImage);
        }

        // A cached preview whose postId differs from postUri belongs to another post, so its load
        // is cancelled and it is dropped; a recycled view then never shows the old post's image.
        if (preview != null && !preview.postId.equals(postUri)) {
            preview.cancelLoad();
            preview = null;
        }

        if (preview == null) {
            // Picks a fresh preview image and records it in the shared map for the next call.
            preview = PostImageSelector.pickImage(posts, feedId, postUri);
            if (previewMap != null) {
                previewMap.put(previewImage, preview);
            }
        }

        previewImage.setLimitedLengthAnimation(false);
        preview.loadImage(previewImage, null, preview.width, preview.height, uploadUrl);

        // The listener removes itself on the first layout change, so sizing runs once per
        // showPreview call.
        previewImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewImage.removeOnLayoutChangeListener(this);
                // perform resize correction if calculated size is too tall for device
                int currentWidth = previewImage.getWidth();
                // Height follows the image's aspect ratio at the current width: a 1280x720 image
                // at 1080 px wide gives 720/1280*1080 = 607.5, truncated to 607.
                int correctHeight = (int) (((float) preview.height / (float) preview.width) * (float) currentWidth);
                int maxHeight = ImageUtil.getMaxImageDimension(getContext());
                // When that exceeds the device maximum, height is capped and width is scaled with
                // integer division; with a 500 px cap the same image becomes 1280*500/720 = 888 px
                // wide.
                if (correctHeight > maxHeight) {
                    previewImage.getLayoutParams().height = maxHeight;
                    previewImage.getLayoutParams().width = preview.width * maxHeight / preview.height;
                } else {
                    previewImage.getLayoutParams().height = correctHeight;
                    previewImage.getLayoutParams().width = currentWidth;
                }
            }
        });
    }

    public final void hidePreview() {
        setVisibility(View.GONE);
    }

    public final void release() {
        // removeOnGlobalLayoutListener exists only from API 16, hence the version check; on older
        // versions the listener stays registered but does nothing once videoView is null.
        if (videoView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        pauseVideo();

        // The cast matches attachVideo, which adds the player to previewContainer, a FrameLayout.
        if (videoView != null && videoView.getParent() != null) {
            ((FrameLayout) videoView.getParent()).removeView(videoView);
        }

        // Stops playback and clears both listeners before the reference is dropped.
        if (videoView != null) {
            videoView.stop();
            videoView.setFullscreenClickListener(null);
            videoView.setVideoEventsListener(null);
            videoView = null;
        }

    }

    public final void attachVideo() {
        // Each call inflates a new player without attaching it yet, so the attach listener
        // receives it before it joins the view tree.
        videoView = (KmkExoVideoView) LayoutInflater.from(getContext()).inflate(R.layout.bbm_video_player, previewContainer, false);
        if (viewAttachListenerRef != null && viewAttachListenerRef.get() != null) {
            viewAttachListenerRef.get().onAttach(videoView);
        }
        videoView.setVideoEventsListener(videoEventsListener);
        // Fullscreen stays unwired until onPlay sets it.
        videoView.setFullscreenClickListener(null);

        previewContainer.addView(videoView);
        // Gives the player the preview image's current height, so it fills the space the preview
        // occupied.
        videoView.getLayoutParams().height = previewImage.getHeight();
        // The visibility listener is registered before loading begins and is removed again in
        // release.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Loads the Video built by bind, so bind must have run first.
        videoView.loadVideo(video);
    }

    public String getPostUri() {
        return postUri;
    }

    /**
     * Receives each newly inflated player before it is added to the container and loaded.
     */
    public interface VideoViewAttachListener {
        void onAttach(KmkExoVideoView videoView);
    }

}
