/*
 * Builds a chat bubble for a file or picture transfer and reacts to taps on it. createView must
 * run first: it inflates the bubble and keeps the view fields that bind, showProgress and recycle
 * use. bind reads the message's transfer from the store, fills the name, status and progress
 * views, and keeps the message. onTapped reads that kept message back, fetches the transfer again
 * and, by its state, accepts, cancels or opens it.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.attachments.FileTransferBinder;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageWorker;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A file sent in a chat, in the old bubble style: the file's name, its state in words and a
 * progress bar while it moves. A picture sent on a higher quality request shows the picture. A
 * tap accepts an offered file, cancels one in progress, or opens one that has arrived.
 */
public final class FileTransferBubbleHolder implements ItemBinder, BubbleViews {
    final Context context;
    private final boolean incoming;
    final BbmdsModel store;
    private final ImageWorker imageLoader;
    final FileTransferListener listener;
    /**
     * While active, offered files cannot be accepted from the bubble.
     */
    final Passphrases.KeyExchangeListener policy;
    private ChatBubbleHolder bubble;
    private TextView nameText;
    private ImageView picture;
    private TextView statusText;
    private ProgressBar progress;
    /**
     * The message of the last bind, read when the bubble is tapped.
     */
    Message message;

    /**
     * The listener and policy may be null, which onTapped checks; a null imageLoader only means
     * the picture is not loaded.
     */
    public FileTransferBubbleHolder(Context context, boolean incoming, BbmdsModel store, ImageWorker imageLoader, FileTransferListener listener, Passphrases.KeyExchangeListener policy) {
        this.context = context;
        this.incoming = incoming;
        this.store = store;
        this.imageLoader = imageLoader;
        this.listener = listener;
        this.policy = policy;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // The incoming flag picks which bubble holder frames the content.
        this.bubble = this.incoming ? new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent) : new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.chat_bubble_picture);
        this.nameText = (TextView) content.findViewById(R.id.message_body);
        this.picture = (ImageView) content.findViewById(R.id.message_picture);
        this.statusText = (TextView) content.findViewById(R.id.picture_transfer_status);
        this.progress = (ProgressBar) content.findViewById(R.id.message_progress);
        this.bubble.styleText(this.nameText);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onTapped();
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // The long press opens the context menu only when the context is an Activity;
                // otherwise false is returned so the press is not consumed.
                if (!(FileTransferBubbleHolder.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) FileTransferBubbleHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    /**
     * Does nothing if no message is bound, for example after recycle, or if there is no listener.
     */
    void onTapped() {
        Message msg = this.message;
        if (msg == null || this.listener == null) {
            return;
        }
        // An active policy blocks only accepting; cancelling or opening still works while it is
        // active.
        boolean held = this.policy != null && this.policy.isActive();
        // A message with a file transfer id is handled as a file even if it also has a picture
        // transfer id.
        if (!TextUtils.isEmpty(msg.fileTransferId)) {
            FileTransfer file = this.store.getFileTransfer(msg.fileTransferId);
            // Only an incoming request is accepted. A tap on an outgoing request, or on a failed
            // file, matches no branch and does nothing.
            if (file.state == FileTransfer.TransferState.Request && msg.incoming && !held) {
                this.listener.onAccept(msg);
            } else if (file.state == FileTransfer.TransferState.Progressing || file.state == FileTransfer.TransferState.InProgress) {
                this.listener.cancelTransfer(msg);
            } else if (file.state == FileTransfer.TransferState.Done || file.state == FileTransfer.TransferState.Success) {
                open(file);
            }
        } else if (!TextUtils.isEmpty(msg.pictureTransferId)) {
            PictureTransfer transfer = this.store.getPicture(msg.pictureTransferId);
            // A picture has no open branch, so a tap on a finished picture does nothing here.
            if (transfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality && msg.incoming && !held) {
                this.listener.onAccept(msg);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Progressing) {
                this.listener.cancelTransfer(msg);
            }
        }
    }

    private void open(FileTransfer file) {
        try {
            // The file is shared through FileProvider. A path outside the provider's configured
            // folders makes getUriForFile throw IllegalArgumentException, which is logged below.
            Uri uri = FileProvider.getUriForFile(this.context, "com.norvanor.fileprovider", new File(file.localPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, file.mimeType);
            // Lets the viewing app read the content URI without its own storage permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the file's MIME type, so a short toast tells the user.
            UiUtils.showToastWithDuration(this.context, this.context.getResources().getString(R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
        } catch (IllegalArgumentException e) {
            Logger.error(e, "Unable to fetch uri for file " + file.localPath);
        }
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        // Kept so a later tap acts on the message shown in this row.
        this.message = decorated.message;
        this.bubble.bindMessage(decorated);
        MessageViewHelper.setTextSizeScaled(this.nameText, decorated.scaleFactor.get().floatValue());
        if (!TextUtils.isEmpty(this.message.fileTransferId)) {
            FileTransfer file = this.store.getFileTransfer(this.message.fileTransferId);
            // A file row hides the picture view; a picture row shows it and loads the image from
            // the transfer's path.
            this.picture.setVisibility(View.GONE);
            this.nameText.setText(FileTransferBinder.fileNameOf(file));
            this.statusText.setText(FileTransferUtil.getTransferStatusText(this.context, file));
            boolean moving = file.state == FileTransfer.TransferState.Progressing || file.state == FileTransfer.TransferState.InProgress;
            showProgress(moving, file.bytesTransferred, file.size);
        } else if (!TextUtils.isEmpty(this.message.pictureTransferId)) {
            PictureTransfer transfer = this.store.getPicture(this.message.pictureTransferId);
            this.picture.setVisibility(View.VISIBLE);
            if (this.imageLoader != null) {
                this.imageLoader.loadImage(transfer.path, this.picture);
            }
            this.nameText.setText(transfer.name);
            this.statusText.setText(FileTransferUtil.getPictureStatusText(this.context, transfer));
            showProgress(transfer.state == PictureTransfer.PictureTransferState.Progressing, transfer.transferredBytes, transfer.totalBytes);
        }
    }

    /**
     * Sets max and progress only when the bar is shown. For example, total 2000 and done 500 fill
     * a quarter of the bar. Both values are narrowed to int first.
     */
    private void showProgress(boolean visible, long done, long total) {
        this.progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            this.progress.setMax((int) total);
            this.progress.setProgress((int) done);
        }
    }

    @Override
    public final void recycle() {
        // Clearing the message means a tap on a recycled view does nothing until the next bind.
        this.bubble.clear();
        this.message = null;
        this.nameText.setText(null);
        this.statusText.setText(null);
        this.picture.setImageDrawable(null);
    }

    @Override
    public final List<View> getViews() {
        // Only the name text is returned, not the status text or the picture.
        return Collections.singletonList((View) this.nameText);
    }
}
