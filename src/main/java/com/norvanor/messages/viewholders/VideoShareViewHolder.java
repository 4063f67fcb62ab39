/*
 * Shows a file-transfer message as a video bubble. createContentView builds the view and opener
 * once per holder and wires the buttons. bindContent runs on every bind: it looks the transfer up
 * in the store and picks the arrived layout or the in-flight layout. The arrived layout records
 * the local path and loads a frame through the shared cache or a background task. The in-flight
 * layout fills the text, progress and button visibility from the transfer state. createContentView
 * must run before bindContent and recycle, because both use the view and the opener it creates.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.messages.view.BBMNewShareVideoView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.ui.messages.attachments.FileTransferBinder;
import com.norvanor.ui.messages.attachments.FileTransferOpener;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.VideoFrameTask;

import java.util.Collections;
import java.util.List;

/**
 * A video sent as a file, in the new bubble style. While it is offered or moving the bubble shows
 * its name, size, state and the accept, decline or cancel buttons; once it has arrived it shows a
 * frame of the video and a play button that opens it.
 */
public final class VideoShareViewHolder extends MessageViewHolder {
    /**
     * The transfer is looked up again on every bind, so the bubble shows the transfer as the store
     * holds it at that moment.
     */
    private final BbmdsModel messageStore;
    final FileTransferListener listener;
    /**
     * Frames already taken from local videos, keyed by path; null once the adapter is destroyed.
     */
    final LruCache<String, Bitmap> frameCache;
    BBMNewShareVideoView videoView;
    private FileTransferOpener opener;
    /**
     * The message and video path of the last bind, read by the buttons and the frame task.
     */
    Message message;
    /**
     * Empty unless the bound message has arrived. Each finished frame task compares its own path
     * with this field, so a frame for an earlier bind is cached but not drawn.
     */
    String videoPath = "";

    public VideoShareViewHolder(Activity activity, boolean showAvatar, BbmdsModel messageStore, FileTransferListener listener, LruCache<String, Bitmap> frameCache) {
        super(activity, showAvatar);
        this.messageStore = messageStore;
        this.listener = listener;
        this.frameCache = frameCache;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.videoView = new BBMNewShareVideoView(getActivity());
        // The opener is built once per holder with the bubble from the base class, and it is bound
        // again to the play button on each arrived bind.
        this.opener = new FileTransferOpener(getActivity(), this.messageStore, null, this.bubble);
        this.videoView.getAccept().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The button reads the message field when it is clicked rather than capturing one
                // at wiring time, so it acts on the last bound message. After recycle, or with a
                // null listener, the click does nothing.
                if (VideoShareViewHolder.this.message != null && VideoShareViewHolder.this.listener != null) {
                    VideoShareViewHolder.this.listener.onAccept(VideoShareViewHolder.this.message);
                }
            }
        });
        this.videoView.getDecline().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (VideoShareViewHolder.this.message != null && VideoShareViewHolder.this.listener != null) {
                    VideoShareViewHolder.this.listener.onDecline(VideoShareViewHolder.this.message);
                }
            }
        });
        this.videoView.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (VideoShareViewHolder.this.message != null && VideoShareViewHolder.this.listener != null) {
                    VideoShareViewHolder.this.listener.cancelTransfer(VideoShareViewHolder.this.message);
                }
            }
        });
        this.videoView.getLargeVideoThumbnail().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows it on the
                // thumbnail.
                getActivity().openContextMenu(v);
                return true;
            }
        });
        return this.videoView;
    }

    @Override
    public final void bindContent(DecoratedMessage item) {
        this.message = item.message;
        FileTransfer file = this.messageStore.getFileTransfer(this.message.fileTransferId);
        // Done and Success both count as arrived. Every other state, Request and the in-progress
        // states included, takes the in-flight layout below.
        boolean arrived = file.state == FileTransfer.TransferState.Done || file.state == FileTransfer.TransferState.Success;
        this.videoView.getVideoSharingCompletedView().setVisibility(arrived ? View.VISIBLE : View.GONE);
        this.videoView.getVideoSharingProgressingView().setVisibility(arrived ? View.GONE : View.VISIBLE);
        if (arrived) {
            // The path is stored before showFrame runs, so a callback that finishes later compares
            // against this bind's path.
            this.videoPath = file.localPath;
            this.opener.bind(this.videoView.getButtonPlay(), this.message);
            showFrame(this.videoPath);
            // This early return leaves the in-flight text, progress and buttons as an earlier bind
            // set them.
            return;
        }
        // Clearing the path means a frame task still running for an earlier arrived message will
        // not draw into this holder.
        this.videoPath = "";
        this.videoView.getVideoTitle().setText(FileTransferBinder.fileNameOf(file));
        this.videoView.getVideoSizeInfo().setText(FileUtils.formatFileSize(getActivity(), file.size));
        this.videoView.getVideoSharingStatus().setText(FileTransferUtil.getTransferStatusText(getActivity(), file));
        // Progressing and InProgress both count as moving. Offered also needs an incoming message,
        // so an outgoing Request shows neither accept, decline nor cancel.
        boolean moving = file.state == FileTransfer.TransferState.Progressing || file.state == FileTransfer.TransferState.InProgress;
        boolean offered = file.state == FileTransfer.TransferState.Request && this.message.incoming;
        this.videoView.getProgressBar().setVisibility(moving ? View.VISIBLE : View.GONE);
        if (moving) {
            // The maximum is the full size and the progress is the bytes so far. For example,
            // 5000000 and 1250000 fill a quarter of the bar.
            this.videoView.getProgressBar().setMax((int) file.size);
            this.videoView.getProgressBar().setProgress((int) file.bytesTransferred);
        }
        this.videoView.getAccept().setVisibility(offered ? View.VISIBLE : View.GONE);
        this.videoView.getDecline().setVisibility(offered ? View.VISIBLE : View.GONE);
        this.videoView.getCancel().setVisibility(moving ? View.VISIBLE : View.GONE);
        // Any state that is neither offered nor moving hides the container and divider along with
        // every button.
        boolean buttons = offered || moving;
        this.videoView.getButtonContainer().setVisibility(buttons ? View.VISIBLE : View.GONE);
        this.videoView.getButtonDivider().setVisibility(buttons ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a frame of the local video: from the cache when it has one, otherwise taken off the
     * main thread and cached. A frame arriving after the holder moved to another video is only
     * cached.
     */
    private void showFrame(final String path) {
        // When the cache is null, every call starts a task; the frame is still drawn but is not
        // stored.
        Bitmap cached = this.frameCache == null ? null : this.frameCache.get(path);
        if (cached != null) {
            this.videoView.getLargeVideoThumbnail().setImageBitmap(cached);
            return;
        }
        // Clearing the image first stops a previous video's frame from showing while the task
        // runs.
        this.videoView.getLargeVideoThumbnail().setImageDrawable(null);
        new VideoFrameTask(getActivity(), new VideoFrameTask.ThumbnailCallback() {
            @Override
            public final void onThumbnail(Bitmap frame) {
                if (frame == null) {
                    // A null frame leaves the thumbnail empty and caches nothing, so the next bind
                    // of this path starts another task.
                    return;
                }
                if (VideoShareViewHolder.this.frameCache != null) {
                    // The frame is stored even when it is not drawn, so a later bind of the same
                    // path is served from the cache.
                    VideoShareViewHolder.this.frameCache.put(path, frame);
                }
                // The holder may have been rebound or recycled while the task ran.
                // TextUtils.equals also compares nulls without throwing.
                if (TextUtils.equals(path, VideoShareViewHolder.this.videoPath)) {
                    VideoShareViewHolder.this.videoView.getLargeVideoThumbnail().setImageBitmap(frame);
                }
            }
        }).execute(path);
    }

    @Override
    public final void recycle() {
        // This resets the two fields that the buttons and the frame callback read.
        this.message = null;
        this.videoPath = "";
        this.videoView.getLargeVideoThumbnail().setImageDrawable(null);
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.videoView.getMessageDate();
    }

    @Override
    public final ImageView getStatusIcon() {
        return this.videoView.getMessageStatus();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList((View) this.videoView);
    }
}
