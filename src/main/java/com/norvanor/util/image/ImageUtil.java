/*
 * Static Android helpers for decoding, orienting, resizing, compressing and classifying images,
 * plus bitmap and drawable conversions, gallery saving and activity lifecycle checks. Several
 * loaders use the same two-pass decode. A bounds-only pass fills outWidth, outHeight and
 * outMimeType, and calculateInSampleSize turns those into a sample factor. Optional bitmap reuse
 * and low-quality settings are then applied, and a second pass decodes the pixels, after which the
 * EXIF angle from getExifRotation may rotate the result. JPEG compression writes to a path and
 * lowers first quality, then pixel size, until the file fits a byte limit. The methods read two
 * mutable static fields: the cached contact photo size and the low-quality flag.
 */
package com.norvanor.util.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public final class ImageUtil {

    /**
     * Four values compared in order against the first four bytes of a stream or array by
     * isGifStream and isAnimatedGif; every one must match for the input to count as GIF.
     */
    private static final int[] gifSignature = new int[]{ 71, 73, 70, 56 };
    /**
     * Two accepted four-byte headers; isTiffFile reports TIFF when the first four bytes of a file
     * equal either row exactly.
     */
    private static final int[][] tiffSignatures = { { 73, 73, 42, 0}, { 77, 77, 0, 42 } };
    /**
     * Cached result of getContactPhotoMaxSize; -1 means not yet known, so a failed query leaves it
     * at -1 and the next call queries again.
     */
    private static int contactPhotoMaxSize = -1;
    private static int cachedOrientation = -1;
    /**
     * Read by decodeSampledUri, createDrawableFromBytes and createDrawableFromFile; when true they
     * route their decode options through applyLowQualityOptions.
     */
    private static boolean lowQualityMode = false;

    /**
     * Builds a post-rotation matrix from getExifRotation. Only 90, 180 and 270 add a rotation, so
     * -1 (failure) or any other value gives the identity matrix, which callers test with
     * isIdentity to skip rotating.
     */
    private static Matrix getRotationMatrix(String path) {
        int rotation = getExifRotation(path);
        Matrix matrix = new Matrix();
        switch (rotation) {
            case 90:
                matrix.postRotate(90);
                break;
            case 180:
                matrix.postRotate(180);
                break;
            case 270:
                matrix.postRotate(270);
                break;
        }
        return matrix;
    }

    /**
     * Returns 0, 90, 180 or 270 for the matching EXIF orientation tags and -1 when reading the
     * file or loading ExifInterface fails. Any other tag value is returned unchanged, for example
     * ORIENTATION_UNDEFINED when the tag is absent, or a flip orientation. Callers compare the
     * result against 90 and 270 to decide whether width and height swap.
     */
    public static int getExifRotation(String path) {
        int orientation;
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(StringUtils.normalizePath(path));
            orientation = exif.getAttributeInt("Orientation", android.media.ExifInterface.ORIENTATION_UNDEFINED);
            // map the EXIF orientation values to degrees
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (EOFException e) {
            Logger.info("ImageUtil  exception loading Exif information for " + path);
            orientation = -1;
        } catch (IOException e) {
            Logger.error(e);
            orientation = -1;
        } catch (NoClassDefFoundError e) {
            Logger.error(e, "ImageUtil  exception loading the ExitInterface class on " +
                                            "manufacturer " + Build.MANUFACTURER + " model " + Build.MODEL);
            orientation = -1;
        } catch (Exception e) {
            Logger.error(e, "ImageUtil  exception thrown using the ExifInterface class. ");
            orientation = -1;
        }
        return orientation;
    }

    /**
     * Queries the contacts provider once for the largest display photo dimension and caches it in
     * contactPhotoMaxSize; later calls return the cache without querying. If the cursor is empty
     * or the query throws, -1 is returned and the next call tries again.
     */
    public static int getContactPhotoMaxSize(Context context) {
        if (contactPhotoMaxSize < 0) {
            Cursor cursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                        new String[] {ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    contactPhotoMaxSize = cursor.getInt(cursor.getColumnIndex(ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM));
                    Logger.debug("ImageUtil.getContactPhotoMaxSizePixels: maxContactPhotoPixelsSize=" + contactPhotoMaxSize);
                } else {
                    Logger.warn("ImageUtil.getContactPhotoMaxSizePixels: no data in cursor=" + cursor);
                }
            } catch (Exception e) {
                Logger.warn(e, "ImageUtil.getContactPhotoMaxSizePixels: failed to query " +
                        ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI);
            } finally {
                // The cursor is closed on both the success and the failure path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contactPhotoMaxSize;
    }

    /**
     * Resolves a content Uri to a readable file path through the media store DATA column. If no
     * cursor comes back, the Uri's own path is used. If the column names a file that is missing,
     * unreadable or empty, the content is copied into the transfer directory and the copy's path
     * is returned. A null or empty DATA value is returned as is, without a copy.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String result;
        String[] projection = new String[] { Images.Media.DATA };
        Cursor cursor = null;
        // On the main thread the cursor comes from CursorLoader.loadInBackground; on other threads
        // it comes from the ContentResolver directly. Both query the same single-column
        // projection.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            cursor = new CursorLoader(context, uri, projection, null, null, null).loadInBackground();
        } else {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
            // Only the first row is read; an empty cursor gives a null result.
            result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();

            if ((result != null) && (result.length() > 0)) {
                boolean isResultUsable = true;
                // Check that the file behind the media store path can actually be read
                try {
                    File file = new File(result);
                    if (file.exists() && file.canRead() && (file.length() > 0)) {
                        Logger.debug("ImageUtil.getFilePathFromMediaStore: found file exists=" + file.exists() +
                                " canRead=" + file.canRead() + " length=" + file.length() +
                                " parent dir=" + file.getParent());
                    } else {
                        Logger.warn("ImageUtil.getFilePathFromMediaStore: can't access exists=" + file.exists() +
                                " canRead=" + file.canRead() + " length=" + file.length() +
                                " parent dir=" + file.getParent());
                        isResultUsable = false;
                    }
                } catch (Exception e) {
                    isResultUsable = false;
                    Logger.error(e, "ImageUtil.getFilePathFromMediaStore: failed to access file at " + result);
                }
                if (!isResultUsable) {
                    // Fall back to a local copy of the content
                    try {
                        // If the copy also fails, result keeps the unusable media store path.
                        result = FileTransferUtil.copyToTransferDir(context, uri);
                    } catch (IOException e) {
                        Logger.error(e, "ImageUtil.getFilePathFromMediaStore: store locally contentUri=" + uri);
                    }
                }
            }
        } else {
            result = uri.getPath();
        }
        return result;
    }

    /**
     * Defaults the output cap to 32768 bytes (32 KiB).
     */
    public static boolean compressJpegImage(Bitmap bitmap, String imagePath, boolean squareCrop) throws IOException {
        return compressJpegImage(bitmap, imagePath, squareCrop, 32768L);

    }

    /**
     * Starts compression at JPEG quality 95; the quality is lowered in steps only if the first
     * output is too large.
     */
    public static boolean compressJpegImage(Bitmap bitmap, String imagePath, boolean squareCrop, long maxFileSize) throws IOException {
        int startingImageQuality = 95;
        return compressJpegImageWithQuality(bitmap, imagePath, squareCrop, maxFileSize, startingImageQuality);
    }

    /**
     * Compress to another image file with quality and max size.
     * @param bitmap Bitmap as source
     * @param imagePath the destination image file path
     * @param squareCrop if need to do square crop
     * @param maxFileSize max size of the output file
     * @param startingImageQuality starting quality of the compression.
     *                              Would use a lower quality internally to compress
     *                              until it reaches the maxFileSize
     * @param maxImageSize the max size of the bitmap, if the current bitmap size is exceeded. The image will
     *                      be scaled down proportionally by using the size maxImageSize
     * @return false if the bitmap is null or could not be shrunk below maxFileSize, true otherwise
     */
    public static boolean compressJpegImageToFile(Bitmap bitmap, String imagePath, boolean squareCrop,
                                                  long maxFileSize, int startingImageQuality, int maxImageSize) throws IOException {
        boolean result = false;
        FileOutputStream fileOutputStream = null;
        // A null bitmap skips all work and returns false without touching the file.
        if (bitmap != null) {
            if (squareCrop) {
                // cropSquare recycles the caller's bitmap when it is not already square, so the
                // caller must not use that bitmap afterwards.
                bitmap = cropSquare(bitmap);
            }
            File imageFile = new File(imagePath);
            // Any existing file at imagePath is replaced by an empty one; an IOException from
            // createNewFile propagates through the throws clause before the try block.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            result = true;
            try {
                fileOutputStream = new FileOutputStream(imageFile);
                Bitmap bitmapCopy = bitmap;
                // A negative maxImageSize disables the up-front resize; 0 or more caps the longer
                // side. Example: 4000x3000 with maxImageSize 2048 becomes 2048x1536, since
                // 3000/4000*2048 = 1536.
                if (maxImageSize >= 0) {

                    int bitmapHeight = bitmapCopy.getHeight();
                    int bitmapWidth = bitmapCopy.getWidth();
                    Logger.debug("ImageUtil.compressJpegImage: before resizing bitmap height " + bitmapHeight + " width " + bitmapWidth);
                    if (bitmapHeight > maxImageSize || bitmapWidth > maxImageSize) {
                        int scaledWidth;
                        int scaledHeight;
                        if (bitmapWidth > bitmapHeight) {
                            scaledWidth = maxImageSize;
                            scaledHeight = (int) (((float) bitmapHeight / (float) bitmapWidth) * maxImageSize);
                        } else {
                            scaledHeight = maxImageSize;
                            scaledWidth = (int) (((float) bitmapWidth / (float) bitmapHeight) * maxImageSize);
                        }
                        try {
                            Logger.debug("ImageUtil.compressJpegImage: scaled values height " + scaledHeight + " scaledWidth " + scaledWidth);
                            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                            bitmapCopy = bitmap;
                        } catch (OutOfMemoryError e) {
                            Logger.error(e, "resizing bitmap out of memory error");
                        }
                    }
                    Logger.debug("Checking new dimensions maintain aspect ratio height/width =  " + bitmapHeight / bitmapWidth + "newHeight/newWidth = " +  bitmapCopy.getHeight() / bitmapCopy.getWidth());
                }
                Logger.debug("ImageUtil.compressJpegImage: after resizing bitmap height " + bitmapCopy.getHeight() + " width " + bitmapCopy.getWidth());
                // First attempt at the starting quality. If this file is already at most
                // maxFileSize, the loop below is skipped and true is returned.
                bitmapCopy.compress(Bitmap.CompressFormat.JPEG, startingImageQuality, fileOutputStream);
                fileOutputStream.close();
                long len = imageFile.length();
                result = true;
                Logger.debug("ImageUtil.compressJpegImage: initial compress len=" + imageFile.length() +
                        " W=" +  bitmapCopy.getWidth() + " H=" +  bitmapCopy.getHeight() +
                        " maxFileSize=" + maxFileSize + " startingImageQuality=" + startingImageQuality);

                int jpegQuality;
                int resizeCount = 1;
                boolean successUsingReducedImageSize = true; //we start from the original bitmap and attempt to reduce the size of the bitmap to fit within {@param} maxFileSize
                // Each pass first retries the current bitmapCopy at qualities 10 below the start,
                // down to 50, and returns true as soon as one file is smaller than maxFileSize; a
                // start of 95 tries 85, 75, 65 and 55. If none fits, the bitmap is rescaled and
                // written at quality 95, and the pass repeats while the file is still too large.
                while (len > maxFileSize && successUsingReducedImageSize) {
                    try {
                        //Reduce the compression ratio first
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        imageFile.createNewFile();
                        fileOutputStream = new FileOutputStream(imageFile);
                        // The for condition both checks the floor of 50 and performs the compress,
                        // so a false return from compress also ends the quality steps.
                        for (jpegQuality = startingImageQuality - 10; jpegQuality >= 50
                                && bitmapCopy.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fileOutputStream); jpegQuality -= 10) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            imageFile = new File(imagePath);
                            Logger.debug("ImageUtil.compressJpegImage: jpegQuality=" + jpegQuality +
                                    " len=" + imageFile.length() +
                                    " width=" + bitmapCopy.getWidth() +
                                    " height=" + bitmapCopy.getHeight() +
                                    " resizeCount=" + resizeCount +
                                    " maxFileSize=" + maxFileSize);

                            // This check needs strictly smaller, while the outer loop stops once
                            // len is at most maxFileSize. A file of exactly maxFileSize is
                            // therefore accepted only after a resize pass.
                            if (imageFile.length() < maxFileSize) {
                                return result;
                            } else {
                                // We need to recreate the new file for saving compressed result
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                imageFile.createNewFile();
                                fileOutputStream = new FileOutputStream(imageFile);
                            }
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();

                        //Proceed to reduce the size of the image bitmap
                        int scaledWidth = (int) ((bitmap.getWidth() / 2) / resizeCount);
                        int scaledHeight = (int) ((bitmap.getHeight() / 2) / resizeCount);
                        if (scaledWidth > 0 && scaledHeight > 0) {
                            try {
                                Logger.debug("ImageUtil.compressJpegImage: compress with reduced image size to width %d, height %d", scaledWidth, scaledHeight);
                                bitmapCopy = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                                imageFile = new File(imagePath);
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                imageFile.createNewFile();

                                fileOutputStream = new FileOutputStream(imageFile);
                                bitmapCopy.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                len = imageFile.length();
                                resizeCount++;
                            } catch (OutOfMemoryError e) {
                                Logger.error(e, "compress out of memory");
                                imageFile = new File(imagePath);
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                try {
                                    imageFile.createNewFile();
                                    fileOutputStream = new FileOutputStream(imageFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 0, fileOutputStream);
                                    fileOutputStream.flush();
                                    if (imageFile.length() < maxFileSize) {
                                        return result;
                                    }
                                    resizeCount++;
                                } catch (OutOfMemoryError e2) {
                                    Logger.error(e2, "compress out of memory");
                                    // A second OutOfMemoryError ends the method with false, after
                                    // the event tracker has counted the out-of-memory.
                                    Alaskaki.getEventTracker().incrementOutOfMemory();
                                    return false;
                                } finally {
                                    StreamUtils.closeQuietly(fileOutputStream);
                                    fileOutputStream = null;
                                }
                            }
                        } else {
                            // With no smaller size possible, the loop stops and false is returned
                            // while the file still holds the last oversized output.
                            Logger.warn("Cannot scale down image size further width %d, height %d", scaledWidth, scaledHeight);
                            result = false;
                            successUsingReducedImageSize = false;
                            break;
                        }
                    } catch (Exception exp) {
                        Logger.error("Could not compress image", exp);
                        return false;
                    }
                }
            } catch (Exception exp) {
                Logger.error("Could not compress image", exp);
                result = false;
            } finally {
                StreamUtils.closeQuietly(fileOutputStream);
            }
        }
        return result;
    }

    /**
     * Compress to another image file and ensure quality.
     */
    private static boolean compressJpegImageWithQuality(Bitmap bitmap, String imagePath, boolean squareCrop,
                                                        long maxFileSize, int startingImageQuality) throws IOException {
        // Passes -1 as maxImageSize, so the pixel-size cap in compressJpegImageToFile is never
        // applied on this path.
        return compressJpegImageToFile(bitmap, imagePath, squareCrop, maxFileSize, startingImageQuality, -1);
    }

    /**
     * Decodes the file toward 320x320 through loadScaledBitmap and overwrites the same path with a
     * JPEG under the 32 KiB default cap. The decode finishes before the file is deleted, so
     * reading and rewriting one path works. IOException and NullPointerException give false; a
     * null decode result reaches compressJpegImage, which also returns false.
     */
    public static boolean compressFileInPlace(String fileToCompress) {
        Bitmap bitmap;
        boolean compressed = false;
        try {
            bitmap = loadScaledBitmap(fileToCompress, new Point(320, 320), null);
            compressed = compressJpegImage(bitmap, fileToCompress, false);
        } catch (IOException e) {
            Logger.error(e);
        } catch (NullPointerException e) {
            Logger.error(e);
        }
        return compressed;
    }

    /**
     * Compresses the bitmap to a JPEG and returns its bytes.
     *
     * @return the compressed bytes, or null if the compression failed.
     * @throws IOException
     */
    public static byte[] compressBitmapToByteArray(Context context, Bitmap bitmap) throws IOException {
        // A fixed file in the cache directory holds the intermediate JPEG, and each call
        // overwrites it.
        String imagePath = context.getCacheDir() + File.separator + "tmp.jpg";
        byte[] result = null;
        // Uses square crop, a 1048576-byte (1 MiB) cap and starting quality 90. Because squareCrop
        // is true, cropSquare may recycle the caller's bitmap.
        if (compressJpegImageWithQuality(bitmap, imagePath, true,
                1048576L, 90)) {
            File imageFile = new File(imagePath);
            FileInputStream imageInputStream = null;
            try {
                imageInputStream = new FileInputStream(imageFile);
                // Read errors other than FileNotFoundException propagate to the caller through the
                // throws clause.
                result = com.google.common.io.ByteStreams.toByteArray(imageInputStream);
            } catch (FileNotFoundException ex) {
                Logger.warn(ex,
                        "Failed to load compressed image=" + imageFile.getAbsolutePath());
            } finally {
                StreamUtils.closeQuietly(imageInputStream);
            }
        } else {
            Logger.warn("ImageUtil.compressJpegImageToByteArray: failed to compress bitmap to " + imagePath);
        }
        return result;
    }

    /**
     * When FileTransferUtil can resolve a file path, the bitmap is decoded from the file with EXIF
     * rotation and center-crop sampling. Otherwise it is decoded straight from the content stream
     * with sampling only, so no EXIF rotation is applied on that path.
     */
    public static Bitmap loadBitmapFromUri(final Context context, Uri uri, Point desiredDimensions) throws IOException {
        String filePath = FileTransferUtil.resolveFilePath(context, uri);
        Bitmap retval;
        if (filePath != null) {
            retval = loadOrientedBitmap(filePath, desiredDimensions, null, true, ScaleType.CENTER_CROP);
        } else {
            retval = decodeSampledUri(context, uri, desiredDimensions.x, desiredDimensions.y);
        }
        return retval;
    }

    /**
     * Shorthand for loadOrientedBitmap with forced rotation and CENTER_CROP.
     */
    public static Bitmap loadScaledBitmap(String filePath, Point desiredDimensions, ImageCache imageCache) throws IOException  {
        return loadOrientedBitmap(filePath, desiredDimensions, imageCache, true, ScaleType.CENTER_CROP);

    }

    /**
     * Decodes through ImageFetcher.decodeBitmapOptions, then reads the EXIF data twice: once to
     * build the matrix, used only to test whether a rotation exists, and once for the angle passed
     * to com.cropimage.e_2.a. A null decode, or no rotation, returns the decoded bitmap unchanged.
     */
    public static Bitmap loadOrientedBitmap(String filePath, Point desiredDimensions, ImageCache imageCache, boolean forceRotate, ScaleType scaleType) throws IOException {
        Bitmap source = ImageFetcher.decodeBitmapOptions(filePath, desiredDimensions.x, desiredDimensions.y, imageCache, forceRotate, false, scaleType);
        Matrix matrix = getRotationMatrix(filePath);
        if (!matrix.isIdentity() && source != null) {
            int rotation = ImageUtil.getExifRotation(filePath);
            return com.cropimage.e_2.a(source, desiredDimensions, rotation);
        }
        return source;

    }

    /**
     * Same flow as loadOrientedBitmap, but with no cache and no forced rotation. The rotation step
     * goes through rotateImage, which also fits the result inside desiredDimensions.
     */
    public static Bitmap loadOrientedBitmapWithType(String filePath, Point desiredDimensions, ScaleType scaleType) throws IOException {
        Bitmap source = ImageFetcher.decodeBitmapOptions(filePath, desiredDimensions.x, desiredDimensions.y, null, false, false, scaleType);
        Matrix matrix = getRotationMatrix(filePath);
        if (!matrix.isIdentity() && source != null) {
            int rotation = ImageUtil.getExifRotation(filePath);
            return ImageUtil.rotateImage(source, desiredDimensions, rotation);
        }
        return source;
    }

    /**
     * Scales the source to fit the target box while keeping its aspect ratio, then rotates it.
     * Returns null for a null source, a non-positive target or an empty source. Returns the source
     * itself when it already fits and rotation is 0.
     */
    public static Bitmap rotateImage(Bitmap source, Point desiredDimensions, float rotation) {

        Bitmap retval = null;
        if (source == null) {
            Logger.info("rotateImage failed :source bitmap is null");
            return retval;
        }
        if (desiredDimensions.x <= 0 || desiredDimensions.y <= 0) {
            Logger.info("rotateImage failed: target's size is %d X %d", desiredDimensions.x, desiredDimensions.y);
            return retval;
        }
        int targetWidth = desiredDimensions.x;
        int targetHeight = desiredDimensions.y;
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        //Check the source size, if the size is too small, return null
        if (sourceHeight <= 0 || sourceWidth <= 0) {
            Logger.info("rotateImage failed : source image's size is %d X %d",sourceHeight,sourceWidth);
            return retval;
        }

        //for thumbnails, we don't crop, we only scale it down
        //if at least one of dimension is greater than the target,
        // then scale the image down while preserving the aspect ratio
        boolean needsScaling;
        // For 90 or 270 degrees the box is swapped before fitting, because the axes swap after
        // rotating. Example: source 4000x3000, target 1000x800 and rotation 90 give a box of
        // 800x1000.
        if (rotation == 90 || rotation == 270){
            targetWidth = desiredDimensions.y;
            targetHeight = desiredDimensions.x;
        }
        // A source that fits the box keeps its size. Otherwise a landscape source wider than the
        // box is fitted by width, and every other case by height. Continuing the example: 4000 >
        // 800, so height becomes 800/4000*3000 = 600; the bitmap is scaled to 800x600 and rotated
        // to 600x800.
        if (sourceWidth <= targetWidth && sourceHeight <= targetHeight) {
            targetHeight = sourceHeight;
            targetWidth = sourceWidth;
            needsScaling = false;
        } else if (sourceWidth > sourceHeight && sourceWidth > targetWidth) {
            targetHeight = (int) ((float) targetWidth / sourceWidth * sourceHeight);
            needsScaling = true;
        } else {
            // This branch also covers a landscape source whose width fits but whose height does
            // not; for example, 900x850 into 1000x800 gives 847x800.
            targetWidth = (int) ((float) targetHeight / sourceHeight * sourceWidth);
            needsScaling = true;
        }

        // Without rotation only a scaled copy is needed,
        // otherwise a matrix both scales and rotates the image

        if (needsScaling || rotation != 0) {
            if ( rotation == 0 ) {
                retval = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
            } else {
                // Scale is applied before rotation, so the ratios are taken against the unrotated
                // source dimensions.
                Matrix matrix = new Matrix();
                matrix.postScale((float)targetWidth/(float)sourceWidth, (float)targetHeight/(float)sourceHeight);
                matrix.postRotate(rotation);
                retval = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
            }
        } else {
            retval = source;
        }
        return retval;
    }
    /**
     * Decodes a resource, sampled down to roughly the requested size.
     */
    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels, and inSampleSize
        // is computed from them before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(new Point(options.outWidth, options.outHeight), new Point(reqWidth, reqHeight));

        if (UiUtils.isHoneycombOrLater()) {
            // With a null cache, setInBitmap only marks the options mutable; no existing bitmap is
            // reused.
            setInBitmap(options, null);
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resId, options);

    }

    /**
     * Two-pass decode: getSampledOptions reads the bounds and sets inSampleSize, then
     * decodeFileWithOptions decodes the pixels with the same options object.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        Options optionsFirstPass = getSampledOptions(filePath, reqWidth, reqHeight);
        return decodeFileWithOptions(filePath, optionsFirstPass);
    }

    /**
     * Leaves inJustDecodeBounds true; decodeFileWithOptions clears it, and callers can inspect
     * outWidth, outHeight or outMimeType in between. An unreadable file leaves the sizes at -1,
     * and calculateInSampleSize then returns 1.
     */
    public static Options getSampledOptions(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final Options optionsFirstPass = new Options();
        optionsFirstPass.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, optionsFirstPass);

        optionsFirstPass.inSampleSize = calculateInSampleSize(new Point(optionsFirstPass.outWidth, optionsFirstPass.outHeight), new Point(reqWidth, reqHeight));
        return optionsFirstPass;
    }

    /**
     * Clears inJustDecodeBounds, because a decode with that flag still set returns no bitmap.
     */
    public static Bitmap decodeFileWithOptions(String filePath, Options optionsFirstPass) {
        optionsFirstPass.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, optionsFirstPass);
    }

    /**
     * Loads a downsampled bitmap from an image filepath.
     * Files larger than 10 MB and images wider or taller than 5000 pixels are sampled down.
     * @param filePathOfImage  The file path for the downsampled bitmap
     * @return the bitmap if image filepath is successfully decoded or null if there is an error
     */
    public static Bitmap loadDownsampledBitmap(String filePathOfImage) {
        Bitmap bitmapOfOriginalImage = null;
        try {
            File file = new File(filePathOfImage);
            // The bounds pass consumes this first stream, which is closed; a second stream is
            // opened for the pixel decode.
            InputStream input = new FileInputStream(filePathOfImage);
            BitmapFactory.Options options = new BitmapFactory.Options();

            /* Read the dimensions only, then pick a sample size from the file size
             * and from the bitmap dimensions.
             */
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int scale = 1;
            long pictureFileMaxSize = 10 * 1024 * 1024;
            // The file-size factor is the smallest power of two at least equal to the file length
            // divided by 10 MiB, using integer division. Example: a 35 MiB file gives 35/10 = 3,
            // so scale goes 1, 2, 4. A file between 10 and 20 MiB gives a quotient of 1 and keeps
            // scale at 1.
            if (file.length() > pictureFileMaxSize) {
                long hugeFileSize = file.length() / pictureFileMaxSize;
                while (scale < hugeFileSize) {
                    scale *= 2;
                }
            }

            Logger.debug("ImageUtil  file scale factor = " + scale);

            int originalHeight = options.outHeight;
            int originalWidth = options.outWidth;
            int bitmapDimensionScale = 1;
            /* If the height or width is still too big then we use bitmapDimensionScale to get a thumbnail of the image
             * Note: Scale needs to be a power of 2 except 0. Else android will use the closest power of 2.  */
            boolean bigImage = (originalHeight / bitmapDimensionScale > 5000 || originalWidth / bitmapDimensionScale > 5000 ? true: false) ;

            // Doubles until both sides, divided by the factor, are at most 5000. Example:
            // 12000x8000 needs 4, since 12000/2 = 6000 is still too large and 12000/4 = 3000 is
            // not. Failed bounds give -1 and leave the factor at 1.
            while (bigImage) {
                bitmapDimensionScale *= 2;
                bigImage = (originalHeight / bitmapDimensionScale > 5000 || originalWidth / bitmapDimensionScale > 5000 ? true: false) ;
            }

            Logger.debug("ImageUtil  dimension scale factor, value = " + bitmapDimensionScale);
            /* Load the image*/
            int sampleSize = Math.max(scale, bitmapDimensionScale);
            Logger.debug("ImageUtil  total scale factor = " + sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            InputStream decodeInput = new FileInputStream(file);
            bitmapOfOriginalImage = BitmapFactory.decodeStream(decodeInput, null, options);
            decodeInput.close();
        } catch (FileNotFoundException e) {
            Logger.info("ImageUtil File for bitmap not found, filepath = " + filePathOfImage);
            bitmapOfOriginalImage = null;
        } catch (IOException e) {
            Logger.info("ImageUtil Error closing inputstream, filepath = " + filePathOfImage);
            bitmapOfOriginalImage = null;
        } catch (Exception e) {
            Logger.error("ImageUtil Exception downsampling and loading image resource into a bitmap for filepath " + filePathOfImage +" exception ",  e);
            bitmapOfOriginalImage = null;
        }
        return bitmapOfOriginalImage;
    }

    /**
     * Public entry point to decodeSampledUri; a Uri that cannot be opened throws
     * FileNotFoundException.
     */
    public static Bitmap loadSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        return decodeSampledUri(context, uri, reqWidth, reqHeight);
    }

    /**
     * Opens the Uri twice because the bounds pass consumes its stream. The low-quality options are
     * applied after the bounds pass, so outMimeType is already known and only JPEG sources switch
     * to ARGB_4444.
     */
    private static Bitmap decodeSampledUri(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        Options optionsFirstPass = new Options();
        optionsFirstPass.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, optionsFirstPass);
        } finally {
            StreamUtils.closeQuietly(boundsStream);
        }

        optionsFirstPass.inSampleSize = calculateInSampleSize(new Point(optionsFirstPass.outWidth,
                optionsFirstPass.outHeight), new Point(reqWidth, reqHeight));

        if (UiUtils.isHoneycombOrLater()) {
            setInBitmap(optionsFirstPass, null);
        }
        // Decode bitmap with inSampleSize set
        optionsFirstPass.inJustDecodeBounds = false;
        if (ImageUtil.lowQualityMode) {
            optionsFirstPass = applyLowQualityOptions(optionsFirstPass);
        }
        InputStream decodeInput = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(decodeInput, null,
                    optionsFirstPass);
        } finally {
            StreamUtils.closeQuietly(decodeInput);
        }
    }

    /**
     * Starts from the smaller of the height and width ratios, then raises the factor one step at a
     * time until the sampled pixel count is at most 1.5 times the requested count. A non-positive
     * requested size gives 1, as does a source already within the request. Example: 4000x3000 into
     * 1000x1000 gives ratios 3 and 4, so 3; 12,000,000/9 is about 1,333,333, under 1,500,000, so 3
     * is returned. BitmapFactory rounds a non-power-of-two value down to a power of two.
     */
    public static int calculateInSampleSize(Point source, Point destination) {
        final int sourceHeight = source.y;
        final int sourceWidth = source.x;
        int inSampleSize = 1;

        if (destination.x <= 0 || destination.y <= 0) {
            return inSampleSize;
        }

        if (sourceHeight > destination.y || sourceWidth > destination.x) {
            // Calculate ratios of height and width to requested height and
            // width
            inSampleSize = Math.max(1, Math.min(sourceHeight / destination.y, sourceWidth
                    / destination.x));
            final int totalPixels = sourceHeight * sourceWidth;
            final int maxReasonablePixels = (int) (destination.x * destination.y * 1.5f);

            // Anything more than 1.5x the requested pixels we'll sample down
            // further
            while (totalPixels / Math.pow(inSampleSize, 2) > maxReasonablePixels) {

                // This offers some additional logic in case the image has a huge
                // aspect ratio. For example, a panorama may have a much larger
                // width than height. In these cases the total pixels might still
                // end up being too large to fit into memory. So we need to sample
                // down the image even more.
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Marks the options mutable and, when a cache is given, looks for a recycled bitmap exactly
     * the size of the sampled output, outWidth and outHeight divided by inSampleSize; for example,
     * 2000x1500 at 4 needs 500x375. Bounds and inSampleSize must already be set. A match is
     * removed from the cache and set as inBitmap; cleared or immutable entries are dropped as the
     * scan meets them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setInBitmap(Options options, ImageCache imageCache) {
        options.inMutable = true;

        // Try and find a bitmap to use for inBitmap
        Bitmap bitmap = null;
        if (imageCache != null) {
            if (imageCache.recycledBitmaps != null) {
                if (!imageCache.recycledBitmaps.isEmpty()) {
                    // Iterates over a copy, so entries can be removed from recycledBitmaps during
                    // the scan.
                    Iterator<WeakReference<Bitmap>> cloneIterator = new HashSet<WeakReference<Bitmap>>(
                            imageCache.recycledBitmaps).iterator();
                    while (cloneIterator.hasNext()) {
                        WeakReference<Bitmap> bitmapReference = cloneIterator.next();
                        Bitmap potentiallyRecycledBitmap = bitmapReference.get();
                        if (potentiallyRecycledBitmap != null && potentiallyRecycledBitmap.isMutable()) {
                            boolean canReuseflag = false;
                            // A zero inSampleSize skips the size check and leaves the mutable
                            // entry in the cache.
                            if (options.inSampleSize != 0) {
                                int width = options.outWidth / options.inSampleSize;
                                int height = options.outHeight / options.inSampleSize;
                                if ((potentiallyRecycledBitmap.getWidth() == width) && (potentiallyRecycledBitmap.getHeight() == height)) {
                                    canReuseflag = true;
                                }
                            }
                            if (canReuseflag){
                                imageCache.recycledBitmaps.remove(bitmapReference);
                                bitmap = potentiallyRecycledBitmap;
                                break;
                            }
                        } else {
                            imageCache.recycledBitmaps.remove(bitmapReference);
                        }
                    }
                }
            }
        }
        if (bitmap != null) {
            options.inBitmap = bitmap;
        }
    }

    /**
     * Computes the scale-down ratio that resizes the <code>image</code> to have a width of
     * <code>scaledWidth</code> and returns the resultant scaled height. <code>scaledWidth</code>
     * should be a positive, non-zero value to ensure the image scales correctly.
     *
     * @param image       The image to resize.
     * @param scaledWidth The scaled width associated with the image, in pixels.
     * @return the foreground's height, in pixels, after resizing has been applied.
     */
    public static int computeScaledHeight(String image, int scaledWidth) {
        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, bitmapOptions);

        // An EXIF rotation of 90 or 270 swaps the bounds first, so the ratio uses the displayed
        // width. Example: a stored 4000x3000 image rotated 90 is treated as 3000x4000, and
        // scaledWidth 600 gives ceil(0.2 * 4000) = 800.
        int rotation = getExifRotation(image);
        if (rotation == 90 || rotation == 270) {

            int tmp = bitmapOptions.outHeight;
            bitmapOptions.outHeight = bitmapOptions.outWidth;
            bitmapOptions.outWidth = tmp;
        }
        final double reductionRatio = (double) (scaledWidth) / bitmapOptions.outWidth;
        return (int) Math.ceil(reductionRatio * bitmapOptions.outHeight);
    }

    /**
     * Computes the scale-down ratio that resizes the <code>image</code> to have a height of
     * <code>scaledHeight</code> and returns the resultant scaled width. <code>scaledHeight</code>
     * should be a positive, non-zero value to ensure the image scales correctly.
     *
     * @param image        The image to resize.
     * @param scaledHeight The scaled height associated with the image, in pixels.
     * @return the foreground's width, in pixels, after resizing has been applied.
     */
    public static int computeScaledWidth(String image, int scaledHeight) {
        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, bitmapOptions);

        // Mirror of computeScaledHeight, with the same swap and the ratio taken against the
        // displayed height. Example: an unrotated 4000x3000 image with scaledHeight 600 gives
        // ceil(0.2 * 4000) = 800.
        int rotation = getExifRotation(image);
        if (rotation == 90 || rotation == 270) {
            int tmp = bitmapOptions.outHeight;
            bitmapOptions.outHeight = bitmapOptions.outWidth;
            bitmapOptions.outWidth = tmp;
        }
        final double reductionRatio = (double) (scaledHeight) / bitmapOptions.outHeight;
        return (int) Math.ceil(reductionRatio * bitmapOptions.outWidth);
    }

    /**
     * Reads the bounds of the image, with width and height swapped when the EXIF data says
     * the image is rotated by 90 or 270 degrees.
     */
    public static Options getOrientedImageBounds(String imagePath) {
        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        // Sizes of -1 mean the bounds decode failed. The options are still returned, so callers
        // must check outWidth and outHeight themselves.
        if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
            int rotation = getExifRotation(imagePath);
            // An EXIF read failure is logged, but the unswapped bounds are still returned.
            if (rotation == -1) {
                Logger.info("Failed to get width and height for " + imagePath);
            } else if (rotation == 90 || rotation == 270) {
                int tmp = bitmapOptions.outHeight;
                bitmapOptions.outHeight = bitmapOptions.outWidth;
                bitmapOptions.outWidth = tmp;
            }
        } else {
            Logger.info("Failed to get width and height for " + imagePath);
        }
        return bitmapOptions;
    }

    /**
     * Names the file after the current time in milliseconds inside the transfer directory, ending
     * in .gif or .jpg. Two calls in the same millisecond produce the same path, and nothing is
     * created on disk.
     */
    public static String createImageFilePath(Context context, boolean isGifTransfer) {
        File photoDir = FileTransferUtil.getTransferDir(context);
        final String fileFormat = (isGifTransfer) ? ".gif" : ".jpg";
        return photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + fileFormat;
    }

    /**
     * Copies the image into a new timestamped picture file, then asks the media scanner to index
     * it. Each copy failure type shows its own toast and stops before scanning; a null path or
     * context does nothing.
     */
    public static void saveImageToGallery(String imagePath, Context context, String mimeType) {
        if ((imagePath != null) && (context != null)) {
            File picture = createPictureFile(mimeType);
            Uri pictureUri = Uri.fromFile(picture);

            final String source = imagePath;
            final String destination = pictureUri.getPath();
            try {
                // NonReadableChannelException and NonWritableChannelException are unchecked and
                // are not IOExceptions, so they need their own catch clauses to get their own
                // messages.
                FileUtils.copyFile(source, destination);
            } catch (NonReadableChannelException e) {
                UiUtils.showToast(context, context.getString(R.string.save_picture_to_gallery_source_error));
                Logger.error(e);
                return;
            } catch (NonWritableChannelException e) {
                UiUtils.showToast(context, context.getString(R.string.save_picture_to_gallery_space_error));
                Logger.error(e);
                return;
            } catch (IOException e) {
                UiUtils.showToast(context, context.getString(R.string.save_picture_to_gallery_generic_error));
                Logger.error(e);
                return;
            }

            scanMediaFile(context, pictureUri);
            UiUtils.showToast(context, context.getString(R.string.save_picture_to_gallery_success));
        }

    }

    /**
     * Returns the file Uri of a new timestamped picture path. The argument goes to
     * createPictureFile as its MIME type, so it only selects the extension; the file is not
     * created.
     */
    public static Uri getUriFromPath(String imagePath) {
        File imageFile = createPictureFile(imagePath);
        return Uri.fromFile(imageFile);
    }

    /**
     * Builds a path in a fixed subfolder of the public Pictures directory, creating the folders,
     * and names the file IMG_ plus a local timestamp to the second and an extension chosen from
     * the MIME type. The file itself is not created, and two calls within one second return the
     * same path.
     */
    public static File createPictureFile(String mimeType) {
        String state = Environment.getExternalStorageState();
        File mediaStorageDir;
        // An unmounted state is only logged; the path is built anyway.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Logger.debug("no external media available.");
        }
        mediaStorageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mediaStorageDir = new File(mediaStorageDir, "BBM");
        mediaStorageDir.mkdirs(); // create the BBM folder under the pictures directory

        String mediaStorageDirPath = mediaStorageDir.getPath();
        String imageTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());

        String fileFormatExtension;
        // Null, empty and unrecognized MIME types all give .jpg; only image/gif and image/tiff map
        // elsewhere, and the comparison is case-sensitive.
        if (TextUtils.isEmpty(mimeType)) {
            fileFormatExtension = ".jpg";
        } else {
            switch (mimeType) {
                case "image/gif":
                    fileFormatExtension = ".gif";
                    break;
                case "image/tiff":
                    fileFormatExtension = ".tiff";
                    break;
                default:
                    fileFormatExtension = ".jpg";
                    break;
            }
        }

        return new File(
                mediaStorageDirPath + File.separator + "IMG_" + imageTimeStamp + fileFormatExtension);
    }

    /**
     * Broadcasts a media scanner request for the Uri; saveImageToGallery calls it after a
     * successful copy.
     */
    public static void scanMediaFile(Context context, Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Cuts a centered square whose side is the shorter dimension. Example: 400x300 gives a 300x300
     * crop starting at x = 50. When it crops, the input bitmap is recycled and must not be used
     * afterwards; a square input is returned unchanged.
     */
    public static Bitmap cropSquare(Bitmap bitmap){
        if (bitmap == null) {
            Logger.warn("ImageUtils.cropSquare. Bitmap is null return");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            Bitmap crop = Bitmap.createBitmap(bitmap, (int) (((float) (width - height)) / 2F), 0, height, height);
            bitmap.recycle();
            bitmap = crop;
            Logger.info("ImageUtils.cropSquare. Cropped height");
        } else if (height > width) {
            Bitmap crop = Bitmap.createBitmap(bitmap, 0, (int) (((float) (height - width)) / 2F), width, width);
            bitmap.recycle();
            bitmap = crop;
            Logger.info("ImageUtils.cropSquare. Cropped width");
        }
        return bitmap;
    }

    /**
     * Decides from the file extension alone through the MIME map; an unknown extension gives null
     * and so false. A null path throws NullPointerException from getMimeTypeFromPath.
     */
    public static boolean isImagePath(String path) {
        String mimeType = getMimeTypeFromPath(path);
        return mimeType != null && mimeType.toLowerCase().startsWith("image/");
    }

    public static String getMimeTypeFromPath(String imagePath){
        com.google.common.base.Preconditions.checkNotNull(imagePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(FileUtils.getFileExtension(imagePath));
    }

    /**
     * Content Uris ask the ContentResolver for the provider's type. All other schemes, including
     * file, fall back to the extension of the Uri's path. Null arguments throw
     * NullPointerException.
     */
    public static String getMimeType(Context context, Uri uri) {
        com.google.common.base.Preconditions.checkNotNull(uri);
        com.google.common.base.Preconditions.checkNotNull(context);
        final String scheme = uri.getScheme();
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = getMimeTypeFromPath(uri.getPath());

        }
        Logger.info("ImageUtils.getMimeType Mime type = " + mimeType);
        return mimeType;
    }

    /**
     * Only BitmapDrawable input is handled; anything else returns null. A square of the drawable's
     * intrinsic width is drawn: first an opaque antialiased circle, then the source with SRC_IN,
     * which keeps source pixels only where the circle was painted. The same rectangle is used as
     * source and destination, so the top-left square region is drawn unscaled.
     */
    public static Bitmap getCircularBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmapResult = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap round;
            // Who cares if the image is square or rectangular. We'll chuck the corners
            // and make a perfect circle.

            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            try {
                final int size = drawable.getIntrinsicWidth();

                round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(round);

                Paint mPaint = new Paint();

                Rect rect = new Rect(0, 0, size, size);
                int halfSize = size / 2;
                mPaint.setAntiAlias(true);

                canvas.drawCircle(halfSize, halfSize, halfSize, mPaint);

                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, rect, mPaint);

                bitmapResult = round;
            } catch (OutOfMemoryError e) {
                Logger.error(e, "getBitmapFromDrawable ran out of memory");
                Alaskaki.getEventTracker().incrementOutOfMemory();
            } catch (Exception e) {
                Logger.error(e, "getBitmapFromDrawable got exception");
            }
        }
        return bitmapResult;
    }


    /**
     * A BitmapDrawable returns its own bitmap rather than a copy, so recycling the result affects
     * the drawable. Other drawables are rendered at their intrinsic size into a new ARGB_8888
     * bitmap. A drawable without an intrinsic size reports -1, which makes createBitmap throw;
     * that is caught and gives null.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmapResult = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmapResult = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmapResult = bitmap;
                } catch (OutOfMemoryError e) {
                    Logger.error(e, "getBitmapFromDrawable ran out of memory");
                    Alaskaki.getEventTracker().incrementOutOfMemory();
                } catch (Exception e) {
                    Logger.error(e, "getBitmapFromDrawable got exception");
                }
            }
        }
        return bitmapResult;
    }

    /**
     * Same circular masking as getCircularBitmapFromDrawable, applied to the sticker's current
     * frame. prepareFrames runs before getBitmap so a frame exists, and a null frame returns null.
     */
    private static Bitmap getCircularBitmapFromMovie(AnimatedStickerDrawable drawable) {
        try {
            drawable.prepareFrames();
            Bitmap source = drawable.getBitmap();
            if (source != null) {
                final int size = drawable.getIntrinsicWidth();

                Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(round);

                Paint mPaint = new Paint();

                Rect rect = new Rect(0, 0, size, size);
                mPaint.setAntiAlias(true);

                canvas.drawCircle(size / 2, size / 2, size / 2, mPaint);

                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, rect, mPaint);

                return round;
            }
        } catch (OutOfMemoryError e) {
            Logger.error(e, "getBitmapFromMovie ran out of memory.");
            Alaskaki.getEventTracker().incrementOutOfMemory();
        } catch (Exception e) {
            Logger.error(e, "getBitmapFromMovie got exception.");
        }
        return null;
    }

    /**
     * Renders the sticker's current frame at its intrinsic size into a new bitmap; prepareFrames
     * is called before draw so a frame is available.
     */
    private static Bitmap getBitmapFromMovie(AnimatedStickerDrawable drawable) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawable.prepareFrames();
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.error(e, "getBitmapFromMovie ran out of memory.");
            Alaskaki.getEventTracker().incrementOutOfMemory();
        } catch (Exception e) {
            Logger.error(e, "getBitmapFromMovie got exception.");
        }
        return null;
    }

    /**
     * A sticker takes precedence over a bitmap drawable. The result is absent when neither exists
     * or the conversion fails.
     */
    public static com.google.common.base.Optional<Bitmap> loadPrimaryBitmapResult(DrawableHolder imageResource) {
        Bitmap sticker = null;
        if (imageResource.getSticker() != null) {
                sticker = ImageUtil.getBitmapFromMovie(imageResource.getSticker());
        } else if (imageResource.getBitmapDrawable() != null) {
                sticker = ImageUtil.getBitmapFromDrawable(imageResource.getBitmapDrawable());
        }
        return com.google.common.base.Optional.fromNullable(sticker);
    }

    /**
     * Same selection as loadPrimaryBitmapResult, but produces the circular variants.
     */
    public static com.google.common.base.Optional<Bitmap> loadFallbackBitmapResult(DrawableHolder imageResource) {
        Bitmap sticker = null;
        if (imageResource.getSticker() != null) {
                sticker = ImageUtil.getCircularBitmapFromMovie(imageResource.getSticker());
        } else if (imageResource.getBitmapDrawable() != null) {
                sticker = ImageUtil.getCircularBitmapFromDrawable(imageResource.getBitmapDrawable());
        }
        return com.google.common.base.Optional.fromNullable(sticker);
    }

    /**
     * A null Uri gives false; otherwise the resolver's stream goes to isGifStream, which closes
     * it. A Uri that cannot be opened, or is malformed, is logged and gives false.
     */
    public static boolean isGifUri(Context context, Uri contentUri) {
        boolean isGif = false;
        try {
            isGif = (contentUri == null) ? false : ImageUtil.isGifStream(context.getContentResolver().openInputStream(contentUri));
        } catch (FileNotFoundException | IllegalArgumentException e) {
            Logger.error(e, "Unable to detect if isGif for uri:", new Object[] {contentUri});
            isGif = false;
        }
        return isGif;
    }

    /**
     * Relies only on the transfer's declared MIME type, which must be exactly image/tiff; the
     * content is not read.
     */
    public static boolean isTiffImage(PictureTransfer imageTransfer) {
        boolean isTiffImage = false;
        if (imageTransfer != null && !TextUtils.isEmpty(imageTransfer.mimeType)) {
            String mimeType = imageTransfer.mimeType;
            isTiffImage = mimeType.equals("image/tiff");
        }
        return isTiffImage;
    }


    /**
     * Reads the first four bytes and compares them with both entries of tiffSignatures. A short
     * file yields -1 for the missing bytes and never matches. Empty paths, missing files and read
     * errors all give false.
     */
    public static boolean isTiffFile(String filePath) {
        boolean isTiffImage = false;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                InputStream inputStream = new FileInputStream(filePath);
                int[] gifSignatureFromFile = new int[4];
                try {
                    for (int i=0; i<tiffSignatures[0].length; i++) {
                        gifSignatureFromFile[i] = inputStream.read();
                    }
                    if (Arrays.equals(tiffSignatures[0], gifSignatureFromFile)) {
                        isTiffImage = true;
                    } else if (Arrays.equals(tiffSignatures[1], gifSignatureFromFile)){
                        isTiffImage = true;
                    }
                } catch (IOException e) {
                    Logger.error(e, "IOE: Unable to detect if file=%s is tiff", filePath);
                } finally {
                    StreamUtils.closeQuietly(inputStream);
                }
            } catch (FileNotFoundException e) {
                Logger.error(e, "FileNotFound: Unable to detect if file=%s is tiff", filePath);
            }
        }
        return isTiffImage;
    }


    /**
     * An empty path or a missing file gives false; isGifStream closes the stream opened here.
     */
    public static boolean isGifFile(String filePath) {
        boolean isGif = false;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                InputStream inputStream = new FileInputStream(filePath);
                isGif = ImageUtil.isGifStream(inputStream);
            } catch (FileNotFoundException e) {
                Logger.error(e, "Unable to detect if isGif for path:", new Object[] {filePath});
            }
        }
        return isGif;
    }

    /**
     * Reads one byte for each entry of gifSignature and compares, reading all four even after a
     * mismatch. End of stream returns -1, which equals none of the entries, so short input is
     * false. The stream is closed here in every case, so callers must not reuse it.
     */
    private static boolean isGifStream(InputStream inputStream) {
        boolean isGif = false;
        if (inputStream == null) {
            Logger.verbose("Unable to read image stream");
        } else {
            try {
                isGif = true;
                try {
                    for (int i : gifSignature) {
                        final int j = inputStream.read();
                        if (j != i) {
                            isGif = false;
                        }
                    }
                } catch (IOException e) {
                    Logger.error(e);
                    isGif = false;
                }
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return isGif;
    }

    /**
     * The header is checked first, so GifDecoder only sees files that start like a GIF; the whole
     * file is then read into memory for isAnimated. An exception or out of memory gives false, and
     * once created the decoder is cleared in the finally block.
     */
    public static boolean isAnimatedGifFile(String filePath) {
        GifDecoder decoder = null;
        boolean result = false;
        if (ImageUtil.isGifFile(filePath)) {
            try {
                decoder = new GifDecoder();
                result = decoder.isAnimated(FileUtils.readFileBytes(filePath));
            } catch (Exception e) {
                Logger.error(e,
                        "GifDecoder.isAnimated threw an exception. Possible invalid GIF image");
            } catch (OutOfMemoryError e) {
                Logger.error(e);
                Alaskaki.getEventTracker().incrementOutOfMemory();
            } finally {
                if (decoder != null) {
                    decoder.clear();
                }
            }
        }
        return result;
    }

    /**
     * Same header check as isGifStream, done on the array. A null array, or one shorter than the
     * signature, gives false without creating a decoder.
     */
    public static boolean isAnimatedGif(byte[] imageBytes) {
        GifDecoder decoder = null;
        boolean result = false;
        boolean hasGifSignature = false;
        if (imageBytes != null && imageBytes.length >= gifSignature.length) {
            hasGifSignature = true;
            for (int i = 0; i < gifSignature.length; i++) {
                if (imageBytes[i] != gifSignature[i]) {
                    hasGifSignature = false;
                }
            }
        }
        if (hasGifSignature) {
            try {
                decoder = new GifDecoder();
                result = decoder.isAnimated(imageBytes);
            } catch (Exception e) {
                Logger.error(e,
                        "GifDecoder.isAnimated threw an exception. Possible invalid GIF image");
            } catch (OutOfMemoryError e) {
                Logger.error(e);
                Alaskaki.getEventTracker().incrementOutOfMemory();
            } finally {
                if (decoder != null) {
                    decoder.clear();
                }
            }
        }
        return result;
    }

    /**
     * In low-quality mode the decode uses fresh options with ARGB_4444 and dithering; otherwise it
     * passes null options. A failed decode still returns a BitmapDrawable holding a null bitmap,
     * and only out of memory returns null. rawData must not be null, since its length is read.
     */
    public static Drawable createDrawableFromBytes(final Resources resources, final byte[] rawData) {
        Drawable drawable;
        try {
            Options decodeOptions = null;
            if (ImageUtil.lowQualityMode) {
                decodeOptions = applyLowQualityOptions(null);
            }
            final Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, decodeOptions);
            drawable = new BitmapDrawable(resources, bitmap);
        } catch (OutOfMemoryError e) {
            Logger.error(e);
            Alaskaki.getEventTracker().incrementOutOfMemory();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Unlike createDrawableFromBytes, a failed decode here returns null. The drawable is built
     * with the resources from Alaskaki.getCtx().
     */
    public static Drawable createDrawableFromFile(String filePath) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath,
                        ImageUtil.lowQualityMode ? applyLowQualityOptions(null) : null);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(Alaskaki.getCtx().getResources(), bitmap);
                }
            } catch (OutOfMemoryError e) {
                Logger.error(e);
                Alaskaki.getEventTracker().incrementOutOfMemory();
            }
        }
        return drawable;
    }

    /**
     * Encodes as PNG, whose lossless format ignores the quality argument. A null bitmap or a
     * failure returns an empty array rather than null.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        byte[] rawData = new byte[0];
        if (bitmap != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                rawData = outputStream.toByteArray();
            } catch (OutOfMemoryError e) {
                Logger.error(e, "bitmapToByteArray couldn't get raw data for bitmap out of memory");
                Alaskaki.getEventTracker().incrementOutOfMemory();
            } catch (Exception e) {
                Logger.error(e, "bitmapToByteArray couldn't get raw data for bitmap");
            }
        }
        return rawData;
    }

    /**
     * Returns the display size as if the device were held in portrait orientation.
     */
    public static Point getPortraitScreenSize(Activity activity) {
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int width;
        int height;
        // Any configuration value other than portrait swaps the reported sizes. Example: 1920x1080
        // reported in landscape gives 1080x1920.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = displaySize.x;
            height = displaySize.y;
        } else {
            width = displaySize.y;
            height = displaySize.x;
        }
        return new Point(width, height);
    }

    /**
     * Uses the display height in pixels, but never less than 2048. Example: a display 1920 pixels
     * high gives 2048, and one 2400 pixels high gives 2400.
     */
    public static int getMaxImageDimension(Context context) {
        int maxImageSize = context.getResources().getDisplayMetrics().heightPixels;
        int defaultImageSize = 2048;
        return Math.max(defaultImageSize, maxImageSize);
    }

    public static boolean isLowQualityEnabled() {
        return lowQualityMode;
    }

    /**
     * Null input returns new options with ARGB_4444 and dithering. Existing options are changed in
     * place only when outMimeType is image/jpeg, which a previous decode pass fills in; options
     * that have not been through a bounds pass are left unchanged.
     */
    public static Options applyLowQualityOptions(Options options) {
        if (options == null) {
            options = new Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inDither = true;
        } else if ("image/jpeg".equals(options.outMimeType)) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inDither = true;
        }
        return options;
    }

    /**
     * Sizes the view's layout params from a reference width, capping the height at about 4/3 of
     * that width, then sets the image. A null resource hides the view, and a zero reference width
     * sets the image without resizing. Missing layout params or a zero image size return without
     * setting any image.
     */
    public static void setImageViewRatio43(final ImageView imageView, final DrawableHolder imageResource, float myWidth)
    {
        if (imageView == null) {
            Logger.info("setImageViewRatio_4_3: the ImageView should not be null");
            return;
        }
        if (imageResource == null) {
            imageView.setVisibility(View.GONE);
            Logger.info("setImageViewRatio_4_3: the Image should not be null");
            return;
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            Logger.info("setImageViewRatio_4_3: LayoutParams should not be null");
            return;
        }

        if (myWidth == 0.0f) {
            Logger.warn("setImageViewRatio_4_3: Reference width is 0, No need to resize the image");
            if (imageView instanceof ObservingImageView) {
                ((ObservingImageView) imageView).setObservableImage(new ObservableValue(imageResource));
            } else {
                imageView.setImageBitmap(ImageUtil.loadPrimaryBitmapResult(imageResource).orNull());
            }
            return;
        }
        int imageWidth = imageResource.getWidth();
        int imageHeight = imageResource.getHeight();
        if ((imageHeight == 0) || (imageWidth == 0)) {
            Logger.info("setImageViewRatio_4_3: Invalid parameters, image width/height: " + imageWidth +'/' + imageHeight);
            return;
        }

        //aspect ratio 4:3
        if ((imageHeight * 3) > (imageWidth * 4)) {
            //(image height/ image width) > 4:3
            //adjust height
            params.height = (int) (myWidth * 4 / 3);
            params.width = (int) Math.ceil((float) imageWidth * params.height / (float) imageHeight);
        } else {
            params.width = (int) myWidth;
            params.height = (int) Math.ceil((float) imageHeight * myWidth / (float) imageWidth);
        }

        // An ObservingImageView receives the holder wrapped in an ObservableValue. Other views
        // receive a plain bitmap, or null when none could be produced.
        if (imageView instanceof ObservingImageView) {
            ((ObservingImageView) imageView).setObservableImage(new ObservableValue(imageResource));
        } else {
            com.google.common.base.Optional<Bitmap> imageData = ImageUtil.loadPrimaryBitmapResult(imageResource);
            imageView.setImageBitmap(imageData.isPresent() ? imageData.get() : null);
        }
    }

    /**
     * Returns x as the width and y as the height from a bounds-only decode; a failed decode gives
     * (-1, -1). EXIF rotation is not applied, unlike in getOrientedImageBounds.
     */
    public static Point getImageSize(String imagePath) {
        Options bitmapOptions = new Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        int imageHeight = bitmapOptions.outWidth;
        int imageWidth = bitmapOptions.outHeight;
        return new Point(imageHeight, imageWidth);
    }

    /**
     * Scales with filtering to the exact width and height, ignoring the aspect ratio, then writes
     * a JPEG at the given quality and replaces any file at filePath. A null bitmap writes nothing.
     */
    public static void saveScaledBitmap(String filePath, int width, int height, int quality, Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            saveBitmapAsJpeg(scaledBitmap, filePath, quality);
        }
    }

    /**
     * The returned File is the target path whether or not the write succeeded; exceptions are only
     * printed.
     */
    private static File saveBitmapAsJpeg(Bitmap bitmap, String filePath, int cropImageQuality) {
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            imgFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, cropImageQuality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }
        return imgFile;
    }

    /**
     * Builds a Glide MediaStoreSignature from the file's raw EXIF orientation tag, its
     * last-modified time and its decoded MIME type, so the key changes when the file is rewritten
     * or reoriented. The input is a plain path or a file: Uri string, and the scheme is stripped
     * to get the path.
     */
    public static com.bumptech.glide.signature.MediaStoreSignature createCacheKey(Context context, String itemDescriptionJSON) {
        android.media.ExifInterface exif = null;
        int orientation = 0;
        String imagePath = itemDescriptionJSON.startsWith(ContentResolver.SCHEME_FILE + ":")
                ? Uri.parse(itemDescriptionJSON).getPath() : itemDescriptionJSON;
        try {
            exif = new android.media.ExifInterface(imagePath);
            // Keeps the raw EXIF tag value rather than the degrees from getExifRotation; a read
            // failure leaves 0.
            orientation = exif.getAttributeInt("Orientation", android.media.ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file path or file URI string is read as a path for EXIF and lastModified, and as a
        // file Uri for the MIME type. A missing file gives a lastModified of 0.
        final URI imageFileAsUri = new File(imagePath).toURI();
        File originalFile = new File(imageFileAsUri);
        final long signature = originalFile.lastModified();
        String mimeType = getImageMimeType(context, imageFileAsUri.toString());
        return new com.bumptech.glide.signature.MediaStoreSignature(mimeType, signature, orientation);
    }

    /**
     * Opens the file Uri through the ContentResolver and runs a bounds-only decode to read
     * outMimeType. If opening fails, or the data is not a decodable image, the result is null.
     */
    private static String getImageMimeType(Context context, String objectPath) {
        String mimeType;
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            inputStream = context.getContentResolver().openInputStream(Uri.parse(objectPath));
            BitmapFactory.decodeStream(inputStream, null, options); // this will not load Bitmap in memory, only content inside it
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        mimeType = options.outMimeType;
        return mimeType;
    }

    /**
     * Returns null when the file or the resources are null. Otherwise the file is decoded and
     * sampled toward the avatar_size dimension in both directions, then wrapped for observers; a
     * failed decode still yields a drawable holding a null bitmap.
     */
    public static Value<DrawableHolder> loadAvatarImage(final File fileToLoad, final Resources resources) {

        ObservableValue<DrawableHolder> imageobsvalue = null;

        if ((fileToLoad == null) || (resources == null)) {
            Logger.logJson("ImageUtil  tried to get an observable image with file " + (fileToLoad == null ? " is null \n  resources = " + (resources == null ? " is null " : " not null") : fileToLoad));
        } else {
            int sizePixels = resources.getDimensionPixelSize(R.dimen.avatar_size);
            Bitmap bitmap = ImageUtil.decodeSampledFile(fileToLoad.getAbsolutePath(), sizePixels, sizePixels);
            BitmapDrawable avatarDrawable = new BitmapDrawable(resources, bitmap);
            imageobsvalue = new ObservableValue<DrawableHolder>(new DrawableHolder(avatarDrawable, (byte) 0));
        }
        return imageobsvalue;
    }

    /**
     * A view is judged by the activity behind its context.
     */
    public static boolean isViewDestroyed(final View view) {
        // null view is definitely destroyed
        if (view == null) {
            return true;
        }
        return isActivityDestroyed(view.getContext());
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity is found. Having no
     * activity, as with the application context, counts as destroyed, and so does a finishing
     * activity.
     */
    public static boolean isActivityDestroyed(final Context context) {
        // null context is definitely destroyed
        if (context == null) {
            return true;
        }
        // Find the Activity behind the context
        Activity activity = null;
        Context iter = context;
        while (iter instanceof ContextWrapper) {
            if (iter instanceof Activity) {
                activity = (Activity)iter;
                break;
            }
            iter = ((ContextWrapper)iter).getBaseContext();
        }
        // The activity can be null, if the context is the Application context
        if (activity == null) {
            return true;
        }
        // finishing activity is considered as destroyed
        if (activity.isFinishing()) {
            return true;
        }
        // BaliChildActivity tracks whether it is attached for platforms without isDestroyed()
        if (activity instanceof BaliChildActivity) {
            BaliChildActivity usActivity = ((BaliChildActivity) activity);
            // From JELLY_BEAN_MR1 on, isDestroyed decides; on earlier platforms the activity's
            // attached field decides.
            if (UiUtils.isJellyBeanMr1OrLater()) {
                return usActivity.isDestroyed();
            }
            return !usActivity.attached;
        }
        // other activities, or old platforms without isDestroyed()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * Adapter between {@link ImageUtil#isActivityDestroyed(Context)} and a fragment.
     * A fragment without a context counts as destroyed.
     * @return the result of the activity destroyed check.
     */
    public static boolean isFragmentDestroyed(final android.support.v4.app.Fragment fragment) {
        // A null fragment throws NullPointerException here.
        return isActivityDestroyed(fragment.getContext());
    }

}
