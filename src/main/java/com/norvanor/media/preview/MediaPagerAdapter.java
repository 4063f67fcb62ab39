/*
 * Builds the full-size preview pages for a MediaItem list: a VideoCompressorView with a trim bar
 * and player for a video, a Glide-loaded photo page for an image. setPrimaryItem tracks the
 * visible video page and its frame bar, and canSwipe uses that bar to stop trim drags from turning
 * pages. The activity callbacks stop, release or reposition that video as the activity moves
 * through its lifecycle. Each page carries its MediaItem as a tag so getItemPosition can follow
 * list changes, and photo pages carry their Glide helper so destroyItem can clear the load.
 * listener must be set before a video page is built, since instantiateItem reads it.
 */
package com.norvanor.media.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvanor.R;
import com.norvanor.chat2.ChatType;
import com.norvanor.thirdparty.android.widget.BbmVideoView;
import com.norvanor.ui.BbmViewPager;
import com.norvanor.ui.base.ActivityLifecycleAdapter;
import com.norvanor.ui.widget.VideoCompressorView;
import com.norvanor.ui.widget.PlayToggleListener;
import com.norvanor.ui.widget.PreparedListener;
import com.norvanor.ui.widget.TrimRequiredRunnable;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class MediaPagerAdapter extends PagerAdapter implements BbmViewPager.SwipableChecker {
    /**
     * Supplies the delete-original flag and the chat type given to each video page.
     */
    MediaPreviewActivity.MediaPreviewParams listener;
    /**
     * Frame bar of the current video page, the touch region that canSwipe checks. It is null when
     * no video page is primary.
     */
    View currentView;
    VideoCompressorView currentVideoView;
    List<MediaListAdapter.MediaItem> items = new ArrayList<>();
    private int touchOffset = 0;
    /**
     * Reused by canSwipe on each touch instead of allocating a rectangle per event.
     */
    Rect hitRect = new Rect();
    ActivityLifecycleAdapter activityCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public final void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Resuming stops the current preview and forgets both tracked views, so the next
            // setPrimaryItem call has to pick the page up again.
            MediaPagerAdapter.this.releaseCurrentVideo();
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            // On start, a playing preview has its player stopped and released and audio focus
            // abandoned. The play button is then shown again.
            if (MediaPagerAdapter.this.currentVideoView != null) {
                VideoCompressorView videoCompressorView = MediaPagerAdapter.this.currentVideoView;
                if (videoCompressorView.videoPreview != null && videoCompressorView.videoPreview.isPlaying()) {
                    videoCompressorView.videoPreview.stopPlayback();
                    videoCompressorView.playVideoButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final void onActivityCreated(Activity activity) {
            super.onActivityCreated(activity);
            if (MediaPagerAdapter.this.currentVideoView != null) {
                VideoCompressorView videoCompressorView = MediaPagerAdapter.this.currentVideoView;
                // Only a preview whose setup finished in instantiateItem is repositioned.
                if (videoCompressorView.previewStarted) {
                    int newProgressMillis;
                    // Seeks to the larger of the picker value and maxDurationMs; a picker at 500
                    // with maxDurationMs 1000 seeks to 1000.
                    if (videoCompressorView.frameRangeBar.getPickerValue() < videoCompressorView.maxDurationMs) {
                        newProgressMillis = videoCompressorView.maxDurationMs;
                    } else {
                        newProgressMillis = videoCompressorView.frameRangeBar.getPickerValue();
                    }
                    videoCompressorView.videoPreview.seekTo(newProgressMillis);
                }
            }
        }
    };

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        MediaListAdapter.MediaItem item = this.items.get(position);
        View layoutView;
        if (this.touchOffset == 0) {
            // Read from resources only while it is 0, which marks it as not loaded yet.
            this.touchOffset = container.getResources().getDimensionPixelSize(R.dimen.touch_offset);
        }
        if (item.isVideo) {
            layoutView = LayoutInflater.from(container.getContext()).inflate(R.layout.video_preview_pager_item, container, false);
            VideoCompressorView vcView = (VideoCompressorView) layoutView;
            String itemPath = item.path;
            // The listener's deleteOriginal flag decides whether the page treats the file as
            // temporary.
            boolean isTempFile = this.listener.deleteOriginal;
            ChatType chatType = this.listener.conversationType;
            MediaListAdapter.MediaEditInfo editInfo = item.editInfo;
            vcView.isTempFile = isTempFile;
            // The retriever is created only once per view.
            if (vcView.retriever == null) {
                vcView.retriever = new MediaMetadataRetriever();
            }
            // The setup below runs only when loadVideo accepts the file; otherwise the page is
            // added without trim or player setup.
            if (vcView.loadVideo(itemPath, chatType)) {
                vcView.trimRange = editInfo;
                vcView.filePath = itemPath;
                vcView.assetSettings = editInfo.asset;
                // Resolved through orUndefined before the switch. Types not listed below go to the
                // default branch, which deletes the temp file and leaves the page without a
                // player.
                ChatType resolvedType = ChatType.orUndefined(chatType);
                switch (resolvedType) {
                    case ONE_TO_ONE:
                    case GROUP_CHAT:
                    case MULTI_PERSON_CHAT:
                        vcView.frameRangeBar.setPicker(vcView.trimRange.frameRange[0]);
                        vcView.videoPreview.setOnClickListener(new PlayToggleListener(vcView));
                        vcView.videoPreview.setOnPreparedListener(new PreparedListener(vcView));
                        vcView.videoPreview.setVideoPath(vcView.filePath);
                        long durationMillis = vcView.assetSettings.getDurationMs();
                        // A missing or zero duration is clamped to 1 ms, so the bar always gets a
                        // positive length.
                        if (durationMillis <= 0) {
                            durationMillis = 1;
                        }
                        vcView.frameRangeBar.setMaxLength((int) durationMillis);
                        vcView.frameRangeBar.setStartThumbValue(vcView.trimRange.frameRange[0]);
                        vcView.frameRangeBar.setEndThumbValue(vcView.trimRange.frameRange[1]);
                        vcView.videoPreview.seekTo(vcView.maxDurationMs);
                        // A task still extracting frames for this view is cancelled before a new
                        // one starts.
                        if (vcView.frameTask != null) {
                            vcView.frameTask.cancel(true);
                        }
                        vcView.frameTask = vcView.new FrameExtractTask();
                        vcView.frameTask.execute(new Void[0]);
                        vcView.updateTrimRange();
                        int estimatedSize = vcView.assetSettings.getEstimatedSize();
                        // Compares the estimated size with durationSeconds. When the estimate is
                        // smaller, a TrimRequiredRunnable runs on the preview 200 ms later.
                        if (estimatedSize < vcView.assetSettings.durationSeconds) {
                            vcView.videoPreview.postDelayed(new TrimRequiredRunnable(vcView, estimatedSize), 200L);
                        }
                        // Marks the preview as set up, so onActivityCreated may seek it.
                        vcView.previewStarted = true;
                        break;
                    default:
                        vcView.deleteTempFile();
                        break;
                }
            }
        } else {
            layoutView = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_preview_pager_item, container, false);
            MediaPreviewActivity.GlideWithProgressHelper helper = new MediaPreviewActivity.GlideWithProgressHelper();
            ButterKnife.bind(helper, layoutView);
            Context context = layoutView.getContext();
            String path = item.path;
            helper.currentUrl = path;
            helper.photoPreview.setVisibility(View.VISIBLE);
            helper.photoProgress.setVisibility(View.VISIBLE);
            helper.photoPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.clear(helper.photoPreview);
            helper.photoTarget = new PreviewPhotoTarget(helper, helper.photoPreview);
            // Skipped when the activity is destroyed or the path is empty, which leaves the
            // progress view visible. Disk caching is off, so each page load decodes the file
            // again.
            if (!ImageUtil.isActivityDestroyed(context) && !TextUtils.isEmpty(path)) {
                Glide.with(context).load(new File(path)).listener(new MediaPreviewActivity.GlideWithProgressHelper.ProgressHideListener(helper, path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(helper.photoTarget);
            }
            // Stored under the photo_progress id so destroyItem can find the helper and clear its
            // load.
            layoutView.setTag(R.id.photo_progress, helper);
        }
        // getItemPosition reads this tag to map a page back to its item.
        layoutView.setTag(R.id.view_list_item, item);
        container.addView(layoutView);
        return layoutView;
    }

    @Override
    public final int getItemPosition(Object object) {
        if (object instanceof View) {
            Object tag = ((View) object).getTag(R.id.view_list_item);
            if (tag != null) {
                // indexOf compares with equals, which MediaItem does not override, so only the
                // same instance matches.
                int indexOf = this.items.indexOf(tag);
                if (indexOf >= 0) {
                    return indexOf;
                }
            }
        }
        // POSITION_NONE makes the pager destroy pages whose item is gone. Others
        // report their current index, so pages follow reordered items.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // A video page stops its preview before removal; a photo page has its Glide load cleared
        // afterward.
        if (view instanceof VideoCompressorView) {
            ((VideoCompressorView) view).stopPreview();
        }
        container.removeView(view);
        Object tag = view.getTag(R.id.photo_progress);
        if (tag instanceof MediaPreviewActivity.GlideWithProgressHelper) {
            MediaPreviewActivity.GlideWithProgressHelper glideWithProgressHelper = (MediaPreviewActivity.GlideWithProgressHelper) tag;
            if (glideWithProgressHelper.photoPreview != null) {
                Glide.clear(glideWithProgressHelper.photoPreview);
            }
        }
    }

    public final void releaseCurrentVideo() {
        if (this.currentVideoView != null) {
            this.currentVideoView.stopPreview();
            this.currentVideoView = null;
        }
        this.currentView = null;
    }

    // Swiping is blocked while the touch lands on the frame bar (plus a vertical margin)
    @Override
    public final boolean canSwipe(MotionEvent event) {
        if (this.currentView != null) {
            this.currentView.getGlobalVisibleRect(this.hitRect);
            // Widens the frame bar's on-screen rectangle vertically by touchOffset. A top of 100
            // and a bottom of 200 with an offset of 20 block touches with y from 80 up to 219.
            this.hitRect.top -= this.touchOffset;
            this.hitRect.bottom += this.touchOffset;
            if (this.hitRect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object item) {
        super.setPrimaryItem(container, position, item);
        View pagerItemView = (View) item;
        // Acts only when the primary page changes. The previous video is paused, not released.
        if (this.currentVideoView != pagerItemView) {
            if (this.currentVideoView != null) {
                pauseCurrentVideo();
                this.currentVideoView = null;
                this.currentView = null;
            }
            if ((pagerItemView instanceof VideoCompressorView)) {
                MediaListAdapter.MediaItem mediaItem = this.items.get(position);
                // A video page is tracked only when its item is a video, and its frame bar is
                // looked up inside it.
                if (mediaItem.isVideo) {
                    this.currentVideoView = (VideoCompressorView) pagerItemView;
                    this.currentView = this.currentVideoView.findViewById(R.id.frame_bar);
                }
            }
        }
    }

    /**
     * Does nothing when no video page is current.
     */
    public final void pauseCurrentVideo() {
        if (this.currentVideoView != null) {
            this.currentVideoView.pausePreview();
        }
    }
}
