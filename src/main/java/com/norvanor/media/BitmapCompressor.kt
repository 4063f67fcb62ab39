/*
 * Writes a compressed copy of an image file to disk. It loads the image through a
 * MemoryCacheComponent and rotates it to match its EXIF orientation. The constructor values
 * describe the intended output, but compressToFile takes every setting as an argument, so callers
 * pass them back in. bitmapPoolHelper must be assigned before compressToFile runs, and bitmaps
 * that are no longer needed go back to its cache.
 */
package com.norvanor.media

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

import com.norvanor.util.StreamUtils
import com.norvanor.util.image.MemoryCacheComponent

import java.io.File
import java.io.FileOutputStream

class BitmapCompressor(internal val reqWidth: Int, internal val reqHeight: Int,
                       internal val compressFormat: Bitmap.CompressFormat, internal val quality: Int,
                       internal val destinationDirectoryPath: String) {

    /**
     * Declared lateinit, so reading it in compressToFile before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bitmapPoolHelper: MemoryCacheComponent

    internal fun compressToFile(imageFile: File, imageSampleSize: Int, imageQuality: Int, imageFormat: Bitmap.CompressFormat, outputQuality: Int, destination: String): File {
        // Creates missing parent directories so the FileOutputStream below can open the
        // destination path.
        val dir = File(destination).parentFile
        if (!dir.exists()) {
            dir.mkdirs()
        }

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(destination)
            val bitmap = bitmapPoolHelper.loadBitmap(imageFile.absolutePath, imageSampleSize, imageQuality)

            val exif = ExifInterface(imageFile.absolutePath)

            // A missing tag reads as ORIENTATION_UNDEFINED; that value, and every value other than
            // 90, 180 or 270, leaves the bitmap unrotated.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

            val rotationMatrix = Matrix()
            var needRotation = false
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                needRotation = true
                rotationMatrix.postRotate(90f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                needRotation = true
                rotationMatrix.postRotate(180f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                needRotation = true
                rotationMatrix.postRotate(270f)
            }

            var rotatedBitmap = bitmap
            if (needRotation) {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotationMatrix, true)
                // The unrotated source goes back to the pool once the rotated copy exists; without
                // rotation both references are one bitmap, returned once below.
                bitmapPoolHelper.cache.put(bitmap)
            }

            rotatedBitmap.compress(imageFormat, outputQuality, fos)

            bitmapPoolHelper.cache.put(rotatedBitmap)
        } finally {
            // Runs even if loading, rotation or compression throws, so the stream is closed; the
            // exception still propagates to the caller.
            StreamUtils.closeQuietly(fos)
        }
        return File(destination)
    }
}
