package com.norvanor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MediaFileUtils {

  /**
   * Returns null if the file does not exist. When Files.getFileExtension of its absolute path differs from
   * fileExtension, the file is copied below files/tmp/playback and the copy returned; if copying
   * fails, the original file is returned.
   */
  private static File resolvePlayableFile(final String filePath, final String fileExtension, final Activity owningActivity) {
    File mediaFile = new File(filePath);

    // File doesn't exist - no where to play from.
    if (!mediaFile.exists()) {
      mediaFile = null;
    }
    // file exists so check if it's the correct extension
    else if (!Files.getFileExtension(mediaFile.getAbsolutePath()).equals(fileExtension)) {
      // Extension differs, copy the file to a temporary playback location.
      final File tmpDir = new File(owningActivity.getFilesDir() + "/tmp/playback");
      tmpDir.mkdirs();
      // Emptied first so only the latest playback copy is kept.
      deleteFiles(tmpDir);
      // Save file with original extension
      final String playbackPath = tmpDir + File.separator + filePath;
      final File playbackFile = new File(playbackPath);
      try {
        FileUtils.copyFile(mediaFile, playbackFile);
        mediaFile = playbackFile;
        // External apps need to be able to access this file
        mediaFile.setReadable(true, false);
      } catch (final Exception ex) {
        Logger.error(ex);
      }
    }

    return mediaFile;
  }

  private static void deleteFiles(final File directory) {
    final File[] files = directory.listFiles();
    for (final File f : files) {
      f.delete();
    }
  }

  /**
   * Opens a video file in an external viewer, copying it to a temporary playback location first if needed.
   */
  public static void openVideoFile(final Activity activity, final String videoFilePath) {
    final String fileExtension = Files.getFileExtension(videoFilePath);
    final File mediaFile = resolvePlayableFile(videoFilePath, fileExtension, activity);
    // An empty extension yields no MIME type, so it is handled like a missing file.
    if ((mediaFile != null) && (!fileExtension.isEmpty())) {
      final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
      final Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);

      Uri mediaUri = null;
      try {
        // If the file lies outside the paths configured for this authority, this throws and
        // nothing is launched.
        mediaUri = FileProvider.getUriForFile(activity, "com.norvanor.fileprovider", mediaFile);
      } catch (final Exception e) {
        Logger.error(e, "Unable to fetch uri for file "+mediaFile+", unable to start view action");
      }
      if (mediaUri != null) {
        intent.setDataAndType(mediaUri, mimeType);
        // Lets the receiving app read the content URI without its own storage permission.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
          activity.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
          UiUtils.showToastWithDuration(activity, activity.getResources().getString(R.string.filetransfer_status_nohandlerforfiletype), Toast.LENGTH_SHORT);
        }
      }
    } else {
      Toast.makeText(activity, "Cannot Play Video", Toast.LENGTH_SHORT).show();
      Logger.warn("Unable to open file for "+videoFilePath+", unable to start view action", new Object[0]);
    }
  }

  /**
   * Builds "<name>_<millis>.mp4" from the last path segment with every ".mp4" removed; an empty
   * name gives just the millis. E.g. "/a/clip.mp4" at 1000 gives "clip_1000.mp4".
   */
  public static String createVideoFileName(final String uri) {
    String fileName = String.valueOf(System.currentTimeMillis());
    try {
      final File file = new File(uri);
      if (!TextUtils.isEmpty(file.getName())) {
        fileName = file.getName();
        if (fileName.contains(".mp4")) {
          fileName = fileName.replace(".mp4", "");
        }
        fileName = fileName+"_"+String.valueOf(System.currentTimeMillis());
      }
    } catch (final Exception e) {
      Logger.warn(e, "Unable to get file name");
    }
    return MediaStorage.getSentVideoPath(fileName+".mp4");
  }

  /**
   * Takes the sync frame at or before 0.5 s (the time is in microseconds) and saves it under a
   * millis-based name. Returns null on OutOfMemoryError or when the video cannot be read.
   */
  public static String createThumbnail(final String videoFilePath) {
    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    File thumbnailFile = null;
    try {
      setRetrieverSource(retriever, videoFilePath);
      final Bitmap bitmap = retriever.getFrameAtTime(500000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
      final String thumbnailPath = MediaStorage.getAbsoluteThumbnailPath(String.valueOf(System.currentTimeMillis()),
              MediaStorage.MediaType.VIDEO);
      thumbnailFile =  MediaStorage.saveBitmap(bitmap, thumbnailPath);
    } catch(final OutOfMemoryError e) {
      Logger.error(e, "Out of memory  occurs when creating video thumbnails");
    } catch (final RuntimeException e) {
      Logger.error(e, "Unable to read video when creating video thumbnails");
    }
    try { retriever.release(); } catch (IOException e) { Logger.error(e); }
    return thumbnailFile != null ? thumbnailFile.getPath() : null;
  }

  /**
   * True only for an existing regular file; null or a directory gives false.
   */
  public static boolean fileExists(final String mediaPath) {
    boolean exists = false;
    if (mediaPath != null) {
      final File file = new File(mediaPath);
      exists =  file.exists() && file.isFile();
    }
    return exists;
  }

  /**
   * Returns Uri.EMPTY when the file cannot be created.
   */
  static Uri createVideoUri() {
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US);
    final String date = dateFormat.format(new Date());
    final File returnImageFile;
    try {
      returnImageFile = MediaStorage.createVideoFile("VID_" + date + ".mp4");
      return Uri.fromFile(returnImageFile);
    } catch (final IOException e) {
      e.printStackTrace();
    }
    return Uri.EMPTY;
  }

  /**
   * An IOException is rethrown unchecked, so callers need no throws clause; the stream is closed
   * in every case.
   */
  public static void setRetrieverSource(final MediaMetadataRetriever retriever, final String filePath) throws RuntimeException {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(filePath);
      retriever.setDataSource(inputStream.getFD());
    } catch (final IOException ex) {
      throw new RuntimeException(ex);
    } finally {
      StreamUtils.closeQuietly(inputStream);
    }
  }
}
