/*
 * Drives the view of one file or picture transfer message. The show methods set the size or status
 * text, the progress bar, the save and cancel buttons and the body for each transfer state, and
 * setButtonVisibility also switches the divider and the corner background. openFileListener and
 * openPictureListener read the transfer from dataSource inside a ConditionalMonitor condition that
 * stays unmet while the transfer's state is MAYBE. openFileListener calls resolveFile, which fills
 * the shared file and mimeType fields that the same handler then reads. The caller sets the public
 * message and url fields before clicks arrive.
 */
package com.norvanor.ui.messages.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMFileTransferView;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.ui.activities.AudioPlayerActivity;
import com.norvanor.ui.activities.ImageViewerActivity;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.util.FileUtils;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * binds the loading attributes of a file/picture transfer to the view
 * holder representing a single message.
 */
public final class FileTransferBinder {
    /**
     * This holds the Activity given to the constructor, and the long-click handler casts it back
     * to Activity.
     */
    public Context context;

    /**
     * the local database to fetch the file transfer from
     */
    public BbmdsModel dataSource;

    /**
     * invoked on a button click on the file transfer
     */
    FileTransferListener callback;

    /**
     * the view holder to update
     */
    public BBMFileTransferView view;
    /**
     * The bubble flashes as pressed on a file click and on a long click.
     */
    ChatBubble bubble;
    public final View.OnClickListener openFileListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The flash shows at once, before the transfer lookup, which may not settle on the
            // first test.
            bubble.flashPressed();
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    // The result starts as true; only a MAYBE existence state turns it false, and
                    // then nothing is opened.
                    boolean conditionMet = true;
                    if (!TextUtils.isEmpty(message.fileTransferId) || !TextUtils.isEmpty(message.pictureTransferId)) {
                        Logger.logGesture("FileTransfer Clicked", FileTransferViewHolder.class);
                        FileTransfer fileTransfer = dataSource.getFileTransfer(message.fileTransferId);

                        if (fileTransfer.exists == TriState.MAYBE) {
                            conditionMet = false;
                        } else if (!ImageUtil.isTiffFile(fileTransfer.path)) {
                            // resolveFile must run first because it sets file and mimeType, which
                            // are read just below. It clears both fields on every call, so values
                            // from an earlier click do not carry over.
                            resolveFile(fileTransfer);
                            if (mimeType != null && !mimeType.isEmpty()) {
                                // Voice notes open in the in-app player with a file URI. Other
                                // types go through a FileProvider content URI.
                                if (FileTransferUtil.isVoiceNote(fileTransfer)) {
                                    Intent intent = new Intent(context, AudioPlayerActivity.class);
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    context.startActivity(intent);
                                }

                                else if ("text/x-vcalendar".equals(mimeType)) {
                                    // A vcalendar file shows a not-supported toast instead of
                                    // opening.
                                    UiUtils.showToast(context, context.getString(R.string.filetransfer_status_file_note_supported));
                                }

                                else {
                                    // open the file in an external viewer through the file provider
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri;
                                    try {
                                        // getUriForFile throws when the file lies outside the
                                        // provider's configured paths. In that case the error is
                                        // logged, uri stays null, and no viewer starts and no
                                        // toast shows.
                                        uri = FileProvider.getUriForFile(context, "com.norvanor.fileprovider", file);
                                    } catch (Exception e) {
                                        Logger.error(e, "Unable to fetch uri for file " + file + ", unable to start view action", new Object[0]);
                                        uri = null;
                                    }
                                    if (uri != null) {
                                        intent.setDataAndType(uri, mimeType);
                                        // The read grant lets the receiving app open the content
                                        // URI, which it could not read without it.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // This toast shows when no installed app handles the
                                            // mime type.
                                            UiUtils.showToastWithDuration(context, context.getResources().getString(R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }
                            } else {
                                Logger.debug("mime type is NULL or empty");
                                // mimeType is null when the source file is missing, the extension
                                // is empty, or MimeTypeMap does not know the extension.
                                UiUtils.showToastWithDuration(context, context.getResources().getString(R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    return conditionMet;
                }
            });
        }
    };

    public final View.OnClickListener openPictureListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    boolean conditionMet = true;
                    Logger.logGesture("PictureTransfer Clicked", FileTransferViewHolder.class);
                    if (!TextUtils.isEmpty(message.pictureTransferId)) {
                        PictureTransfer pictureTransfer = dataSource.getPicture(message.pictureTransferId);

                        // While loadState is MAYBE the condition stays unmet. A null or empty path
                        // opens nothing but still returns true.
                        if (pictureTransfer.loadState == TriState.MAYBE) {
                            conditionMet = false;
                        } else if (pictureTransfer.path != null && !pictureTransfer.path.isEmpty()) {
                            Intent intent = new Intent(context, ImageViewerActivity.class);
                            intent.putExtra("extra_image_path", pictureTransfer.path);
                            intent.putExtra("extra_mime_type", ImageUtil.isTiffFile(pictureTransfer.path)
                                            ? "image/tiff"
                                            : pictureTransfer.mimeType);
                            intent.putExtra("extra_suggested_filename", pictureTransfer.suggestedFilename);
                            context.startActivity(intent);
                        }
                    }

                    return conditionMet;
                }
            });
        }
    };

    public final View.OnClickListener openLinkListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getContext() != null) {
                // url must be set before the click; it is parsed on every click, and nothing
                // happens if the view has no context.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                v.getContext().startActivity(intent);
            }
        }
    };

    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            boolean handled;

            // The flash happens before the attachment check, so a detached view still flashes.
            bubble.flashPressed();

            // When android.support.v4.view.ViewCompat.isAttachedToWindow(v) is false the long click returns false and stays unhandled, though the
            // press flash has already shown.
            if (!android.support.v4.view.ViewCompat.isAttachedToWindow(v)) {
                handled = false;
            }
            else {
                ((Activity) context).openContextMenu(v);
                handled = true;
            }

            return handled;
        }
    };

    /**
     * file and mimeType are written by resolveFile and read by openFileListener. Both stay null
     * when the source file does not exist.
     */
    File file;
    String mimeType;
    public Message message;
    public String url;

    public FileTransferBinder(Activity context, BbmdsModel dataSource, FileTransferListener callback, BBMFileTransferView view, ChatBubble bubble) {
        this.context = context;
        this.dataSource = dataSource;
        this.callback = callback;
        this.view = view;
        this.bubble = bubble;
    }

    /**
     * Prefers the transfer's fileName and falls back to the last segment of its path. For example,
     * an empty fileName with path "/data/x/abc.tmp" gives "abc.tmp".
     */
    public static String fileNameOf(FileTransfer fileTransfer) {
        String fileName;
        if (!fileTransfer.fileName.isEmpty()) {
            fileName = fileTransfer.fileName;
        } else {
            File f = new File(fileTransfer.path);
            fileName = f.getName();
        }
        return fileName;
    }

    public final void setFileName(String fileName) {
        // Middle ellipsizing keeps both the start of the name and its extension visible on one
        // line.
        view.getFileName().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        view.getFileName().setSingleLine();
        view.getFileName().setText(fileName);
    }



    /**
     * copy the file into a temporary location named after the transfer when its
     * extension differs, then resolve the mime type from the extension
     * @param fileTransfer the transfer whose file is resolved
     */
    public final void resolveFile(FileTransfer fileTransfer) {
        File destination;
        File source;
        file = null;
        mimeType = null;

        // The extension comes from the display name, not the stored path. For example, fileName
        // "report.pdf" stored at ".../abc.tmp" yields "pdf"; that differs from "tmp", so the file
        // is copied to tmp/playback/report.pdf.
        String extension = Files.getFileExtension(fileNameOf(fileTransfer));

        source = new File(fileTransfer.path);
        // If the source file does not exist, file and mimeType both stay null.
        if (source.exists()) {
            if (!Files.getFileExtension(source.getAbsolutePath()).equals(extension)) {
                File tmp = new File(context.getFilesDir() + "/tmp/playback");
                tmp.mkdirs();
                // The playback directory is emptied before each copy, so it holds only the latest
                // copied file.
                deleteFiles(tmp);
                destination = new File(tmp, fileNameOf(fileTransfer));
                try {
                    // Comparing canonical paths rejects a name such as "../x" that would land
                    // outside the tmp directory. The IOException is caught below, and source keeps
                    // pointing at the original file.
                    if (!destination.getCanonicalPath().startsWith(tmp.getCanonicalPath() + File.separator)) {
                        throw new IOException("File name resolves outside of " + tmp);
                    }
                    FileUtils.copyFile(source, destination);
                    source = destination;
                    // setReadable(true, false) makes the copy readable by all users, not only the
                    // owner.
                    destination.setReadable(true, false);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            // file is the copy when the copy succeeded and the original path otherwise.
            file = source;
            // With an empty extension, mimeType stays null.
            if (!extension.isEmpty()) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // getMimeTypeFromExtension returns null for an extension it does not know.
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
        }
    }

    /**
     * Deletes only the direct entries of the directory, does not descend into subdirectories, and
     * ignores each delete result.
     */
    private static void deleteFiles(File fileToDelete) {
        File[] filesArray = fileToDelete.listFiles();
        for (File file : filesArray) {
            file.delete();
        }
    }

    /**
     * Idle state: the save buttons show and cancel hides.
     */
    public final void showIdle(String body, int size) {
        showFileSize(size);
        setButtonVisibility(View.VISIBLE, View.GONE);
        view.getProgressBar().setVisibility(View.GONE);
        setBody(body);
    }

    /**
     * Active state: the save buttons hide and cancel shows.
     */
    public final void showActive(String body, int size) {
        showFileSize(size);
        setButtonVisibility(View.GONE, View.VISIBLE);
        view.getProgressBar().setVisibility(View.GONE);
        setBody(body);
    }

    /**
     * Hidden state: both button groups hide, which also drops the divider in setButtonVisibility.
     */
    public final void showHidden(String body, int size) {
        showFileSize(size);
        setButtonVisibility(View.GONE, View.GONE);
        view.getProgressBar().setVisibility(View.GONE);
        setBody(body);
    }

    /**
     * The error text reuses the file-size slot, and both button groups hide.
     */
    public final void showFailed(String body, String errorText) {
        view.getFileSize().setVisibility(View.VISIBLE);
        view.getFileSize().setText(errorText);
        view.getProgressBar().setVisibility(View.GONE);
        setButtonVisibility(View.GONE, View.GONE);
        setBody(body);
    }

    /**
     * Builds the status text, a space, the formatted value, " / ", then the formatted max. The
     * bar's max is set before its progress so the value is applied against the right range.
     */
    public final void showProgress(String body, boolean receiving, int value, int max) {
        view.getFileSize().setVisibility(View.VISIBLE);
        view.getProgressBar().setVisibility(View.VISIBLE);
        view.getProgressBar().setMax(max);
        view.getProgressBar().setProgress(value);
        final int status = receiving ?
                R.string.file_transfer_status_receiving :
                R.string.file_transfer_status_sending;
        final String progress = context.getString(status) + " " +
                FileUtils.formatFileSize(context, value) + " / " + FileUtils.formatFileSize(context, max);
        view.getFileSize().setText(progress);
        setButtonVisibility(View.GONE, View.VISIBLE);
        setBody(body);
    }

    private void showFileSize(int fileSize) {
        // A size of zero or below hides the size text instead of showing an empty size.
        if (fileSize > 0) {
            view.getFileSize().setVisibility(View.VISIBLE);
            view.getFileSize().setText(FileUtils.formatFileSize(context, fileSize));
        } else {
            view.getFileSize().setVisibility(View.GONE);
        }
    }

    public final void setBody(String body) {
        // TextUtils.isEmpty treats null and "" alike, so either hides the body view.
        if (TextUtils.isEmpty(body)) {
            view.getMessageBody().setVisibility(View.GONE);
        } else {
            view.getMessageBody().setText(body);
            view.getMessageBody().setVisibility(View.VISIBLE);
        }
    }

    public final void setButtonVisibility(int save, int cancel) {
        view.getButtonContainer().setVisibility(save);
        view.getCancel().setVisibility(cancel);
        // With both groups GONE, the divider is removed and the title gets fully rounded corners.
        // Otherwise only its top corners are rounded because the buttons sit below it.
        if (cancel == View.GONE && save == View.GONE) {
            view.getButtonDivider().setVisibility(View.GONE);
            view.getTitleContainer().setBackgroundResource(R.drawable.background_round_corner_8dp);
        } else {
            view.getButtonDivider().setVisibility(View.VISIBLE);
            view.getTitleContainer().setBackgroundResource(R.drawable.background_round_corner_8dp_top);
        }
    }
}
