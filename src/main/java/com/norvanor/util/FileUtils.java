/*
 * Static helpers for local files: copying, reading as bytes, text or JSON, deleting, MD5 hashing,
 * size formatting and classifying paths by extension. Classification goes through one lowercase
 * extension table that is filled on first use and shared by the is* checks and getFileIcon.
 * getFileIcon then maps the resulting type through a second lazily filled table of drawable ids.
 * Most readers catch their own failures, log them and return null, an empty value or a default,
 * while copyFile and readFileText throw to the caller.
 */
package com.norvanor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {
    /**
     * Drawable ids per type, filled by getFileIcon the first time it finds the map empty; Unknown,
     * Text and DRM get no entry and so fall back to the generic icon.
     */
    private static final EnumMap<FileType, Integer> iconCache = new EnumMap(FileType.class);
    /**
     * Lowercase extension without the dot mapped to its type, filled by fileTypeOf on first use;
     * an extension not listed yields null rather than Unknown.
     */
    private static final Map<String, FileType> extensionTypes = new HashMap();

    /**
     * fileTypeOf never returns Unknown; callers see null for unlisted extensions.
     */
    public enum FileType {
        Unknown,
        Image,
        Audio,
        VoiceNote,
        Video,
        MsWord,
        MsExcel,
        MsPowerPoint,
        AdobeReader,
        Text,
        ContactCard,
        Calendar,
        DRM
    }

    public static void copyFile(String src, String dest) throws IOException, NonReadableChannelException, NonWritableChannelException {
        copyFile(new File(src), new File(dest));
    }

    /**
     * Reads the whole file with a single read sized by the file length and parses it as UTF-8
     * JSON. Returns null when the file is missing (FileNotFoundException is an IOException),
     * empty, not valid JSON or too large to allocate.
     */
    public static JSONObject readJsonFile(String path) {
        JSONObject data = null;
        try {
            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // A single read may return fewer bytes than asked; the unread tail then stays
                // zero-filled and parsing still goes ahead after the warning.
                int size = (int) file.length();
                byte[] fileBytes = new byte[size];
                int numBytesRead = inputStream.read(fileBytes, 0, size);
                // An empty file gives size 0, so read returns 0 and data stays null.
                if (numBytesRead == 0) {
                    Logger.info("Attempted read of attachment list return 0 bytes", new Object[0]);
                } else {
                    if (numBytesRead != size) {
                        Logger.warn("Read of file did not match expected size, will attempt JSON conversion regardless");
                    }
                    data = new JSONObject(new String(fileBytes, "UTF-8"));
                }
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        } catch (OutOfMemoryError ex) {
            Logger.error(ex, "getJsonFromFile failed because OutOfMemoryError", new Object[0]);
        } catch (JSONException ex) {
            Logger.error(ex, "getJsonFromFile failed because JSONException", new Object[0]);
        } catch (IOException ex) {
            Logger.error(ex, "getJsonFromFile failed because IOException", new Object[0]);
        }
        return data;
    }

    /**
     * The destination is created or truncated; the source size is taken once, so bytes appended to
     * the source during the copy are not included.
     */
    public static void copyFile(File srFile, File dtFile) throws IOException, NonReadableChannelException, NonWritableChannelException {
        FileInputStream inStream = new FileInputStream(srFile);
        try {
            FileOutputStream outStream = new FileOutputStream(dtFile.getPath());
            try {
                FileChannel inC = inStream.getChannel();
                FileChannel outC = outStream.getChannel();
                long size = inC.size();
                long position = 0;
                while (position < size) {
                    // transferTo may move fewer bytes than requested, so the loop advances
                    // position by each count until the snapshot size is reached.
                    long count = inC.transferTo(position, size - position, outC);
                    // A call that moves nothing ends the loop, so it cannot spin forever on a
                    // stalled transfer.
                    if (count <= 0) {
                        break;
                    }
                    position += count;
                }
                outStream.flush();
            } finally {
                // Closing a stream closes its channel as well.
                outStream.close();
            }
        } finally {
            // Runs even when opening the output stream throws, so the input is never left open.
            inStream.close();
        }
    }

    /**
     * Picks the largest 1024-based unit the size reaches and formats it with two decimals, e.g.
     * 1536 bytes gives "1.50" in filesize_kb and 1048576 gives "1.00" in filesize_mb. Below 1024
     * the raw count is passed unformatted.
     */
    public static String formatFileSize(Context context, long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes >= 1073741824L) {
            return context.getString(R.string.filesize_gb, new Object[]{df.format(((double) bytes) / 1.073741824E9d)});
        } else if (bytes >= 1048576) {
            return context.getString(R.string.filesize_mb, new Object[]{df.format(((double) bytes) / 1048576.0d)});
        } else {
            if (bytes >= 1024) {
                return context.getString(R.string.filesize_kb, new Object[]{df.format(((double) bytes) / 1024.0d)});
            }
            return context.getString(R.string.filesize_b, new Object[]{Long.valueOf(bytes)});
        }
    }

    /**
     * Example: "a/b.PDF" has extension "PDF", which fileTypeOf lowercases to AdobeReader and so
     * gets filetype_pdf. With no extension the lookup gives null, EnumMap.containsKey(null) is
     * false, and the generic icon is returned.
     */
    public static int getFileIcon(String filePath) {
        FileType fileType = fileTypeOf(Files.getFileExtension(filePath));
        if (iconCache.isEmpty()) {
            iconCache.put(FileType.Audio, Integer.valueOf(R.drawable.filetype_music));
            iconCache.put(FileType.Video, Integer.valueOf(R.drawable.filetype_video));
            iconCache.put(FileType.MsWord, Integer.valueOf(R.drawable.filetype_doc));
            iconCache.put(FileType.MsExcel, Integer.valueOf(R.drawable.filetype_xls));
            iconCache.put(FileType.MsPowerPoint, Integer.valueOf(R.drawable.filetype_ppt));
            iconCache.put(FileType.AdobeReader, Integer.valueOf(R.drawable.filetype_pdf));
            iconCache.put(FileType.Calendar, Integer.valueOf(R.drawable.filetype_cal));
            iconCache.put(FileType.ContactCard, Integer.valueOf(R.drawable.filetype_vcf));
            iconCache.put(FileType.VoiceNote, Integer.valueOf(R.drawable.filetype_voicenote));
            iconCache.put(FileType.Image, Integer.valueOf(R.drawable.filetype_pic));
        }
        return iconCache.containsKey(fileType) ? ((Integer) iconCache.get(fileType)).intValue() : R.drawable.filetype_generic;
    }

    /**
     * Truncates to three characters and keeps the case, e.g. "report.docx" gives "doc" and
     * "x.jpeg" gives "jpe".
     */
    public static String getShortExtension(String filePath) {
        String ext = Files.getFileExtension(filePath);
        if (ext.length() > 3) {
            return ext.substring(0, 3);
        }
        return ext;
    }

    /**
     * Like the other is* checks, this matches on the extension alone, case-insensitively, and
     * never looks at file contents.
     */
    public static boolean isContactCard(String filePath) {
        return fileTypeOf(Files.getFileExtension(filePath)) == FileType.ContactCard;
    }

    public static boolean isImage(String filePath) {
        return fileTypeOf(Files.getFileExtension(filePath)) == FileType.Image;
    }

    public static boolean isVoiceNote(String filePath) {
        return fileTypeOf(Files.getFileExtension(filePath)) == FileType.VoiceNote;
    }

    public static boolean isVideo(String filePath) {
        return fileTypeOf(Files.getFileExtension(filePath)) == FileType.Video;
    }

    /**
     * Integer division truncates, so a 1.9 MB file reports 1; a missing file has length 0 and
     * reports 0.
     */
    public static long getFileSizeMb(String filePath) {
        return (new File(filePath).length() / 1024) / 1024;
    }

    private static FileType fileTypeOf(String fileExtension) {
        if (extensionTypes.isEmpty()) {
            extensionTypes.put("doc", FileType.MsWord);
            extensionTypes.put("docx", FileType.MsWord);
            extensionTypes.put("dot", FileType.MsWord);
            extensionTypes.put("rtf", FileType.MsWord);
            extensionTypes.put("xls", FileType.MsExcel);
            extensionTypes.put("xlsx", FileType.MsExcel);
            extensionTypes.put("xlb", FileType.MsExcel);
            extensionTypes.put("xlt", FileType.MsExcel);
            extensionTypes.put("ppt", FileType.MsPowerPoint);
            extensionTypes.put("pps", FileType.MsPowerPoint);
            extensionTypes.put("pptx", FileType.MsPowerPoint);
            extensionTypes.put("ppsx", FileType.MsPowerPoint);
            extensionTypes.put("pdf", FileType.AdobeReader);
            extensionTypes.put("bmp", FileType.Image);
            extensionTypes.put("gif", FileType.Image);
            extensionTypes.put("jpeg", FileType.Image);
            extensionTypes.put("jpg", FileType.Image);
            extensionTypes.put("png", FileType.Image);
            extensionTypes.put("svg", FileType.Image);
            extensionTypes.put("svgz", FileType.Image);
            extensionTypes.put("tif", FileType.Image);
            extensionTypes.put("tiff", FileType.Image);
            extensionTypes.put("amr", FileType.VoiceNote);
            extensionTypes.put("mid", FileType.Audio);
            extensionTypes.put("midi", FileType.Audio);
            extensionTypes.put("m3u", FileType.Audio);
            extensionTypes.put("wma", FileType.Audio);
            extensionTypes.put("wav", FileType.Audio);
            extensionTypes.put("mp3", FileType.Audio);
            extensionTypes.put("ogg", FileType.Audio);
            extensionTypes.put("3gp", FileType.Video);
            extensionTypes.put("3gpp", FileType.Video);
            extensionTypes.put("3g2", FileType.Video);
            extensionTypes.put("3gpp2", FileType.Video);
            extensionTypes.put("mp4", FileType.Video);
            extensionTypes.put("mpg", FileType.Video);
            extensionTypes.put("mpeg", FileType.Video);
            extensionTypes.put("qt", FileType.Video);
            extensionTypes.put("mov", FileType.Video);
            extensionTypes.put("wmv", FileType.Video);
            extensionTypes.put("avi", FileType.Video);
            extensionTypes.put("html", FileType.Text);
            extensionTypes.put("xhtml", FileType.Text);
            extensionTypes.put("txt", FileType.Text);
            extensionTypes.put("xml", FileType.Text);
            extensionTypes.put("wpd", FileType.Text);
            extensionTypes.put("vcf", FileType.ContactCard);
            extensionTypes.put("vcs", FileType.Calendar);
            extensionTypes.put("dcf", FileType.DRM);
            extensionTypes.put("dm", FileType.DRM);
            extensionTypes.put("dr", FileType.DRM);
        }
        return (FileType) extensionTypes.get(fileExtension.toLowerCase(Locale.US));
    }

    /**
     * Deletes only non-directory entries directly inside dir that pass the filter; subdirectories
     * are left alone and failed deletions are ignored.
     */
    public static void deleteFiles(File dir, FileFilter filter) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(filter);
            int length = files.length;
            for (int i = 0; i < length; i++) {
                File f = files[i];
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * A null or empty path does nothing.
     */
    public static void deleteRecursively(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteRecursive(new File(path));
        }
    }

    /**
     * Depth-first: children are removed before their parent because a non-empty directory cannot
     * be deleted. The first failure stops the walk and returns false, leaving the remaining
     * entries in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Takes the text after the last '.' of the name part only, so "dir.v2/readme" gives "" and
     * "a.tar.gz" gives "gz". Unlike the Guava call used elsewhere here, the result is lowercased
     * in the default locale.
     */
    public static String getFileExtension(String filename) {
        String ext;
        File file = new File(filename);
        int dot = file.getName().lastIndexOf(46);
        if (dot == -1) {
            ext = "";
        } else {
            ext = file.getName().substring(dot + 1);
        }
        return ext.toLowerCase();
    }

    /**
     * Never returns null. An empty array comes back for an empty path, a missing file, a size of 4
     * MB or more, or any read failure; an OutOfMemoryError is also counted by the event tracker.
     */
    public static byte[] readFileBytes(String path) {
        byte[] mediaData = new byte[0];
        if (StringUtils.isEmpty(path)) {
            return mediaData;
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                return mediaData;
            }
            FileInputStream inputStream = new FileInputStream(file);
            try {
                long size = file.length();
                // Files of 4 MB or more are not read into memory
                if (!UiUtils.checkCondition(size < 4194304, "Trying to read a file larger then 4mb into memory")) {
                    mediaData = StreamUtils.readBytes(inputStream, (int) size);
                }
                return mediaData;
            } catch (IOException ex) {
                Logger.error((Throwable) ex, "filePathToByteArray couldn't read from path %s", path);
                return mediaData;
            } catch (OutOfMemoryError ex) {
                Logger.error((Throwable) ex, "OOM filePathToByteArray couldn't read from path %s", path);
                Alaskaki.getEventTracker().incrementOutOfMemory();
                return mediaData;
            } catch (Exception ex) {
                Logger.error((Throwable) ex);
                return mediaData;
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        } catch (FileNotFoundException ex) {
            Logger.error(ex, "filePathToByteArray couldn't open path %s", path);
            return mediaData;
        }
    }

    /**
     * Keeps what follows the last separator; with no separator lastIndexOf gives -1, so the whole
     * path is returned, and "a/b/" gives "".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * Strips from the last dot only, e.g. "archive.tar.gz" gives "archive.tar", and ".hidden"
     * gives "".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int extensionIndex = name.lastIndexOf(46);
        if (extensionIndex >= 0) {
            return name.substring(0, extensionIndex);
        }
        return name;
    }

    public static boolean fileExists(String filePath) {
        return !StringUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * An empty path or missing file gives "", but computeMd5 can still return null if reading
     * fails.
     */
    public static String getFileMd5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        return computeMd5(file);
    }

    /**
     * Streams the file in 2048-byte chunks so memory use does not grow with file size, and returns
     * 32 lowercase hex characters, or null on any failure.
     */
    public static String computeMd5(File file) {
        String md5 = null;
        try {
            byte[] buffer = new byte[2048];
            InputStream inputStream = null;
            byte[] digest = null;
            try {
                inputStream = new FileInputStream(file);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = inputStream.read(buffer)) > 0) {
                    messageDigest.update(buffer, 0, read);
                }
                digest = messageDigest.digest();
            } catch (NoSuchAlgorithmException ex) {
                Logger.info("Generating MD5 of Channel Image failed NoSuchAlgorithmException", new Object[0]);
            } catch (FileNotFoundException ex) {
                Logger.info("Generating MD5 of Channel Image failed FileNotFoundException", new Object[0]);
            } catch (IOException ex) {
                Logger.info("Generating MD5 of Channel Image failed IOException", new Object[0]);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Logger.info("Generating MD5 of Channel Image failed to close file IOException", new Object[0]);
                    }
                }
            }
            if (digest != null) {
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking makes the byte unsigned, e.g. -1 becomes 255 and gives "ff"; 10
                    // gives "a", which is padded to "0a" so each byte yields exactly two
                    // characters.
                    String part = Integer.toHexString(digest[i] & 0xff);
                    if (part.length() == 1) {
                        part = "0" + part;
                    }
                    hex.append(part);
                }
                md5 = hex.toString();
            }
        } catch (OutOfMemoryError ex) {
            Logger.info("Generating MD5 of Channel Image failed OutOfMemoryError", new Object[0]);
        }
        return md5;
    }

    /**
     * Decodes with the platform default charset and ends every line, including the last, with the
     * system line separator, whatever endings the file used; an empty file gives "".
     */
    public static String readFileText(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            boolean done = false;
            while (!done) {
                String line = br.readLine();
                if (line == null) {
                    done = true;
                }
                if (line != null) {
                    sb.append(line + System.getProperty("line.separator"));
                }
            }
        } finally {
            br.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * Reads the "_data" column of the first row. A null cursor falls back to the URI's own path,
     * while no rows or no such column give null.
     */
    public static String getFilePathFromUri(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        String document_id = null;
        try {
            int index = cursor.getColumnIndex("_data");
            if (cursor.moveToFirst() && index >= 0) {
                document_id = cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return document_id;
    }
}
