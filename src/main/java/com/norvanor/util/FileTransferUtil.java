/*
 * Turns picked or shared Uris into local file paths for sending, and builds the user-facing texts
 * for file and picture transfers. resolveFilePath decides for each Uri whether an existing local
 * path can be used or whether the content must be copied into the app-private tmp/transfer
 * directory. That copy is made by copyToTransferDir, which names it with buildFileName, and
 * resolveFilePaths applies the same steps to arrays. The status, action and type-label methods map
 * a transfer's direction, state, MIME type and abort reason to string resources, and
 * getAbortMessage is shared by every aborted case. promptSavePicture asks once whether camera
 * captures should be kept, then follows the stored setting by scanning or deleting the picture.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class FileTransferUtil {
    /**
     * Builds <app files dir>/tmp/transfer and creates any missing directories on every call; the
     * File is returned whether or not mkdirs succeeded, so callers writing into it only see a
     * failure on their own write.
     */
    public static File getTransferDir(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath(), "tmp/transfer");
        file.mkdirs();
        return file;
    }

    /**
     * The result is a path the caller can read locally. File Uris are copied into the transfer
     * directory and vCard content is always copied. Other Uris use the path ImageUtil reports
     * unless it is empty, failed or is an http/https URL, in which case the content is streamed
     * into the transfer directory. IOException from copying propagates to the caller.
     */
    public static String resolveFilePath(Context context, Uri uri) throws IOException {
        String filePathFromUri;
        String type = context.getContentResolver().getType(uri);
        boolean isRemote = false;
        if ("file".equals(uri.getScheme())) {
            filePathFromUri = getTransferDir(context).getPath() + File.separator + new File(uri.getPath()).getName();
            if (!filePathFromUri.equals(uri.getPath())) {
                FileUtils.copyFile(uri.getPath(), filePathFromUri);
            }
        } else if ("text/x-vcard".equalsIgnoreCase(type)) {
            // Contact cards are read through the content resolver rather than a resolved path, and
            // buildFileName gives them a .vcf name.
            filePathFromUri = copyToTransferDir(context, uri);
        } else {
            try {
                filePathFromUri = ImageUtil.getFilePathFromUri(context, uri);
            } catch (Exception e) {
                Logger.logJson(e);
                filePathFromUri = null;
            }
            if (!TextUtils.isEmpty(filePathFromUri)) {
                if (filePathFromUri != null) {
                    String scheme = Uri.parse(filePathFromUri).getScheme();
                    // A remote URL is not a file the sender can open locally, so isRemote forces a
                    // local copy as well.
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                        isRemote = true;
                    }
                }
                if (!isRemote) {
                    return filePathFromUri;
                }
            }
            // Reached for an empty, failed or http/https result from ImageUtil.
            filePathFromUri = copyToTransferDir(context, uri);
        }
        return filePathFromUri;
    }

    /**
     * Streams the Uri's content in 1 KB chunks into a file named by buildFileName and returns that
     * destination path. Append is false, so an existing file of the same name, e.g. a second share
     * of report.pdf, is overwritten rather than kept beside it.
     */
    public static String copyToTransferDir(Context context, Uri uri) throws IOException {
        String fileName = buildFileName(context, uri);
        String path = getTransferDir(context) + File.separator + fileName;
        FileOutputStream fileOutputStream = new FileOutputStream(path, false);
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        byte[] buffer = new byte[1024];
        while (true) {
            // read returns -1 only at end of stream; a shorter read writes only the bytes it
            // actually filled.
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            fileOutputStream.write(buffer, 0, read);
        }
        inputStream.close();
        fileOutputStream.flush();
        fileOutputStream.close();
        return path;
    }

    /**
     * The name comes from the provider's display name, or from a random UUID when none is
     * available. It gets an extension derived from the Uri's MIME type when the name lacks one.
     */
    private static String buildFileName(Context context, Uri uri) {
        String fileName;
        String extension;
        String type = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(type)) {
            // Both vCard MIME types map to ".vcf" with its dot. Other types go through
            // MimeTypeMap, which gives the extension without a dot (image/png gives "png"), or
            // null for unknown types, which leaves the name unchanged.
            extension = (type.equalsIgnoreCase("text/x-vcard") || type.equalsIgnoreCase("text/vcard")) ? ".vcf" : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        } else {
            extension = null;
        }
        String displayName = null;
        try {
            String[] projection = {"_display_name"};
            // Asks the provider for its _display_name column; a null cursor, an empty result or an
            // exception all leave displayName null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Query errors are only logged; the UUID name below covers them.
            Logger.error(e, "Unable to extra filename from uri, defaulting to autogenerated", new Object[0]);
        }
        if (TextUtils.isEmpty(displayName)) {
            fileName = UUID.randomUUID().toString();
        } else {
            // Keep only the last path part so the copy stays inside the transfer directory
            fileName = new File(displayName).getName();
        }
        // The extension is added only when Files.getFileExtension gives an empty result for the name. A leading dot
        // is not doubled: image/jpeg with no display name gives "<uuid>.jpg".
        if (extension != null && TextUtils.isEmpty(Files.getFileExtension(fileName))) {
            if (extension.startsWith(".")) {
                fileName = fileName + extension;
            } else {
                fileName = fileName + "." + extension;
            }
        }
        return fileName;
    }

    /**
     * Resolves each Uri in order into an array of the same length, and null entries stay null.
     * Null or empty input returns null. The first IOException logs the failing Uri, which i still
     * indexes, and returns null, discarding every path resolved so far.
     */
    public static String[] resolveFilePaths(Context context, Uri[] uris) {
        int i = 0;
        String[] paths = null;
        if (uris != null && uris.length > 0) {
            try {
                paths = new String[uris.length];
                while (i < uris.length) {
                    paths[i] = uris[i] != null ? resolveFilePath(context, uris[i]) : null;
                    i++;
                }
            } catch (IOException e) {
                Logger.error(e, uris[i].toString(), new Object[0]);
                return null;
            }
        }
        return paths;
    }

    /**
     * Maps an abort reason name to its string resource, ignoring case, so "timeout" and "Timeout"
     * both give the timeout message. A null context or an unmatched reason, including null, gives
     * an empty string.
     */
    public static String getAbortMessage(Context context, String reason) {
        if (context != null) {
            if ("GeneralFailure".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_generalfailure);
            }
            if ("LocalUnsupported".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_localunsupported);
            }
            if ("RemoteUnsupported".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_remoteunsupported);
            }
            if ("Declined".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_declined);
            }
            if ("LocalCancel".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_localcancel);
            }
            if ("RemoteCancel".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_remotecancel);
            }
            if ("Expired".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_expired);
            }
            if ("TooLarge".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_toolarge);
            }
            if ("WriteError".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_writeerror);
            }
            if ("FileNotFound".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_filenotfound);
            }
            if ("AccessDenied".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_accessdenied);
            }
            if ("ReadError".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_readerror);
            }
            if ("Timeout".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_timeout);
            }
            if ("RemoteInterrupted".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_remoteinterrupted);
            }
            if ("TooMany".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_toomany);
            }
            if ("ConversationEnded".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_conversationended);
            }
            if ("RemoteIdentityChanged".equalsIgnoreCase(reason)) {
                return context.getString(R.string.filetransfer_abort_remoteidentitychanged);
            }
        }
        return "";
    }

    /**
     * Voice notes are checked first, so an audio/amr transfer is labelled a voice note before any
     * MIME comparison. mimeType must not be null because equalsIgnoreCase is called on it, and any
     * other type falls back to the generic file label.
     */
    public static String getTransferTypeLabel(Context context, FileTransfer fileTransfer, String mimeType) {
        if (isVoiceNote(fileTransfer)) {
            return context.getString(R.string.filetransfer_type_voicenote);
        }
        if (mimeType.equalsIgnoreCase("text/x-vcard")) {
            return context.getString(R.string.filetransfer_type_contactcard);
        }
        if (mimeType.equalsIgnoreCase("text/x-vcalendar")) {
            return context.getString(R.string.filetransfer_type_appointment);
        }
        return context.getString(R.string.filetransfer_type_file);
    }

    /**
     * The capitalised label goes into the Done messages and the lowercased one into the
     * Progressing messages; e.g. an outgoing contact card in progress uses the sending text with
     * the lowercased contact-card label. Aborted transfers call toString on abortReason, so it
     * must be non-null whenever state is Aborted, and any other unmatched state gives an empty
     * string.
     */
    public static String getTransferStatusText(Context context, FileTransfer fileTransfer) {
        String lowercaseTypeLabel;
        String mimeType = fileTransfer.mimeType;
        String typeLabel = getTransferTypeLabel(context, fileTransfer, mimeType);
        // Same checks in the same order as getTransferTypeLabel, so the two labels always describe
        // the same type.
        if (isVoiceNote(fileTransfer)) {
            lowercaseTypeLabel = context.getString(R.string.filetransfer_type_voicenote_lowercased);
        } else if (mimeType.equalsIgnoreCase("text/x-vcard")) {
            lowercaseTypeLabel = context.getString(R.string.filetransfer_type_contactcard_lowercased);
        } else if (mimeType.equalsIgnoreCase("text/x-vcalendar")) {
            lowercaseTypeLabel = context.getString(R.string.filetransfer_type_appointment_lowercased);
        } else {
            lowercaseTypeLabel = context.getString(R.string.filetransfer_type_file_lowercased);
        }
        if (fileTransfer.incoming) {
            if (fileTransfer.state == FileTransfer.TransferState.Done) {
                return context.getString(R.string.filetransfer_status_received, typeLabel);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Aborted) {
                return getAbortMessage(context, fileTransfer.abortReason.toString());
            }
            if (fileTransfer.state == FileTransfer.TransferState.Progressing) {
                return context.getString(R.string.filetransfer_status_receiving, lowercaseTypeLabel);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Request) {
                // An incoming request shows the pending-download text without a type label.
                return context.getString(R.string.filetransfer_status_downloadispending);
            }
            return "";
        } else if (fileTransfer.state == FileTransfer.TransferState.Done) {
            return context.getString(R.string.filetransfer_status_sent, typeLabel);
        } else {
            if (fileTransfer.state == FileTransfer.TransferState.Aborted) {
                return getAbortMessage(context, fileTransfer.abortReason.toString());
            }
            if (fileTransfer.state == FileTransfer.TransferState.Progressing) {
                return context.getString(R.string.filetransfer_status_sending, lowercaseTypeLabel);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Request) {
                return context.getString(R.string.filetransfer_status_waitingforrecipienttoaccept);
            }
            return "";
        }
    }

    /**
     * Picks a short action or state string by direction and state. Incoming Done and Request give
     * no text, and incoming Aborted gives the decline string. Outgoing transfers have a string for
     * each of Done, Aborted, Progressing and Request, and any other state gives an empty string.
     */
    public static String getTransferActionText(Context context, FileTransfer fileTransfer) {
        if (fileTransfer.incoming) {
            if (fileTransfer.state == FileTransfer.TransferState.Done) {
                return "";
            }
            if (fileTransfer.state == FileTransfer.TransferState.Aborted) {
                return context.getString(R.string.decline);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Progressing) {
                return context.getString(R.string.receiving_file);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Request) {
                return "";
            }
            return "";
        } else if (fileTransfer.state == FileTransfer.TransferState.Done) {
            return context.getString(R.string.file_sent);
        } else {
            if (fileTransfer.state == FileTransfer.TransferState.Aborted) {
                return context.getString(R.string.file_transfer_failed);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Progressing) {
                return context.getString(R.string.sending_file);
            }
            if (fileTransfer.state == FileTransfer.TransferState.Request) {
                return context.getString(R.string.waiting_for_recipient_to_accept);
            }
            return "";
        }
    }

    /**
     * Works like getTransferStatusText but for pictures, with two differences. TIFF images get the
     * file wording instead of the picture wording. In Idle, an upgraded transfer shows the
     * received or sent text, while one that is not upgraded shows getAbortMessage on abortReason.
     * Incoming states not matched below fall through to the empty string at the end.
     */
    public static String getPictureStatusText(Context context, PictureTransfer pictureTransfer) {
        boolean isTiff = "image/tiff".equals(pictureTransfer.mimeType);
        if (pictureTransfer.incoming) {
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestSend) {
                return context.getString(isTiff ? R.string.filetransfer_status_downloadispending : R.string.filetransfer_status_picturetransferispending);
            } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality) {
                return context.getString(R.string.filetransfer_status_requesthigherquality);
            } else {
                // Checked before the plain Progressing case, so an upgraded transfer in progress
                // reports the higher-quality text.
                if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing && pictureTransfer.upgraded) {
                    return context.getString(R.string.filetransfer_status_receivinghigherqualitypicture);
                }
                if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing) {
                    // For TIFF this reuses the generic receiving text, filled with the capitalised
                    // file label.
                    return isTiff ? context.getString(R.string.filetransfer_status_receiving, context.getString(R.string.filetransfer_type_file)) : context.getString(R.string.filetransfer_status_receivingpicture);
                } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.Idle) {
                    if (pictureTransfer.upgraded) {
                        return context.getString(isTiff ? R.string.conversation_notification_file_received : R.string.filetransfer_status_picturereceived);
                    }
                    return getAbortMessage(context, pictureTransfer.abortReason.toString());
                }
            }
        } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestSend) {
            return context.getString(R.string.filetransfer_status_waitingforrecipienttoaccept);
        } else {
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality) {
                return context.getString(R.string.filetransfer_status_requesthigherquality);
            }
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing) {
                return context.getString(R.string.filetransfer_status_sendingpicture);
            }
            if (pictureTransfer.state == PictureTransfer.PictureTransferState.Idle) {
                return pictureTransfer.upgraded ? context.getString(R.string.filetransfer_status_picturesent) : getAbortMessage(context, pictureTransfer.abortReason.toString());
            }
        }
        return "";
    }

    /**
     * Exact, case-sensitive match on audio/amr, unlike the case-insensitive MIME checks elsewhere
     * in this class; a null mimeType gives false.
     */
    public static boolean isVoiceNote(FileTransfer fileTransfer) {
        return "audio/amr".equals(fileTransfer.mimeType);
    }

    /**
     * Deletes the local file at the Uri's path if it exists, then sends a media-scanner broadcast
     * for that Uri so the media store can update its entry. The broadcast is sent even when no
     * file existed. A null context or Uri does nothing, and any exception is only logged.
     */
    public static void deletePictureFile(Context context, Uri uri) {
        if (context != null && uri != null) {
            try {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } catch (Exception e) {
                Logger.error(e, "Error trying to delete picture %s", uri);
            }
        }
    }

    /**
     * Until the save_camera_captures setting exists, a dialog asks the user what to do. Save scans
     * the picture into the media store and stores true, while Cancel stores false and deletes the
     * file. Once the key exists, the stored choice is applied directly, by deleting or scanning,
     * without asking.
     */
    public static void promptSavePicture(Context context, Uri uri, int titleResId, int messageResId) {
        if (context != null && uri != null) {
            if (!Alaskaki.getSetupConfig().hasKey("save_camera_captures")) {
                new android.support.v7.app.AlertDialog.Builder(context, R.style.BBMAppTheme_dialog).setTitle(titleResId).setMessage(messageResId).setPositiveButton(R.string.saving_picture_control_dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ImageUtil.scanMediaFile(context, uri);
                        Alaskaki.getSetupConfig().setSaveCameraCaptures(true);
                    }
                }).setNegativeButton(R.string.saving_picture_control_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Alaskaki.getSetupConfig().setSaveCameraCaptures(false);
                        FileTransferUtil.deletePictureFile(context, uri);
                    }
                }).create().show();
            } else if (!Alaskaki.getSetupConfig().shouldSaveCameraCaptures()) {
                deletePictureFile(context, uri);
            } else {
                ImageUtil.scanMediaFile(context, uri);
            }
        }
    }
}
