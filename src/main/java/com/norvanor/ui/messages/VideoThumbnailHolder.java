/*
 * Binds one message-list row to a video bubble; fromFile picks the bubble side and where the
 * picture comes from. The constructor builds a Glide video-frame decoder and a blur transformation
 * once per holder, and every bind reuses them. createView must run before bind. Each bind reads
 * the video asset from the message's rich content, sizes the thumbnail, loads either a video frame
 * or a blurred thumbnail, shows the progress bar and duration, and sets a tap listener that passes
 * the action to the callbacks according to the status seen at bind time. recycle clears the texts,
 * the tap listener and any pending Glide load.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.media.MediaUtils;
import com.norvanor.models.VideoAsset;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.timeformat.DurationFormat;

import java.util.Collections;
import java.util.List;

/**
 * A shared video in the old bubble style, as the receiver sees it: a blurred thumbnail until the
 * video is on the device, then a frame of the video. A tap plays an available video and fetches
 * one not yet downloaded or failed. The sender's side is VideoFileHolder.
 */
public class VideoThumbnailHolder implements ItemBinder, BubbleViews {
    /**
     * Used for Glide, resources and the context menu.
     */
    final Context context;
    /**
     * Receives play, retry and fetch requests from taps.
     */
    final VideoMessageCallbacks actions;
    /**
     * True for the sender's side: the picture is always a frame of the local video file, and a
     * failed upload is retried rather than fetched.
     */
    private final boolean fromFile;
    /**
     * Turns a video file into a single ARGB_8888 frame bitmap, taking bitmaps from Glide's pool;
     * used only when a frame is shown.
     */
    private final FileDescriptorBitmapDecoder decoder;
    /**
     * Applied only to thumbnails of videos that are not shown as a frame.
     */
    private final BlurTransformation blur;
    private ChatBubbleHolder bubble;
    private TextView captionText;
    private ImageView thumbnail;
    private TextView statusText;
    private ProgressBar progress;

    /**
     * Receiver side.
     */
    public VideoThumbnailHolder(Context context, VideoMessageCallbacks actions) {
        this(context, actions, false);
    }

    /**
     * Package-private so that VideoFileHolder can pass true.
     */
    VideoThumbnailHolder(Context context, VideoMessageCallbacks actions, boolean fromFile) {
        this.context = context;
        this.actions = actions;
        this.fromFile = fromFile;
        this.decoder = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), Glide.get(context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
        this.blur = new BlurTransformation(context);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // Sender rows use the outgoing bubble and receiver rows the incoming one.
        this.bubble = this.fromFile ? new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent) : new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.chat_bubble_picture);
        this.captionText = (TextView) content.findViewById(R.id.message_body);
        this.thumbnail = (ImageView) content.findViewById(R.id.message_picture);
        this.statusText = (TextView) content.findViewById(R.id.picture_transfer_status);
        this.progress = (ProgressBar) content.findViewById(R.id.message_progress);
        this.bubble.styleText(this.captionText);
        this.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // With a non-Activity context the long press is returned unconsumed.
                if (!(VideoThumbnailHolder.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) VideoThumbnailHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        final Message message = decorated.message;
        this.bubble.bindMessage(decorated);
        MessageViewHelper.setTextSizeScaled(this.captionText, decorated.scaleFactor.get().floatValue());
        RichContent content = Alaskaki.getDataModel().getTextMessageContext(message.textMessageContextId);
        final VideoAsset video;
        try {
            // A VideoAsset that cannot be built from content.video throws here, which sends the
            // row to the empty-square branch.
            video = new VideoAsset(content.video);
        } catch (Exception e) {
            // A video field that cannot be read shows an empty square and no tap action.
            Logger.error(e, "Unreadable video message " + message.id);
            // Without a readable video, the square uses the holder width dimension on both sides.
            int side = this.context.getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_image_holder_width);
            setSize(new Point(side, side));
            this.thumbnail.setImageDrawable(null);
            this.thumbnail.setOnClickListener(null);
            return;
        }
        this.captionText.setText(video.caption);
        this.captionText.setVisibility(TextUtils.isEmpty(video.caption) ? View.GONE : View.VISIBLE);
        final VideoAsset.VideoAssetStatus status = VideoAsset.VideoAssetStatus.withDefault(video.status);
        String videoPath = MediaStorage.toAbsolutePath(video.path);
        // The sender always shows a frame of its local file, whatever the status; the receiver
        // shows one only once the video is Available.
        if (this.fromFile || status == VideoAsset.VideoAssetStatus.Available) {
            Point size = MediaUtils.getVideoDimensions(videoPath);
            setSize(MessageViewHelper.getBubbleSize(this.context, size.x, size.y));
            // The Glide load is skipped when the activity is already destroyed, while the size is
            // still applied.
            if (!ImageUtil.isActivityDestroyed(this.context)) {
                Glide.with(this.context).load(videoPath).asBitmap().videoDecoder(this.decoder).into(this.thumbnail);
            }
        } else {
            String thumbPath = MediaStorage.toAbsolutePath(video.thumbnail);
            // Here the bubble size comes from the thumbnail file instead of from the video.
            setSize(MessageViewHelper.getBubbleSizeForFile(this.context, thumbPath));
            if (!ImageUtil.isActivityDestroyed(this.context)) {
                Glide.with(this.context).load(thumbPath).transform(new BitmapTransformation[]{this.blur}).into(this.thumbnail);
            }
        }
        // The spinner is visible only for InProgress.
        this.progress.setVisibility(status == VideoAsset.VideoAssetStatus.InProgress ? View.VISIBLE : View.GONE);
        this.statusText.setText(DurationFormat.formatDuration(video.duration));
        // The tap uses the status and video captured at this bind. Available plays the video, with
        // showAvatar true only on the receiver side. Failed retries on the sender side. On the
        // receiver side, Failed or NotDownloaded calls onSizeChanged to fetch. InProgress does
        // nothing. A failed sender row retries, and a failed receiver row fetches again.
        this.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (status == VideoAsset.VideoAssetStatus.Available) {
                    VideoThumbnailHolder.this.actions.openVideo(MediaStorage.toAbsolutePath(video.path), !VideoThumbnailHolder.this.fromFile);
                } else if (status == VideoAsset.VideoAssetStatus.Failed && VideoThumbnailHolder.this.fromFile) {
                    VideoThumbnailHolder.this.actions.retryMessage(message.conversationId, message.id);
                } else if (status == VideoAsset.VideoAssetStatus.NotDownloaded || status == VideoAsset.VideoAssetStatus.Failed) {
                    VideoThumbnailHolder.this.actions.onSizeChanged(message.id);
                }
            }
        });
    }

    /**
     * Writes into the thumbnail's existing layout params, then sets them back so that the new size
     * takes effect.
     */
    private void setSize(Point size) {
        ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        this.thumbnail.setLayoutParams(params);
    }

    @Override
    public final void recycle() {
        this.bubble.clear();
        this.captionText.setText(null);
        this.statusText.setText(null);
        this.thumbnail.setOnClickListener(null);
        // Cancels any pending Glide load for the thumbnail, so a late result cannot land in a
        // reused row.
        Glide.clear(this.thumbnail);
    }

    @Override
    public final List<View> getViews() {
        // Only the thumbnail is handed out as the bubble's view.
        return Collections.singletonList((View) this.thumbnail);
    }
}
