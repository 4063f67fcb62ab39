/*
 * Video bubble variant that always uses the outgoing bubble style and shows a frame of the video
 * file itself. It fills in the hooks of GroupVideoHolder. showMediaDetails routes a thumbnail
 * click to the statusLoader listener by transfer state, showMediaInfo sizes the thumbnail from the
 * video's dimensions and loads a frame with Glide, and showUnknownState shows the error view.
 * recycle also cancels the Glide load after the base cleanup.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.group.MediaTransfer;
import com.norvanor.group.GroupMessage;
import com.norvanor.media.MediaUtils;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

public final class PlainGroupVideoHolder extends GroupVideoHolder {
    public PlainGroupVideoHolder(Activity activity, ImageFetcher imageLoader, StringActionListener listener) {
        super(activity, imageLoader, listener);
    }

    @Override
    public final ChatBubbleHolder createBubble(LayoutInflater inflater, ViewGroup parent) {
        // The bubble is outgoing whichever side sent the message.
        return new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
    }

    @Override
    protected final void showMediaDetails(final MediaTransfer transfer, final String messageId) {
        // The listener captures the transfer and the message id, and it reads the transfer state
        // when the click happens, not when the listener is set.
        this.videoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The message is looked up again by id at click time, so the conversation id, key
                // and incoming flag are current.
                GroupMessage msg = Alaskaki.getUiModels().getGroupMessage(messageId);
                switch (transfer.transferState) {
                    // A transfer that is not yet downloaded reports a link click with the
                    // conversation id and message key.
                    case NotDownloaded:
                        PlainGroupVideoHolder.this.statusLoader.onLinkClicked(msg.conversationId, msg.messageKey);
                        return;
                    // A downloaded transfer passes the absolute file path and the message's
                    // incoming flag to onFlagChanged.
                    case Success:
                        PlainGroupVideoHolder.this.statusLoader.onFlagChanged(MediaStorage.toAbsolutePath(transfer.path), msg.incoming);
                        return;
                    // A failed transfer reports a long press with the same id and key, so in this
                    // variant it takes a different callback from a pending download.
                    case Failed:
                        PlainGroupVideoHolder.this.statusLoader.onLinkLongPressed(msg.conversationId, msg.messageKey);
                        return;
                    // Other states ignore the click.
                    default:
                        return;
                }
            }
        });
    }

    @Override
    protected final void showUnknownState() {
        this.toggle.show(this.error);
    }

    @Override
    protected final void showMediaInfo(MediaTransfer transfer) {
        String videoPath = MediaStorage.toAbsolutePath(transfer.path);
        // The size is read from the file and turned into a bubble size before the load, so the
        // view has its final size when the frame arrives.
        Point size = MediaUtils.getVideoDimensions(videoPath);
        applySize(this.videoThumbnail, MessageViewHelper.getBubbleSize(this.activity, size.x, size.y));
        // No load is started for a destroyed activity; the view keeps its size but gets no image.
        if (!ImageUtil.isActivityDestroyed(this.activity)) {
            Glide.with(this.activity).load(videoPath).asBitmap().videoDecoder(this.decoder).into(this.videoThumbnail);
        }
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Clearing the Glide target stops a pending load from landing in a view that is being
        // reused.
        Glide.clear(this.videoThumbnail);
    }
}
