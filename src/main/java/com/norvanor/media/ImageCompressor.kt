/*
 * Prepares outgoing images for sending. Each path is kept only if it is an image path and is
 * turned into a File. The file is then copied as is if it is a GIF, recompressed into the
 * sent-images directory otherwise, or reported as missing. The BitmapCompressor built in init does
 * the EXIF-aware recompression using the caller's MemoryCacheComponent, and compressFile may then
 * shrink its output to fit 1280 pixels. Compression failures and missing files become results with
 * isSuccess false rather than stream errors.
 */
package com.norvanor.media

import android.content.ComponentCallbacks2
import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import com.norvanor.log.Logger
import com.norvanor.util.FileUtils
import com.norvanor.util.MediaStorage
import com.norvanor.util.image.ImageUtil
import com.norvanor.util.image.MemoryCacheComponent

import java.io.File
import java.io.FileNotFoundException

/**
 * Handles the compression of outgoing images
 *
 */
class ImageCompressor(private val bitmapPoolHelper: MemoryCacheComponent) {
    /**
     * Built in init with 1280x1280 bounds, JPEG output at quality 90 and the sent-image directory;
     * compressFile reads these settings back from it.
     */
    var compressor: BitmapCompressor

    init {
        val maxWidth = 1280
        val maxHeight = 1280
        val outputFormat = Bitmap.CompressFormat.JPEG
        val outputQuality = 90

        val sentImageDirectory = MediaStorage.getSentDirectory(MediaStorage.MediaType.IMAGE)
        compressor = BitmapCompressor(maxWidth, maxHeight, outputFormat, outputQuality,
                sentImageDirectory)
        // Must happen before any compressToFile call, because BitmapCompressor declares the helper
        // lateinit.
        compressor.bitmapPoolHelper = bitmapPoolHelper
    }


    /**
     * No scheduler is applied, so paths are processed one after another on the subscribing thread.
     * One result is collected per image path, in input order, and non-image paths are dropped
     * without a result.
     */
    fun compressAll(filePaths: Array<String>): Single<List<CompressionResult>> {

        return Flowable.fromArray(*filePaths)
                .filter(ImagePathFilter)
                .map(FilePathMapper)
                .map(object : Function<File, CompressionResult>{
                    override fun apply(file: File): CompressionResult {
                        return prepareFile(this@ImageCompressor, file)
                    }
                })
                .toList()
    }

    object ImagePathFilter : Predicate<Any> {
        override fun test(path: Any): Boolean {
            // Casts each element to String; the Flowable only carries the String paths given to
            // compressAll.
            return ImageUtil.isImagePath(path as String)
        }
    }

    object FilePathMapper : Function<String, File> {
        override fun apply(path: String): File {
            return File(path)
        }
    }



        private fun compressFile(file: File, copiedPath: String): CompressionResult {
            try {
                val bitmapCompressor = compressor
                // Passes the compressor's own settings back in; the output file goes into the sent
                // directory under the source file's name.
                val compressedFile = bitmapCompressor.compressToFile(file, bitmapCompressor.reqWidth,
                        bitmapCompressor.reqHeight, bitmapCompressor.compressFormat, bitmapCompressor.quality,
                        bitmapCompressor.destinationDirectoryPath + File.separator + file.name)
                val compressedFilePath = compressedFile.absolutePath

                val imageSize = ImageUtil.getImageSize(compressedFilePath)
                var imageWidth = imageSize.x
                var imageHeight = imageSize.y
                var newWidth = imageWidth
                var newHeight = imageHeight

                // Scales the longer side down to 1280 and keeps the aspect ratio: 2560x1440
                // becomes 1280x720, while 1280x1280 or smaller stays as is. Integer division
                // rounds the shorter side down.
                if (imageWidth > imageHeight) {
                    if (imageWidth > MAX_WIDTH) {
                        newHeight = MAX_WIDTH * imageHeight / imageWidth
                        newWidth = MAX_WIDTH
                    }
                } else {
                    if (imageHeight > MAX_HEIGHT) {
                        newWidth = MAX_HEIGHT * imageWidth / imageHeight
                        newHeight = MAX_HEIGHT

                    }
                }

                // Skipped when neither bound was exceeded, which leaves the compressor's file as
                // the final output.
                if (newWidth != imageWidth || newHeight != imageHeight) {
                    // Reload at the reduced size, overwrite the compressed file and return the bitmap to the pool
                    val resizedBitmap = bitmapPoolHelper.loadBitmap(compressedFilePath, newWidth, newHeight)
                    if (resizedBitmap != null) {
                        ImageUtil.saveScaledBitmap(compressedFilePath, newWidth, newHeight, QUALITY, resizedBitmap)
                    }
                    bitmapPoolHelper.cache.put(resizedBitmap)
                }

                return CompressionResult(isSuccess = true,
                        originalPath = file.absolutePath,
                        compressedPath = compressedFile.absolutePath)

            } catch (t: Throwable) {
                // On out-of-memory the whole bitmap cache is trimmed before the fallback, freeing
                // memory for the files that follow.
                if (t is OutOfMemoryError) {
                    bitmapPoolHelper.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
                }
                // Falls back to an uncompressed copy at the path prepareFile chose, so the result
                // still names a usable file while isSuccess is false and the throwable is kept.
                FileUtils.copyFile(file.absolutePath, copiedPath)
                Logger.error(t, ImageCompressor::class.java.simpleName + " fail compress for file " + file.absolutePath)
                return CompressionResult(isSuccess = false,
                        originalPath = file.absolutePath,
                        compressedPath = copiedPath,
                        exception = t)
            }

        }

    companion object {
        /**
         * Used by compressFile's resize step; they match the bounds given to the BitmapCompressor
         * in init.
         */
        private val MAX_WIDTH = 1280
        private val MAX_HEIGHT = 1280
        private val QUALITY = 90

        /**
         * Lives in the companion, so the instance is passed in explicitly; Kotlin still lets it
         * call the private compressFile.
         */
        private fun prepareFile(imageCompressor: ImageCompressor, file: File): CompressionResult {
            if (file.exists()) {
                val copiedPath = MediaStorage.getSentImagePath(file.name)

                // GIFs are copied byte for byte with no bitmap decoding, and are reported as
                // successful.
                if (ImageUtil.isGifFile(file.absolutePath)) {
                    FileUtils.copyFile(file.absolutePath, copiedPath)
                    return CompressionResult(isSuccess = true,
                            originalPath = file.absolutePath,
                            compressedPath = copiedPath)
                } else {
                    return imageCompressor.compressFile(file, copiedPath)
                }
            } else {
                // A missing file gives a failed result whose compressedPath is the original path,
                // because nothing was copied.
                val fileNotFoundException = FileNotFoundException()
                return CompressionResult(isSuccess = false,
                        originalPath = file.absolutePath,
                        compressedPath = file.absolutePath,
                        exception = fileNotFoundException)
            }
        }
    }

    /**
     * Holds the outcome for one file; isSuccess and exception are private, so outside code can
     * read only the two paths.
     */
    data class CompressionResult(
            private val isSuccess: Boolean = true,
            val originalPath: String = "",
            val compressedPath: String = "",
            private val exception: Throwable? = null
    ) {
        // The exception is not part of equality
        override fun equals(other: Any?): Boolean {
            return other is CompressionResult
                    && other.isSuccess == isSuccess
                    && other.compressedPath == compressedPath
                    && other.originalPath == originalPath
        }

        /**
         * Combines the same three fields that equals compares, so equal results get equal hashes.
         */
        override fun hashCode(): Int {
            var result = isSuccess.hashCode()
            result = result * 31 + originalPath.hashCode()
            result = result * 31 + compressedPath.hashCode()
            return result
        }
    }
}
