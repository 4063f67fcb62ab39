/*
 * Holds the state for one higher-quality picture request view. A click opens the picture in
 * ImageViewerActivity once the picture transfer's load state is settled, and a long click opens
 * the activity's context menu. setProgressVisible toggles the progress bar and the file text
 * layout, and getStatusText maps a transfer's state to a status string resource. The accept,
 * decline and cancel listeners and the auto-download dialog listeners use its context, dataSource,
 * listener and dialog fields.
 */
package com.norvanor.ui.messages.attachments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMRequestHdView;
import com.norvanor.ui.activities.ImageViewerActivity;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

/**
 * view binder for a message requesting a higher quality variant of a picture.
 */
public final class HdRequestBinder {
    public Context context;

    /**
     * the local database to fetch the picture transfer from
     */
    BbmdsModel dataSource;

    public ImageWorker callback;

    /**
     * the view holder to update
     */
    public BBMRequestHdView view;
    public Message message;
    /**
     * Recomputed on each click that opens a picture.
     */
    public boolean isTiff;

    /**
     * invoked on a button click on the picture transfer
     */
    FileTransferListener listener;
    /**
     * HdRequestAcceptClickListener creates and shows this dialog, and the yes and no listeners
     * dismiss it.
     */
    AlertDialog dialog;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The condition returns false only while the picture's loadState is MAYBE. It returns
            // true even when nothing opens, for example when no id is set or the path is empty.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    boolean conditionMet = true;
                    // A message with only fileTransferId set passes this check and logs the
                    // gesture, but the inner check then opens nothing.
                    if (!TextUtils.isEmpty(message.fileTransferId) || !TextUtils.isEmpty(message.pictureTransferId)) {
                        Logger.logGesture("PictureTransfer Clicked", FileTransferViewHolder.class);
                        if (!TextUtils.isEmpty(message.pictureTransferId)) {
                            PictureTransfer pictureTransfer = dataSource.getPicture(message.pictureTransferId);

                            if (pictureTransfer.loadState == TriState.MAYBE) {
                                conditionMet = false;
                            } else if (pictureTransfer.path != null && !pictureTransfer.path.isEmpty()) {
                                isTiff = ImageUtil.isTiffFile(pictureTransfer.path);
                                Intent intent = new Intent(context, ImageViewerActivity.class);
                                intent.putExtra("extra_image_path", pictureTransfer.path);
                                // When isTiffFile reports the path, the viewer gets "image/tiff"
                                // in place of the transfer's stored mime type.
                                intent.putExtra("extra_mime_type", isTiff ? "image/tiff" : pictureTransfer.mimeType);
                                intent.putExtra("extra_suggested_filename", pictureTransfer.suggestedFilename);
                                context.startActivity(intent);
                            }
                        }
                    }
                    return conditionMet;
                }
            });
        }
    };

    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            boolean handled = false;
            // When android.support.v4.view.ViewCompat.isAttachedToWindow(v) is false the long click returns false and stays unhandled.
            if (android.support.v4.view.ViewCompat.isAttachedToWindow(v)) {
                ((Activity) context).openContextMenu(v);
                handled = true;
            }
            return handled;
        }
    };

    public HdRequestBinder(Activity context, BbmdsModel dataSource, ImageWorker callback, FileTransferListener listener, BBMRequestHdView view) {
        this.context = context;
        this.dataSource = dataSource;
        this.callback = callback;
        this.listener = listener;
        this.view = view;
    }

    /**
     * update the visibility of the progress bar
     * @param visible is true to render visible
     */
    public final void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, so the row does not shift when the bar
        // hides.
        view.getProgressBar().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // While progress shows, the file text stays on one line ending in an ellipsis. When
        // progress hides, the text may wrap and has no ellipsis.
        view.getTextMessageFile().setSingleLine(visible);
        view.getTextMessageFile().setEllipsize(visible ? TextUtils.TruncateAt.END : null);
    }

    /**
     * maps the state of the picture transfer to the status text to show
     * @param pictureTransfer is the transfer model to inspect
     * @return the string resource of the status text, or 0 for none
     */
    public static int getStatusText(PictureTransfer pictureTransfer) {
        int statusResId;

        // Progressing is checked first, so it wins over any transferStatus. For example, Declined
        // with state Progressing still gives the progressing text.
        if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing) {
            statusResId = R.string.new_filetransfer_status_picturetransferprogressing;
        }
        else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.Unspecified) {
            // With an Unspecified status, only the RequestSend state has text; any other state
            // returns 0 for no text.
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestSend) {
                statusResId = R.string.new_filetransfer_status_requesthigherqualitysent;
            } else {
                statusResId = 0;
            }
        }
        else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.Declined) {
            statusResId = R.string.new_filetransfer_status_requesthigherqualitypicturedenied;
        }
        else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.LocalCancel
                || pictureTransfer.transferStatus == PictureTransfer.TransferStatus.RemoteCancel) {
            statusResId = R.string.new_filetransfer_status_requesthigherqualitypicturecanceled;
        }
        else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.Timeout) {
            statusResId = R.string.new_filetransfer_status_picturetransferhastimedout;
        }
        else {
            // Any transferStatus not matched above, including values not named here, falls back to
            // the error text.
            statusResId = R.string.new_filetransfer_status_picturetransferencounteredanerror;
        }

        return statusResId;
    }
}
