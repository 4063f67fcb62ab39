/*
 * Opens a chat message's attached file when its layout is tapped. bind stores the message and
 * installs the shared clickListener. On a click the bubble flashes and a Condition goes to
 * ConditionalMonitor; it returns false while the transfer's existence is still MAYBE, and true
 * once the click has been handled. Handling calls preparePlayback, which fills the playbackFile
 * and mimeType fields. Voice notes then go to AudioPlayerActivity, vCalendar files get a notice,
 * and anything else goes to a VIEW intent carrying a FileProvider URI. bind must run before a
 * click, because the listener reads the message field.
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
import com.norvanor.log.Logger;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.ui.activities.AudioPlayerActivity;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public final class FileTransferOpener
{
    public Context context;
    public ImageWorker bubbleCallback;
    ChatBubble chatBubble;
    /**
     * Written by preparePlayback and read by the click handler to build the intent; null when the
     * stored file is missing.
     */
    public File playbackFile;
    /**
     * Comes from the extension of the transfer's name, not of the stored path; null when the file
     * is missing, the name has no extension, or MimeTypeMap knows no type for it.
     */
    String mimeType;
    BbmdsModel messageStore;

    /**
     * Set by bind and read on each click, so a click on a layout that was never bound would read
     * null.
     */
    Message message;

    public FileTransferOpener(Activity activity, BbmdsModel messageStore, ImageWorker bubbleCallback, ChatBubble bubble)
    {
        this.context = activity;
        this.messageStore = messageStore;
        this.bubbleCallback = bubbleCallback;
        this.chatBubble = bubble;
    }

    /**
     * Uses the transfer's display name and falls back to the last segment of the stored path, e.g.
     * name "" with path /data/x/abc.bin gives "abc.bin".
     */
    private static String fileNameOf(FileTransfer fileTransfer)
    {
        String name = fileTransfer.name;
        if (name.isEmpty())
        {
            name = new File(fileTransfer.path).getName();
        }
        return name;
    }

    /**
     * Points playbackFile and mimeType at a file a viewer can recognise by extension. Both fields
     * are cleared first, then set only when the stored file exists, and mimeType only when the
     * name has an extension. Example: name "song.mp3" stored as "abc.bin" compares "mp3"
     * with "bin", so the file is copied to files/tmp/playback/song.mp3 and the mime type comes
     * from "mp3".
     */
    public final void preparePlayback(FileTransfer fileTransfer)
    {
        this.playbackFile = null;
        this.mimeType = null;
        String extension = Files.getFileExtension(fileNameOf(fileTransfer));
        File playbackFile = new File(fileTransfer.path);
        if (playbackFile.exists())
        {
            if (!Files.getFileExtension(playbackFile.getAbsolutePath()).equals(extension))
            {
                // The stored file's extension doesn't match its name.
                // Copy it to a tmp directory under its name so it carries the explicit file extension.
                File tmpDir = new File(context.getFilesDir() + "/tmp/playback");
                // Emptying the directory before each copy leaves only the file about to be
                // written; File.delete removes files and empty subdirectories only.
                tmpDir.mkdirs();
                clearDirectory(tmpDir);
                playbackFile = new File(tmpDir + File.separator + fileNameOf(fileTransfer));
                try
                {
                    // The copy's name comes from the transfer, so a name with separators or ".."
                    // could resolve outside tmpDir; such a name throws here, and the catch falls
                    // back to the stored path.
                    if (!isDirectChild(tmpDir, playbackFile))
                    {
                        throw new IOException("File name does not resolve inside " + tmpDir);
                    }
                    FileUtils.copyFile(new File(fileTransfer.path), playbackFile);
                    try
                    {
                        // ownerOnly false makes the copy readable by every user, not only the
                        // owner; if this fails the copy is still used and the error is only
                        // logged.
                        playbackFile.setReadable(true, false);
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
                catch (Exception e)
                {
                    Logger.error(e);
                    // Just try to use the original path
                    playbackFile = new File(fileTransfer.path);
                }
            }
            this.playbackFile = playbackFile;
            // An empty extension leaves mimeType null, which the click handler reports as a type
            // with no handler.
            if (!extension.isEmpty())
            {
                this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. tmp/playback/a.mp3 passes,
     * while tmp/playback/../a.mp3 and tmp/playback/sub/a.mp3 both fail because their parent is not
     * the directory itself.
     */
    private static boolean isDirectChild(File dir, File file) throws IOException
    {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    private static void clearDirectory(File tmpDir)
    {
        File[] files = tmpDir.listFiles();
        int count = files.length;
        for (int i = 0; i < count; i++)
        {
            files[i].delete();
        }
    }

    /**
     * One listener instance serves every bound layout, so binding another message changes what an
     * earlier layout opens as well.
     */
    public final void bind(View fileTransferLayout, Message message)
    {
        this.message = message;
        fileTransferLayout.setOnClickListener(clickListener);
    }

    final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            chatBubble.flashPressed();
            ConditionalMonitor.startWatching(new Condition()
            {
                @Override
                public final boolean test() throws ObservableException
                {
                    // A message with neither id set is ignored and the condition finishes at once.
                    if (!TextUtils.isEmpty(message.fileTransferId) || !TextUtils.isEmpty(message.pictureTransferId))
                    {
                        Logger.logGesture("FileTransfer Clicked", FileTransferViewHolder.class);
                        FileTransfer fileTransfer = messageStore.getFileTransfer(message.fileTransferId);
                        // MAYBE means the transfer record is not resolved yet; returning false
                        // avoids acting on incomplete data.
                        if (fileTransfer.exists == TriState.MAYBE)
                        {
                            return false;
                        }
                        if (ImageUtil.isTiffFile(fileTransfer.path))
                        {
                            // Files of this type are not opened from here
                            return true;
                        }
                        // Sets playbackFile and mimeType, which every branch below reads.
                        preparePlayback(fileTransfer);
                        if (mimeType == null || mimeType.isEmpty())
                        {
                            Logger.warn("mime type is NULL or empty");
                            UiUtils.showToastWithDuration(context, context.getResources().getString(
                                    R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                            return true;
                        }
                        boolean isAudio = FileTransferUtil.isVoiceNote(fileTransfer);
                        if (isAudio)
                        {
                            final Intent intent = new Intent(context, AudioPlayerActivity.class);
                            // An explicit intent to the in-app player receives a plain file URI,
                            // with no FileProvider grant.
                            intent.setDataAndType(Uri.fromFile(playbackFile), mimeType);
                            context.startActivity(intent);
                        }
                        else if ("text/x-vcalendar".equals(mimeType))
                        {
                            // Calendar files are not opened; tell the user the type is not supported
                            UiUtils.showToast(context, context.getString(R.string.filetransfer_status_file_note_supported));
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri;
                            try
                            {
                                // Other apps get a content URI under this authority; getUriForFile
                                // throws when the file lies outside the provider's configured
                                // paths, and that case leaves uri null.
                                uri = FileProvider.getUriForFile(context, "com.norvanor.fileprovider", playbackFile);
                            }
                            catch (Exception e)
                            {
                                Logger.error(e, "Unable to fetch uri for file " + playbackFile + ", unable to start view action",
                                        new Object[0]);
                                uri = null;
                            }
                            // With no URI nothing is started and the user sees nothing; only the
                            // log records the failure.
                            if (uri != null)
                            {
                                intent.setDataAndType(uri, mimeType);
                                // Gives the receiving app read access to this URI only.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try
                                {
                                    context.startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    // Reached when no installed app accepts the VIEW intent for
                                    // this type.
                                    UiUtils.showToastWithDuration(context, context.getResources().getString(
                                            R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                    // Every handled or skipped case ends the condition; only the MAYBE case above
                    // returns false.
                    return true;
                }
            });
        }
    };
}
