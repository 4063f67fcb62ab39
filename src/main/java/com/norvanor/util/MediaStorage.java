/*
 * Builds and hands out paths under a media root on external storage, with one folder each for
 * videos, images, audios and text. Each of these folders holds a sent subfolder, and the video and
 * image folders also hold a thumbnail subfolder. Every absolute path goes through toAbsolutePath,
 * which first calls createMediaDirectories, so the folder tree and its marker files are checked
 * and created as a side effect of each path lookup. Thumbnails are decoded at a bounded size,
 * either through a bitmap cache or directly, then written as scaled JPEG files into the thumbnail
 * folders.
 */
package com.norvanor.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.norvanor.log.Logger;
import com.norvanor.media.ImageCompressor;
import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.MemoryCacheComponent;
import com.elvefen.android.gms.common2.images.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaStorage {
    /**
     * Fixed once, when the class loads, from the external storage directory at that moment;
     * toRelativePath compares against this exact prefix.
     */
    private static final String mediaRoot = Environment.getExternalStorageDirectory().toString() + "/BBM";
    /**
     * Bounds used when decoding thumbnails; only the width limits the written JPEG, because
     * writeScaledJpeg scales by width alone.
     */
    public static final Size thumbnailSize = new Size(240, 100);

    /**
     * Integer codes passed as the int mediaType argument of the path helpers; values() returns a
     * clone, so callers cannot alter the shared array.
     */
    public static final class MediaType {
        public static final int AUDIO = 3;
        public static final int IMAGE = 2;
        public static final int TEXT = 4;
        public static final int VIDEO = 1;
        private static final int[] VALUES = {VIDEO, IMAGE, AUDIO, TEXT};

        public static int[] values() {
            return VALUES.clone();
        }

        protected MediaType() {
        }
    }

    /**
     * Runs on every toAbsolutePath call. It removes .nomedia markers from the root and the
     * top-level video and image folders, then creates all folders, then creates .nomedia files
     * only in the sent and thumbnail subfolders; the text sent folder gets none. An IOException is
     * logged and the root is returned anyway, so callers get a path even if creation stopped part
     * way.
     */
    public static String createMediaDirectories() {
        String mediaRoot = MediaStorage.mediaRoot;
        try {
            ensureExists(mediaRoot , true);
            // Android's media scanner skips folders holding a .nomedia file, so removing these
            // lets the top-level folders be scanned, while the markers added below keep sent
            // copies and thumbnails out of the scan.
            FileUtils.deleteRecursively(new StringBuilder(mediaRoot).append(File.separator).append(".nomedia").toString());
            FileUtils.deleteRecursively(new StringBuilder(mediaRoot).append(File.separator).append("BBM Videos").append(File.separator).append(".nomedia").toString());
            FileUtils.deleteRecursively(new StringBuilder(mediaRoot).append(File.separator).append("BBM Images").append(File.separator).append(".nomedia").toString());
            ensureExists(mediaRoot + File.separator + "BBM Videos", true);
            ensureExists(mediaRoot + File.separator + "BBM Images", true);
            ensureExists(mediaRoot + File.separator + "BBM Audios", true);
            ensureExists(mediaRoot + File.separator + "BBM Text", true);
            ensureExists(mediaRoot + File.separator + "BBM Videos/thumbnail", true);
            ensureExists(mediaRoot + File.separator + "BBM Images/thumbnail", true);
            ensureExists(mediaRoot + File.separator + "BBM Videos/sent", true);
            ensureExists(mediaRoot + File.separator + "BBM Images/sent", true);
            ensureExists(mediaRoot + File.separator + "BBM Audios/sent", true);
            ensureExists(mediaRoot + File.separator + "BBM Text/sent", true);
            // These are files, not folders: with isFolder false, ensureExists calls createNewFile,
            // which needs the parent folder created above to exist already.
            ensureExists(mediaRoot + File.separator + "BBM Videos/sent" + File.separator + ".nomedia", false);
            ensureExists(mediaRoot + File.separator + "BBM Images/sent" + File.separator + ".nomedia", false);
            ensureExists(mediaRoot + File.separator + "BBM Audios/sent" + File.separator + ".nomedia", false);
            ensureExists(mediaRoot + File.separator + "BBM Videos/thumbnail" + File.separator + ".nomedia", false);
            ensureExists(mediaRoot + File.separator + "BBM Images/thumbnail" + File.separator + ".nomedia", false);
        } catch (IOException e) {
            Logger.error(e, "Cannot create BBM media directory");
        }
        return mediaRoot;
    }

    /**
     * Creates the path only when nothing exists there; an existing entry is returned unchanged,
     * even if its kind differs from isFolder. mkdirs also creates missing parents, while
     * createNewFile throws IOException if the parent is absent. Callers get the File whether or
     * not creation succeeded.
     */
    public static File ensureExists(String path, boolean isFolder) throws IOException {
        File folder = new File(path);
        if (!folder.exists()) {
            if (isFolder) {
                folder.mkdirs();
            } else {
                folder.createNewFile();
            }
        }
        return folder;
    }

    /**
     * The argument is appended to the video folder path, so it is treated as a name relative to
     * that folder, and an empty file is created there.
     */
    static File createVideoFile(String absoluteFileName) throws IOException {
        return ensureExists(toAbsolutePath("BBM Videos") + File.separator + absoluteFileName, false);
    }

    /**
     * Names the thumbnail by the current time in milliseconds and always puts it in the image
     * thumbnail folder (type 2, IMAGE), whatever mimeType says. For example, millis 12345 gives
     * the image thumbnail folder plus "/12345". The preview item is built even when saveThumbnail
     * returns null.
     */
    public static MediaPreviewItem createPreview(ImageCompressor.CompressionResult result, MemoryCacheComponent bitmapCache, String mimeType) throws OutOfMemoryError {
        String thumbPath = getAbsoluteThumbnailPath(String.valueOf(System.currentTimeMillis()), 2);
        saveThumbnail(result.getCompressedPath(), thumbPath, bitmapCache);
        return new MediaPreviewItem(result.getOriginalPath(), result.getCompressedPath(), thumbPath, mimeType);
    }

    /**
     * Decodes the image at up to 240x100, through the cache when one is given and by sampled
     * decoding otherwise. With a cache, the bitmap is put into the cache after saving, so it is
     * not recycled here. Without one, it is recycled to free its pixels once written. Returns null
     * when decoding gives no bitmap or writing fails.
     */
    public static File saveThumbnail(String imagePath, String thumbnailPath, MemoryCacheComponent bitmapCache) throws OutOfMemoryError {
        Size size = thumbnailSize;
        Bitmap thumb = null;
        if (bitmapCache != null) {
            thumb = bitmapCache.loadBitmap(imagePath, size.getWidth(), size.getHeight());
        } else {
            thumb = ImageUtil.decodeSampledFile(imagePath, size.getWidth(), size.getHeight());
        }
        File file = null;
        if (thumb != null) {
            file = saveBitmap(thumb, thumbnailPath);
            if (bitmapCache != null) {
                bitmapCache.cache.put(thumb);
            } else {
                thumb.recycle();
            }
        }
        return file;
    }

    public static File saveBitmap(Bitmap bitmap, String path) throws OutOfMemoryError {
        // Scales to the thumbnail width of 240; the height follows the aspect ratio.
        return writeScaledJpeg(bitmap, path, thumbnailSize.getWidth());
    }

    // Writes the bitmap as a low-quality JPEG, scaled down to at most the given width; returns null on failure.
    private static File writeScaledJpeg(Bitmap bitmap, String path, int width) {
        File file = new File(path);
        // Removes any earlier file at this path before the stream opens it.
        if (file.exists()) {
            file.delete();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Only wider bitmaps are scaled. For example, 480x200 gives ratio 2.0 and a 240x100
            // copy, and 1000x333 gives ratio 4.1667 and a height of round(79.92) = 80. Narrower
            // bitmaps are written at their own size.
            if (bitmap.getWidth() > width) {
                float ratio = ((float) bitmap.getWidth()) / width;
                // The local variable now refers to the scaled copy; the caller's bitmap is not
                // changed.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.round(bitmap.getHeight() / ratio), true);
            }
            // Quality 20 out of 100 keeps thumbnail files small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
            out.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from opening the stream, gives null; the finally block
            // closes the stream either way.
            return null;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Returns a path relative to the media root. Only VIDEO and IMAGE have thumbnail folders, and
     * any other type leaves folder empty. For example, "a.jpg" with AUDIO gives "/a.jpg", which
     * toAbsolutePath appends to the root without adding a separator.
     */
    public static String getThumbnailPath(String fileName, int mediaType) {
        String folder = "";
        if (mediaType == MediaType.VIDEO) {
            folder = "BBM Videos/thumbnail";
        } else if (mediaType == MediaType.IMAGE) {
            folder = "BBM Images/thumbnail";
        }
        return String.format("%s/%s", folder, fileName);
    }

    /**
     * Same relative form as getThumbnailPath: ("v.mp4", VIDEO) gives the video sent folder plus
     * "/v.mp4", and an unknown type gives "/v.mp4".
     */
    public static String getSentPath(String fileName, int mediaType) {
        String folder = "";
        switch (mediaType) {
            case MediaType.VIDEO:
                folder = "BBM Videos/sent";
                break;
            case MediaType.IMAGE:
                folder = "BBM Images/sent";
                break;
            case MediaType.AUDIO:
                folder = "BBM Audios/sent";
                break;
            case MediaType.TEXT:
                folder = "BBM Text/sent";
                break;
        }
        return String.format("%s/%s", folder, fileName);
    }

    /**
     * Unlike getSentPath, this returns an absolute path, and the folder tree is created on the
     * way.
     */
    public static String getSentDirectory(int mediaType) {
        String folder = "";
        switch (mediaType) {
            case MediaType.VIDEO:
                folder = "BBM Videos/sent";
                break;
            case MediaType.IMAGE:
                folder = "BBM Images/sent";
                break;
            case MediaType.AUDIO:
                folder = "BBM Audios/sent";
                break;
            case MediaType.TEXT:
                folder = "BBM Text/sent";
                break;
        }
        // Unknown types fall through with an empty folder and yield the root itself.
        return toAbsolutePath(folder);
    }

    public static String getSentVideoPath(String fileName) {
        return toAbsolutePath(getSentPath(fileName, MediaType.VIDEO));
    }

    public static String getSentImagePath(String fileName) {
        return toAbsolutePath(getSentPath(fileName, MediaType.IMAGE));
    }

    public static String getSentTextPath(String fileName) {
        // Its one caller records voice notes, which belong in the audio sent folder.
        return toAbsolutePath(getSentPath(fileName, MediaType.AUDIO));
    }

    public static String getAbsoluteThumbnailPath(String fileName, int mediaType) {
        return toAbsolutePath(getThumbnailPath(fileName, mediaType));
    }

    public static String getVideosDirectory() {
        return toAbsolutePath("BBM Videos");
    }

    /**
     * Each call runs createMediaDirectories, so resolving a path also creates any missing folders
     * and marker files. A separator is added only when relativePath lacks a leading one, so "x"
     * and "/x" both give the root plus "/x".
     */
    public static String toAbsolutePath(String relativePath) {
        StringBuilder absolutePath = new StringBuilder(createMediaDirectories());
        if (!relativePath.startsWith(File.separator)) {
            absolutePath.append(File.separatorChar);
        }
        return absolutePath.append(relativePath).toString();
    }

    /**
     * Reverses toAbsolutePath for paths under the root. replace removes every occurrence of the
     * root plus separator, not only the leading one. Paths outside the root, including the bare
     * root with no trailing separator, throw IllegalArgumentException.
     */
    public static String toRelativePath(String absolutePath) {
        if (absolutePath.startsWith(mediaRoot + File.separator)) {
            return absolutePath.replace(mediaRoot + File.separator, "");
        }
        throw new IllegalArgumentException("Absolute path should be inside BBM external directory");
    }
}
