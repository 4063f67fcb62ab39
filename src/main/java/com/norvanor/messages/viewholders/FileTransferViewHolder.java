/*
 * Renders a bubble for a file transfer, for a TIFF picture shown as a file, or for a shared-file
 * link, delegating view state to a FileTransferBinder built alongside the view. bindContent copies
 * the message into the binder and then picks one source: a file transfer id, a TIFF picture, or a
 * text context holding shared URL JSON. It maps that source's state to a binder display method
 * such as idle, active, progress, failed or hidden. After any branch, the accept, decline and
 * cancel buttons get listeners bound to the current message. recycle clears the extension, name
 * and size texts and resets the progress bar.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMFileTransferView;
import com.norvanor.models.SharedUrlJson;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.ui.messages.attachments.FileTransferBinder;
import com.norvanor.ui.messages.attachments.FileTransferAcceptClickListener;
import com.norvanor.ui.messages.attachments.FileTransferDeclineClickListener;
import com.norvanor.ui.messages.attachments.FileTransferCancelClickListener;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileTransferViewHolder extends MessageViewHolder {
    private BBMFileTransferView fileTransferView;
    private FileTransferListener selectionHandler;
    private BbmdsModel store;
    private FileTransferBinder controller;
    Message message;

    public FileTransferViewHolder(Activity activity, boolean showAvatar, BbmdsModel store, FileTransferListener selectionHandler) {
        super(activity, showAvatar);
        this.store = store;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        fileTransferView = new BBMFileTransferView(inflater.getContext());
        // The binder keeps the view and bubble for this holder's life and is reused by every
        // bindContent call, so createContentView must run first.
        controller = new FileTransferBinder(getActivity(), store, selectionHandler, fileTransferView, bubble);
        return fileTransferView;
    }

    @Override
    public final void bindContent(DecoratedMessage message) {
        Message rawMessage = message.message;
        // The picture and TIFF flag are computed before branching, but the flag is only consulted
        // when the message has no file transfer id.
        PictureTransfer pictureTransfer = store.getPicture(rawMessage.pictureTransferId);
        final boolean isTiff = ImageUtil.isTiffImage(pictureTransfer);
        this.message = message.message;
        // The message body, index 0 of getTextViews, is cleared so a reused view shows no old text
        // unless a branch sets a body.
        getTextViews().get(0).setText("");
        TextView fileSize = fileTransferView.getFileSize();
        // The binder needs the message before any of its display methods or listeners run.
        controller.message = message.message;

        // A non-empty file transfer id takes precedence over the TIFF and link paths.
        if (!TextUtils.isEmpty(rawMessage.fileTransferId)) {
            final FileTransfer fileTransfer = controller.dataSource.getFileTransfer(rawMessage.fileTransferId);
            String fileName = FileTransferBinder.fileNameOf(fileTransfer);
            fileSize.setText(fileTransfer.name);
            controller.setFileName(fileName);
            controller.view.getFileExtension().setText(FileUtils.getShortExtension(fileName));
            // A failed recall shows the active layout and restyles the size text with the message
            // colors and scale factor, whatever the transfer state.
            if (rawMessage.recallStatus == Message.RecallStatus.Failed) {
                controller.showActive(fileTransfer.name, (int) fileTransfer.size);
                MessageViewHelper.setMessageTextStyle(rawMessage, controller.view.getFileSize(), message.colors, message.scaleFactor.get().floatValue());
            } else if (fileTransfer.state == FileTransfer.TransferState.Request) {
                // An incoming request shows the idle layout; an outgoing one shows a
                // waiting-for-recipient label, hides progress and passes GONE and VISIBLE to the
                // binder's button visibility.
                if (rawMessage.incoming) {
                    controller.showIdle(fileTransfer.name, (int) fileTransfer.size);
                } else {
                    String name = fileTransfer.name;
                    controller.view.getFileSize().setVisibility(View.VISIBLE);
                    controller.view.getFileSize().setText(controller.context.getString(R.string.filetransfer_status_waitingforrecipienttoaccept));
                    controller.view.getProgressBar().setVisibility(View.GONE);
                    controller.setButtonVisibility(View.GONE, View.VISIBLE);
                    controller.setBody(name);
                }
            } else if (fileTransfer.state == FileTransfer.TransferState.Progressing) {
                controller.showProgress(fileTransfer.name, rawMessage.incoming, (int) fileTransfer.bytesTransferred, (int) fileTransfer.size);
            } else if (fileTransfer.state == FileTransfer.TransferState.Aborted) {
                // Both branches show the failure text for the abort reason; only a positive size
                // first lets the binder resolve the file.
                if (fileTransfer.size <= 0) {
                    controller.showFailed(fileTransfer.name, FileTransferUtil.getAbortMessage(controller.context, fileTransfer.abortReason));
                } else {
                    controller.resolveFile(fileTransfer);
                    controller.showFailed(fileTransfer.name, FileTransferUtil.getAbortMessage(controller.context, fileTransfer.abortReason));
                }
            } else if (fileTransfer.state == FileTransfer.TransferState.Done) {
                // Done shows the hidden layout; any state not listed gets no display call, only
                // the listeners below.
                controller.showHidden(fileTransfer.name, (int) fileTransfer.size);
            }
            controller.view.getRootContainer().setOnClickListener(controller.openFileListener);
            controller.view.getRootContainer().setOnLongClickListener(controller.longClickListener);
        } else if (isTiff) {
            // just an image, not a file transfer
            final String fileName = TextUtils.isEmpty(pictureTransfer.caption) ? new File(pictureTransfer.localPath).getName() : pictureTransfer.caption;
            controller.setFileName(fileName);
            controller.view.getFileExtension().setText(FileUtils.getShortExtension(fileName));
            // Request states are checked before an abort reason, and an abort reason before Idle
            // or Progressing; Idle shows hidden when incoming and active when outgoing.
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality || pictureTransfer.state == PictureTransfer.PictureTransferState.RequestSend) {
                controller.showIdle(pictureTransfer.name, (int) pictureTransfer.size);
            } else if (!TextUtils.isEmpty(pictureTransfer.abortReason)) {
                controller.showFailed(pictureTransfer.name, FileTransferUtil.getAbortMessage(controller.context, pictureTransfer.abortReason));
            } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.Idle) {
                if (rawMessage.incoming) {
                    controller.showHidden(pictureTransfer.name, (int) pictureTransfer.size);
                } else {
                    controller.showActive(pictureTransfer.name, (int) pictureTransfer.size);
                }
            } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing) {
                controller.showProgress(pictureTransfer.name, rawMessage.incoming, (int) pictureTransfer.progress, (int) pictureTransfer.size);
            } else {
                Logger.debug("Unknown status!");
            }
            controller.view.getRootContainer().setOnClickListener(controller.openPictureListener);
        } else {
            // link!
            if (!TextUtils.isEmpty(rawMessage.textMessageContextId)) {
                if (rawMessage.sharing != TriState.YES) {
                    Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
                } else {
                    final RichContent textMessageContext = controller.dataSource.getTextMessageContext(rawMessage.textMessageContextId);
                    final Gson gson = new Gson();
                    // Gson maps the shared URL JSON to caption, size, url and filename; the url is
                    // stored on the binder for use by its link listener.
                    SharedUrlJson json = gson.fromJson(textMessageContext.sharedUrl.toString(), SharedUrlJson.class);
                    controller.setBody(json.caption);
                    final long size = json.size;
                    final String url = json.url;
                    final String fileName = json.filename;
                    controller.url = url;
                    controller.setFileName(fileName);
                    controller.view.getFileExtension().setText(FileUtils.getShortExtension(fileName));
                    if (controller.view.getFileSize() != null) {
                        controller.view.getFileSize().setVisibility(View.VISIBLE);
                        // A negative size blanks the text, while zero or more is formatted, so a
                        // size of 0 still shows a formatted value.
                        if (size >= 0) {
                            controller.view.getFileSize().setText(FileUtils.formatFileSize(controller.context, size));
                        } else {
                            controller.view.getFileSize().setText("");
                        }
                    }
                    // All transfer controls are hidden, because a link has nothing to accept,
                    // decline, cancel or track.
                    controller.view.getButtonContainer().setVisibility(View.GONE);
                    controller.view.getCancel().setVisibility(View.GONE);
                    controller.view.getProgressBar().setVisibility(View.GONE);
                    controller.setButtonVisibility(View.GONE, View.GONE);
                    controller.view.setOnClickListener(controller.openLinkListener);
                    controller.view.setOnLongClickListener(controller.longClickListener);
                }
            }
        }
        // These listeners are set on every bind, including the link branch where the buttons were
        // hidden.
        Message mess = this.message;
        controller.view.getAccept().setOnClickListener(new FileTransferAcceptClickListener(controller, mess));
        controller.view.getDecline().setOnClickListener(new FileTransferDeclineClickListener(controller, mess));
        controller.view.getCancel().setOnClickListener(new FileTransferCancelClickListener(controller, mess));
        fileTransferView.setMargin(showAvatar);
    }

    @Override
    public final List<View> getViews() {
        return Collections.<View>singletonList(fileTransferView);
    }

    @Override
    public final void recycle() {
        fileTransferView.getFileExtension().setText(null);
        fileTransferView.getFileName().setText(null);
        fileTransferView.getFileSize().setText(null);
        // Resets the progress bar so a reused view does not show the previous transfer's progress.
        fileTransferView.getProgressBar().setProgress(0);
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final ImageView getStatusIcon() {
        return fileTransferView.getMessageStatus();
    }

    @Override
    public final List<TextView> getTextViews() {
        // Order matters: bindContent clears index 0, the message body.
        final ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(fileTransferView.getMessageBody());
        textViews.add(fileTransferView.getFileExtension());
        textViews.add(fileTransferView.getFileName());
        textViews.add(fileTransferView.getFileSize());
        textViews.add(fileTransferView.getMessageDate());
        return textViews;
    }

    @Override
    public final TextView getDateView() {
        return fileTransferView.getMessageDate();
    }

    @Override
    public final boolean usesFixedBubbleWidth() {
        // Returns true, marking this bubble as using a fixed width.
        return true;
    }

}
