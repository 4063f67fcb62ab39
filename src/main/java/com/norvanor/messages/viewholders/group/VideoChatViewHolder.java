/*
 * Shows a group video message as a thumbnail bubble with its duration, an optional caption and a
 * button that matches the transfer state. bindContent re-reads the message from the UI models and
 * parses its video JSON into a MediaTransfer. It then sizes the image view from the video or its
 * thumbnail, loads either a decoded frame of the video or the thumbnail through roundedTransform
 * with Glide, and installs a click listener chosen by showAvatar. Taps and automatic downloads all
 * go out through the StringActionListener given to the constructor. hasNoCaption, set on each
 * successful bind, decides where the date view comes from and whether the shared date and status
 * row is hidden.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.bbid.Log2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupMessage;
import com.norvanor.group.MediaTransfer;
import com.norvanor.group.MediaTransfer.TransferState;
import com.norvanor.media.MediaUtils;
import com.norvanor.messages.view.NewVideoChatBubbleView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.ui.messages.StringActionListener;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.timeformat.DurationFormat;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public final class VideoChatViewHolder extends BaseGroupMessageHolder {
    /**
     * onLinkClicked gets either an absolute video path with the sender uri, or a conversation id
     * with a message key. onLinkLongPressed gets the conversation id and message key.
     */
    final StringActionListener actionHandler;
    private final com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder imageDecoder;
    private ObservingImageView imageView;
    private boolean hasNoCaption;
    private final BlurTransformation roundedTransform;
    private NewVideoChatBubbleView videoBubble;

    @Override
    public final View createContentView() {
        this.videoBubble = new NewVideoChatBubbleView(getActivity());
        ButterKnife.bind(this, this.videoBubble);
        this.imageView = this.videoBubble.getImageThumbnail();
        // The thumbnail is not cleaned up when the view is detached; recycle clears it explicitly
        // instead.
        this.imageView.setCleanupOnDetachedFromWindow(false);
        return this.videoBubble;
    }

    @Override
    public final void bindContent(DecoratedGroupChat chat) {
        // The current copy of the message is fetched by id, so the transfer state comes from the
        // UI models, not from the decorated item.
        GroupMessage updatedMessage = Alaskaki.getUiModels().getGroupMessage(((DecoratedGroupChat) chat).groupChat.getId());
        try {
            // Building the MediaTransfer throws JSONException when the video JSON cannot be
            // parsed, and the catch block below then shows an empty square.
            MediaTransfer video = new MediaTransfer(updatedMessage.video);
            TextView messageBody = this.bubble.messageBody;
            // Without a caption, the body is hidden and the status row inside the video container
            // is shown. The flag set here drives hidesDateTimeStatus and getDateView.
            if (TextUtils.isEmpty(video.caption)) {
                messageBody.setVisibility(View.GONE);
                this.hasNoCaption = true;
                this.videoBubble.setContainerStatusVisibility(View.VISIBLE);
            } else {
                MessageViewHelper.setTextSizeScaled(messageBody, chat.scaleFactor.get().floatValue());
                this.bubble.setText(video.caption);
                messageBody.setVisibility(View.VISIBLE);
                this.hasNoCaption = false;
                this.videoBubble.setContainerStatusVisibility(View.GONE);
            }
            Activity activity = getActivity();
            String absolutePath = MediaStorage.toAbsolutePath(video.path);
            String thumbPath = MediaStorage.toAbsolutePath(video.thumbnailPath);
            Point dimensions;
            // When the transfer succeeded or no avatar is shown, the size comes from the video
            // file's own dimensions and a frame is decoded from it. Otherwise the size comes from
            // the thumbnail file, which is loaded through roundedTransform.
            if (video.transferState == TransferState.Success || !this.showAvatar) {
                dimensions = MediaUtils.getVideoDimensions(absolutePath);
                Point bubbleSize = MessageViewHelper.getBubbleSize(activity, dimensions.x, dimensions.y);
                setViewSize(this.imageView, bubbleSize);
                // Glide cannot start a load for a destroyed activity, so the load is skipped in
                // that case and the view keeps only its new size.
                if (!ImageUtil.isActivityDestroyed(activity)) {
                    Glide.with(activity).load(absolutePath).asBitmap().videoDecoder(this.imageDecoder).into(this.imageView);
                }
            } else {
                dimensions = MessageViewHelper.getBubbleSizeForFile(activity, thumbPath);
                setViewSize(this.imageView, dimensions);
                if (!ImageUtil.isActivityDestroyed(activity)) {
                    Glide.with(activity).load(thumbPath).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{this.roundedTransform}).into(this.imageView);
                }
            }
            this.videoBubble.setDuration(DurationFormat.formatDuration(video.duration));
            TransferState transferState = video.transferState;
            // Success shows play, NotDownloaded shows download, InProgress shows progress, and
            // every other state, such as Failed, shows reload.
            switch (transferState) {
                case Success:
                    this.videoBubble.showPlayButton();
                    break;
                default:
                    this.videoBubble.showReloadButton();
                    break;
                case NotDownloaded:
                    this.videoBubble.showDownloadButton();
                    // Starts the download right away when auto download allows it. This
                    // runs again on every bind while the state stays NotDownloaded.
                    if (Alaskaki.getInstance().getAppComponent().getAutoDownloadPrefs().shouldAutoDownloadVideo()) {
                        this.actionHandler.onLinkClicked(updatedMessage.conversationId, updatedMessage.messageKey);
                        break;
                    }
                    break;
                case InProgress:
                    this.videoBubble.showProgress();
                    break;
            }
            View.OnClickListener clickListener;
            String messageKey = updatedMessage.getId();
            // With an avatar, a failed transfer is requested again like a fresh download. Without
            // one, RetryClickListener sends a failed transfer to onLinkLongPressed. Both listeners
            // keep the MediaTransfer from this bind and switch on that state.
            if (this.showAvatar) {
                clickListener = new ViewClickListener(messageKey, video);
            } else {
                clickListener = new RetryClickListener(messageKey, video);
            }
            this.imageView.setOnClickListener(clickListener);
        } catch (JSONException e) {
            // On a parse failure the view becomes a square of the image holder width with no
            // image. The click listener and the caption flag keep their values from the previous
            // bind.
            Log2.logException(e);
            int width = getActivity().getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_image_holder_width);
            setViewSize(this.imageView, new Point(width, width));
            this.imageView.setImageDrawable(null);
        }
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        // The value comes from the last successful bind, so it matches the caption state of the
        // message currently shown.
        return this.hasNoCaption;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final TextView getDateView() {
        return this.hasNoCaption ? this.videoBubble.getTextMessageDate() : super.getDateView();
    }

    @Override
    public final void recycle() {
        // Both the view's own image and any Glide request on it are cleared, because cleanup on
        // detach was turned off in createContentView.
        this.imageView.clear();
        Glide.clear(this.imageView);
    }

    public VideoChatViewHolder(Activity activity, boolean isSent, ImageFetcher imageLoader, StringActionListener actionListener) {
        super(activity, isSent, imageLoader);
        this.actionHandler = actionListener;
        this.roundedTransform = new BlurTransformation(activity);
        this.imageDecoder = new com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), Glide.get(activity).getBitmapPool(), com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    public interface SizeCallback {
        void onSizeAvailable(Point size);
    }

    // a failed transfer is retried rather than downloaded again
    private final class RetryClickListener implements View.OnClickListener {
        private final String messageKey;
        private final MediaTransfer video;

        RetryClickListener(String messageKey, MediaTransfer video) {
            this.messageKey = messageKey;
            this.video = video;
        }

        @Override
        public final void onClick(View view) {
            // The message is re-read when the tap happens, but the branch is chosen from the
            // transfer state captured at bind time.
            GroupMessage message = Alaskaki.getUiModels().getGroupMessage(this.messageKey);
            // Success passes the absolute path and the sender uri to onLinkClicked. NotDownloaded
            // passes the conversation id and message key to onLinkClicked, Failed passes the same
            // pair to onLinkLongPressed, and other states do nothing.
            switch (this.video.transferState) {
                case Success:
                    VideoChatViewHolder.this.actionHandler.onLinkClicked(MediaStorage.toAbsolutePath(this.video.path), message.senderUri);
                    break;
                case NotDownloaded:
                    VideoChatViewHolder.this.actionHandler.onLinkClicked(message.conversationId, message.messageKey);
                    break;
                case Failed:
                    VideoChatViewHolder.this.actionHandler.onLinkLongPressed(message.conversationId, message.messageKey);
                    break;
                default:
                    break;
            }
        }
    }

    private final class ViewClickListener implements View.OnClickListener {
        private final String messageKey;
        private final MediaTransfer video;

        ViewClickListener(String messageKey, MediaTransfer video) {
            this.messageKey = messageKey;
            this.video = video;
        }

        @Override
        public final void onClick(View view) {
            GroupMessage message = Alaskaki.getUiModels().getGroupMessage(this.messageKey);
            // Same as RetryClickListener except that Failed joins NotDownloaded, so both send the
            // conversation id and message key to onLinkClicked.
            switch (this.video.transferState) {
                case Success:
                    VideoChatViewHolder.this.actionHandler.onLinkClicked(MediaStorage.toAbsolutePath(this.video.path), message.senderUri);
                    break;
                case NotDownloaded:
                case Failed:
                    VideoChatViewHolder.this.actionHandler.onLinkClicked(message.conversationId, message.messageKey);
                    break;
                default:
                    break;
            }
        }
    }
}
