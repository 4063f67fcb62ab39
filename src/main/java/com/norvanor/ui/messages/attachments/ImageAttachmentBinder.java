/*
 * Shows a thumbnail for an image or video attachment and opens the file when it is tapped.
 * bindImage calls preparePlayback to resolve the file, copying it under its real name when the
 * stored extension differs. It then shows a cached bitmap, or starts a VideoFrameTask that later
 * fills the view and the cache. bindClick installs a shared listener whose Condition waits while
 * the transfer's existence is MAYBE, calls preparePlayback again, and starts a VIEW intent through
 * a FileProvider URI. Only bindImage sets the message field, so it must run before a click.
 */
package com.norvanor.ui.messages.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.log.Logger;
import com.norvanor.messages.viewholders.group.VideoChatViewHolder;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.util.VideoFrameTask;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaFileUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.media.BitmapLoader;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ImageAttachmentBinder
{
    /**
     * Set by bindImage and read when the listener fires.
     */
    Message message;
    /**
     * Written by preparePlayback from both bindImage and the click path, so whichever call ran
     * last decides its value.
     */
    File file;
    String mimeType;
    Context context;
    BbmdsModel messageStore;

    public ImageAttachmentBinder(Activity activity, BbmdsModel messageStore)
    {
        this.context = activity;
        this.messageStore = messageStore;
    }

    /**
     * The display name wins; an empty name falls back to the file name at the end of the stored
     * path.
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
     * Sets file and mimeType from the transfer. When the stored file is missing, both fields
     * are cleared, so the null/exists check in bindImage is what guards the load.
     */
    final void preparePlayback(FileTransfer fileTransfer)
    {
        this.file = null;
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
                // Each preparation deletes earlier copies, so only the current attachment's copy
                // stays in tmp/playback.
                tmpDir.mkdirs();
                clearDirectory(tmpDir);
                playbackFile = new File(tmpDir + File.separator + fileNameOf(fileTransfer));
                try
                {
                    // Rejects transfer names that would place the copy anywhere but directly in
                    // tmpDir; the exception falls to the catch below, which reuses the stored
                    // path.
                    if (!isDirectChild(tmpDir, playbackFile))
                    {
                        throw new IOException("File name does not resolve inside " + tmpDir);
                    }
                    FileUtils.copyFile(new File(fileTransfer.path), playbackFile);
                    try
                    {
                        // Lets other users read the copy too; a failure here is logged, and the
                        // copy is kept.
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
            this.file = playbackFile;
            // No extension means no mime type, and the click handler then shows the no-handler
            // notice.
            if (!extension.isEmpty())
            {
                this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
    }

    /**
     * Passes only when the file's canonical parent equals the canonical directory, e.g.
     * tmp/playback/x.jpg passes and tmp/playback/../x.jpg fails.
     */
    private static boolean isDirectChild(File dir, File file) throws IOException
    {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    private static void clearDirectory(File tmpDir)
    {
        // Deletion results are not checked, so a file that cannot be deleted simply stays.
        File[] files = tmpDir.listFiles();
        int count = files.length;
        for (int i = 0; i < count; i++)
        {
            files[i].delete();
        }
    }

    /**
     * Draws from the cache when it can, otherwise starts an asynchronous frame load; sizeCallback
     * hears the bitmap's size in both cases.
     */
    public final void bindImage(Message m, ObservingImageView imageView, final BitmapLoader bitmapLoader, final FileTransfer fileTransfer, final VideoChatViewHolder.SizeCallback sizeCallback)
    {
        message = m;
        preparePlayback(fileTransfer);

        // Also covers a file that disappears between preparePlayback and this check.
        if (file == null || !file.exists())
        {
            imageView.setImageDrawable(null);
            return;
        }

        final BitmapLoader.LoadRequest.LoadRequestFields fields = new BitmapLoader.LoadRequest.LoadRequestFields();
        fields.imageView = imageView;
        fields.url = file.getPath();
        fields.sizeCallback = sizeCallback;
        final BitmapLoader.LoadRequest request = fields.build();
        // Without a target view there is nothing to draw into, so the load is skipped.
        if (request.view == null)
        {
            return;
        }

        if (MediaFileUtils.fileExists(request.url))
        {
            // The cache is keyed by file path, the same key that onThumbnail stores under below.
            final Bitmap cachedBitmap = bitmapLoader.cache.get(request.url);
            if (cachedBitmap != null)
            {
                // A cache hit is drawn synchronously, and its size is reported before the bitmap
                // is set.
                BitmapLoader.notifySize(request.sizeCallback, request.view.getContext(), cachedBitmap);
                request.view.setImageBitmap(cachedBitmap);
            }
            else
            {
                // Only a weak reference is held, so a pending task does not keep a discarded view
                // alive.
                final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(request.view);
                // Start the loading request
                bitmapLoader.loader = new VideoFrameTask(request.view.getContext(), new VideoFrameTask.ThumbnailCallback()
                {
                    @Override
                    public final void onThumbnail(Bitmap bm)
                    {
                        // If the view is gone when the frame arrives, the result is dropped and
                        // not cached.
                        ImageView view = viewRef.get();
                        if (view == null)
                        {
                            return;
                        }

                        BitmapLoader.notifySize(request.sizeCallback, view.getContext(), bm);
                        view.setImageBitmap(bm);
                        // Caching after drawing lets the next bind of the same path take the
                        // synchronous branch.
                        bitmapLoader.cache.put(request.url, bm);
                    }
                });

                // Passes the path as the task's argument; onThumbnail runs once the frame has been
                // produced.
                bitmapLoader.loader.execute(request.url);
            }
        }
        else
        {
            // For a missing file, notifySize gets no callback and no bitmap, and the image view is
            // left as it was.
            BitmapLoader.notifySize(null, request.view.getContext(), null);
        }
    }

    /** Click listener that opens the attached file in a viewing app. */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            ConditionalMonitor.startWatching(new Condition()
            {
                @Override
                public final boolean test() throws ObservableException
                {
                    if (!TextUtils.isEmpty(message.fileTransferId) || !TextUtils.isEmpty(message.pictureTransferId))
                    {
                        Logger.logGesture("FileTransfer Clicked", FileTransferViewHolder.class);
                        FileTransfer fileTransfer = messageStore.getFileTransfer(message.fileTransferId);
                        // An existence still unknown keeps the condition unsatisfied, so nothing
                        // opens from partial data.
                        if (fileTransfer.exists == TriState.MAYBE)
                        {
                            return false;
                        }
                        if (ImageUtil.isTiffFile(fileTransfer.path))
                        {
                            // Files of this type are not opened from here
                            return true;
                        }
                        // Resolves the file again, since bindImage may have run for another
                        // message in the meantime.
                        preparePlayback(fileTransfer);
                        if (mimeType == null || mimeType.isEmpty())
                        {
                            Logger.warn("mime type is NULL or empty");
                            UiUtils.showToastWithDuration(context, context.getResources().getString(
                                    R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                            return true;
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri;
                        try
                        {
                            // Fails for files outside the provider's configured paths; that case
                            // is logged and nothing opens.
                            uri = FileProvider.getUriForFile(context, "com.norvanor.fileprovider", file);
                        }
                        catch (Exception e)
                        {
                            Logger.error(e, "Unable to fetch uri for file " + file + ", unable to start view action",
                                    new Object[0]);
                            uri = null;
                        }
                        if (uri != null)
                        {
                            intent.setDataAndType(uri, mimeType);
                            // Gives the chosen viewer read access to this content URI only.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try
                            {
                                context.startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // Shown when no installed app can view this mime type.
                                UiUtils.showToastWithDuration(context, context.getResources().getString(
                                        R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    // Any outcome other than the MAYBE wait ends the condition.
                    return true;
                }
            });
        }
    };

    /**
     * Installs the shared listener; the message it opens is the one bindImage stored last.
     */
    public final void bindClick(View mediaLayout)
    {
        mediaLayout.setOnClickListener(clickListener);
    }
}
