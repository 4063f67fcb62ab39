/*
 * Binds a video message inside the shared bubble from MessageViewHolder. The constructor prepares
 * a blur transform and a Glide decoder that reads a bitmap frame from a video file. bindContent
 * loads the message's rich content into a VideoAsset, sizes the thumbnail, loads either a video
 * frame or a blurred thumbnail, sets the duration and state button, and attaches a click listener.
 * messageBodyHidden, set on every bind, moves the date and status icon to the bubble's own overlay
 * when there is no caption, and any exception during binding falls back to an empty square
 * thumbnail.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.bbid.Log2;
import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.media.MediaUtils;
import com.norvanor.messages.view.NewVideoChatBubbleView;
import com.norvanor.messages.viewholders.MessageViewHolder;
import com.norvanor.models.VideoAsset;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.timeformat.DurationFormat;

import java.util.Collections;
import java.util.List;

public final class VideoChatBubbleHolder extends MessageViewHolder {
    final VideoMessageCallbacks actions;
    /**
     * Decodes a frame from a video file descriptor through VideoBitmapDecoder, preferring
     * ARGB_8888; it is given to Glide's videoDecoder when the video file itself is loaded.
     */
    private final com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder bitmapTransform;
    /**
     * Blur applied to the stored thumbnail when the video file is not used as the source.
     */
    private final BlurTransformation mediaHelper;
    private ObservingImageView imageThumbnail;
    /**
     * True when the last bound message had no caption; the date and status overrides below read
     * it.
     */
    private boolean messageBodyHidden;
    private NewVideoChatBubbleView bubbleView;

    public VideoChatBubbleHolder(Activity contextActivity, boolean showAvatar, VideoMessageCallbacks actions) {
        super(contextActivity, showAvatar);
        this.actions = actions;
        this.mediaHelper = new BlurTransformation(contextActivity);
        com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool = Glide.get(contextActivity).getBitmapPool();
        this.bitmapTransform = new com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder(new com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder(), bitmapPool, com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        bubbleView = new NewVideoChatBubbleView(getActivity());
        bubbleView.getMessageStatusView().setVisibility(View.VISIBLE);
        ButterKnife.bind(this, bubbleView);
        imageThumbnail = bubbleView.getImageThumbnail();
        // Clearing on detach is disabled; recycle clears the view and its Glide request instead.
        imageThumbnail.setCleanupOnDetachedFromWindow(false);
        return bubbleView;
    }

    @Override
    public final List<View> getViews() {
        // Only the shared bubble's container is returned.
        return Collections.singletonList(bubble.container);
    }

    @Override
    public final void recycle() {
        imageThumbnail.clear();
        // Cancels the thumbnail's Glide request so a load started for the previous message does
        // not land in the reused view.
        Glide.clear(imageThumbnail);
    }

    @Override
    public final void bindContent(DecoratedMessage dm) {
        try {
            Message message = dm.message;
            RichContent content = Alaskaki.getDataModel().getTextMessageContext(message.textMessageContextId);
            VideoAsset videoAsset = new VideoAsset(content.video);
            TextView messageBody = bubble.messageBody;
            // With no caption the body is hidden and the container's own status is shown, so the
            // date and icon sit on the video; with a caption it is the other way round.
            if (TextUtils.isEmpty(videoAsset.caption)) {
                messageBody.setVisibility(View.GONE);
                this.messageBodyHidden = true;
                this.bubbleView.setContainerStatusVisibility(View.VISIBLE);
            } else {
                MessageViewHelper.setTextSizeScaled(messageBody, dm.scaleFactor.get().floatValue());
                bubble.setText(videoAsset.caption);
                messageBody.setVisibility(View.VISIBLE);
                this.messageBodyHidden = false;
                this.bubbleView.setContainerStatusVisibility(View.GONE);
            }
            Point point;
            Activity activity = getActivity();
            String absoluteVideoPath = MediaStorage.toAbsolutePath(videoAsset.path);
            String absolutePath = MediaStorage.toAbsolutePath(videoAsset.thumbnail);
            // The video file is the image source when the asset is Available or showAvatar is
            // false; in every other case the thumbnail file is blurred and sized from its own
            // dimensions.
            if (videoAsset.status == VideoAsset.VideoAssetStatus.Available || !this.showAvatar) {
                // Frame taken from the video file itself
                Point videoDimensions = MediaUtils.getVideoDimensions(absoluteVideoPath);
                // The bubble size comes from the video's width and height and is applied to the
                // thumbnail view before the load starts.
                point = MessageViewHelper.getBubbleSize(activity, videoDimensions.x, videoDimensions.y);
                setViewSize(this.imageThumbnail, point);
                // No load is started for a destroyed activity, though the size is set either way.
                if (!ImageUtil.isActivityDestroyed(activity)) {
                    Glide.with(activity).load(absoluteVideoPath).asBitmap().videoDecoder(this.bitmapTransform).into(this.imageThumbnail);
                }
            } else {
                // Blurred thumbnail until the video is available
                point = MessageViewHelper.getBubbleSizeForFile(activity, absolutePath);
                setViewSize(this.imageThumbnail, point);
                if (!ImageUtil.isActivityDestroyed(activity)) {
                    Glide.with(activity).load(absolutePath).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{this.mediaHelper}).into(this.imageThumbnail);
                }
            }
            this.bubbleView.setDuration(DurationFormat.formatDuration(videoAsset.duration));
            // withDefault maps the status for the switch; any result other than Available,
            // NotDownloaded or InProgress shows the reload button.
            switch (VideoAsset.VideoAssetStatus.withDefault(videoAsset.status)) {
                case Available:
                    this.bubbleView.showPlayButton();
                    break;
                case NotDownloaded:
                    this.bubbleView.showDownloadButton();
                    // With auto-download on, a NotDownloaded video triggers onSizeChanged, the
                    // same call a tap uses to fetch, on every bind that finds this state.
                    if (Alaskaki.getInstance().getAppComponent().getAutoDownloadPrefs().shouldAutoDownloadVideo()) {
                        this.actions.onSizeChanged(message.id);
                    }
                    break;
                case InProgress:
                    this.bubbleView.showProgress();
                    break;
                default:
                    this.bubbleView.showReloadButton();
                    break;
            }
            // showAvatar picks the listener: true gives the open-or-fetch one and false the
            // state-based one. Both capture this bind's asset and message, so a tap acts on the
            // status as it was at bind time; the byte argument only selects the forwarding
            // constructor.
            View.OnClickListener openOrFetchClickListener = this.showAvatar ? new OpenOrFetchClickListener(videoAsset, message, (byte) 0) : new StateClickListener(videoAsset, message, (byte) 0);
            this.imageThumbnail.setOnClickListener(openOrFetchClickListener);
        } catch (Exception e) {
            Log2.logException(e);
            // Fallback: the thumbnail becomes a square whose side is the chat image holder width,
            // and its drawable is cleared; caption and buttons keep whatever state they reached
            // before the exception.
            int dimensionPixelSize = getActivity().getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_image_holder_width);
            Point point = new Point(dimensionPixelSize, dimensionPixelSize);
            setViewSize(this.imageThumbnail, point);
            this.imageThumbnail.setImageDrawable(null);
        }
    }

    /**
     * This override and the three that follow depend on messageBodyHidden, so they reflect the
     * most recent bindContent call.
     */
    @Override
    public final boolean isDateTimeStatusHidden() {
        return this.messageBodyHidden;
    }

    @Override
    public final boolean shouldUseAlternateIcons() {
        return this.messageBodyHidden || super.shouldUseAlternateIcons();
    }

    @Override
    public final TextView getDateView() {
        return this.messageBodyHidden ? this.bubbleView.getTextMessageDate() : super.getDateView();
    }

    @Override
    public final ImageView getStatusIcon() {
        if (this.messageBodyHidden) {
            return this.bubbleView.getMessageStatusView();
        }
        return super.getStatusIcon();
    }

    /**
     * Routes taps by status: NotDownloaded fetches through onSizeChanged, Available opens the
     * absolute file path, Failed retries the message in its conversation, and any other status
     * does nothing.
     */
    private final class StateClickListener implements View.OnClickListener {
        private final VideoAsset videoAsset;
        private final Message message;

        StateClickListener(VideoAsset videoAsset, Message message, byte ignored) {
            this(videoAsset, message);
        }

        private StateClickListener(VideoAsset videoAsset, Message message) {
            this.videoAsset = videoAsset;
            this.message = message;
        }

        @Override
        public final void onClick(View view) {
            switch (VideoAsset.VideoAssetStatus.withDefault(videoAsset.status)) {
                case NotDownloaded:
                    VideoChatBubbleHolder.this.actions.onSizeChanged(message.id);
                    break;
                case Available:
                    VideoChatBubbleHolder.this.actions.openVideo(MediaStorage.toAbsolutePath(videoAsset.path), VideoChatBubbleHolder.this.showAvatar);
                    break;
                case Failed:
                    VideoChatBubbleHolder.this.actions.retryMessage(message.conversationId, message.id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares the raw status without withDefault. NotDownloaded and Failed both go to
     * onSizeChanged rather than a retry, Available opens the file, and other statuses ignore the
     * tap.
     */
    private final class OpenOrFetchClickListener implements View.OnClickListener {
        private final VideoAsset videoAsset;
        private Message message;

        OpenOrFetchClickListener(VideoAsset videoAsset, Message message, byte ignored) {
            this(videoAsset, message);
        }

        private OpenOrFetchClickListener(VideoAsset videoAsset, Message message) {
            this.videoAsset = videoAsset;
            this.message = message;
        }

        @Override
        public final void onClick(View view) {
            if (videoAsset.status == VideoAsset.VideoAssetStatus.Available) {
                VideoChatBubbleHolder.this.actions.openVideo(MediaStorage.toAbsolutePath(videoAsset.path), VideoChatBubbleHolder.this.showAvatar);
            } else if (videoAsset.status == VideoAsset.VideoAssetStatus.NotDownloaded || videoAsset.status == VideoAsset.VideoAssetStatus.Failed) {
                VideoChatBubbleHolder.this.actions.onSizeChanged(message.id);
            }
        }
    }
}
