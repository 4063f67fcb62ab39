/*
 * Video bubble variant that always uses the incoming bubble style and shows a blurred thumbnail
 * until the video has downloaded. showMediaDetails routes a thumbnail click to the statusLoader
 * listener by transfer state. showMediaInfo chooses between a frame of the downloaded video and
 * the blurred thumbnail file, and showUnknownState shows the reload control. One
 * BlurTransformation, made in the constructor, serves every thumbnail load, and recycle cancels
 * the Glide load after the base cleanup.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvanor.Alaskaki;
import com.norvanor.group.MediaTransfer;
import com.norvanor.group.GroupMessage;
import com.norvanor.media.MediaUtils;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

public final class ThumbnailGroupVideoHolder extends GroupVideoHolder {
    /**
     * Built once from the activity and reused for every blurred thumbnail load in this holder.
     */
    private BlurTransformation transform;

    public ThumbnailGroupVideoHolder(Activity activity, ImageFetcher imageLoader, StringActionListener listener) {
        super(activity, imageLoader, listener);
        this.transform = new BlurTransformation(activity);
    }

    @Override
    public final ChatBubbleHolder createBubble(LayoutInflater inflater, ViewGroup parent) {
        return new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
    }

    @Override
    protected final void showMediaDetails(final MediaTransfer transfer, final String messageId) {
        this.videoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The message is looked up by id at click time, so the conversation id, key and
                // incoming flag reflect the current message.
                GroupMessage msg = Alaskaki.getUiModels().getGroupMessage(messageId);
                switch (transfer.transferState) {
                    // Pending and failed downloads both report onLinkClicked with the conversation
                    // id and message key, so a click after a failure starts the same way as a
                    // first click.
                    case NotDownloaded:
                        ThumbnailGroupVideoHolder.this.statusLoader.onLinkClicked(msg.conversationId, msg.messageKey);
                        return;
                    // After a download, the absolute video path and the message's incoming flag go
                    // to onFlagChanged.
                    case Success:
                        ThumbnailGroupVideoHolder.this.statusLoader.onFlagChanged(MediaStorage.toAbsolutePath(transfer.path), msg.incoming);
                        return;
                    case Failed:
                        ThumbnailGroupVideoHolder.this.statusLoader.onLinkClicked(msg.conversationId, msg.messageKey);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    protected final void showUnknownState() {
        showReload();
    }

    @Override
    protected final void showMediaInfo(MediaTransfer transfer) {
        String videoPath = MediaStorage.toAbsolutePath(transfer.path);
        String thumbPath = MediaStorage.toAbsolutePath(transfer.thumbnailPath);
        // Only a finished transfer is measured as a video. Any other state falls through to the
        // thumbnail path: a NotDownloaded transfer, for example, is sized from the thumbnail file
        // and loaded through the blur transform.
        if (transfer.transferState == MediaTransfer.TransferState.Success) {
            Point size = MediaUtils.getVideoDimensions(videoPath);
            applySize(this.videoThumbnail, MessageViewHelper.getBubbleSize(this.activity, size.x, size.y));
            // Nothing is loaded into a destroyed activity, and both branches return either way.
            if (!ImageUtil.isActivityDestroyed(this.activity)) {
                Glide.with(this.activity).load(videoPath).asBitmap().videoDecoder(this.decoder).into(this.videoThumbnail);
                return;
            }
            return;
        }
        // Here the size comes from the thumbnail file, because video dimensions are read only once
        // the transfer has succeeded.
        applySize(this.videoThumbnail, MessageViewHelper.getBubbleSizeForFile(this.activity, thumbPath));
        if (!ImageUtil.isActivityDestroyed(this.activity)) {
            Glide.with(this.activity).load(thumbPath).transform(new BitmapTransformation[]{this.transform}).into(this.videoThumbnail);
        }
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Cancels any pending Glide request so that a late result cannot appear in the recycled
        // view.
        Glide.clear(this.videoThumbnail);
    }
}
