/*
 * Carries an original, compressed and thumbnail path plus a caption, and passes them between
 * Android components as a Parcelable. Each native-path getter asks MediaStorage for a relative
 * form of its stored path and returns the stored path unchanged if that call throws
 * IllegalArgumentException. The Parcel constructor starts from the empty no-arg constructor and
 * then reads the four strings in the order writeToParcel writes them.
 */
package com.norvanor.media.preview

import android.os.Parcel
import android.os.Parcelable
import com.norvanor.util.MediaStorage

class MediaPreviewItem(
    @JvmField var originalPath: String,
    @JvmField var compressedPath: String,
    @JvmField var thumbnailPath: String,
    @JvmField var caption: String
) : Parcelable {

    private constructor() : this(
        originalPath = "",
        compressedPath = "",
        thumbnailPath = "",
        caption = ""
    )

    fun getCompressedNativePath(): String {
        return try {
            MediaStorage.toRelativePath(compressedPath)
        } catch (ex: IllegalArgumentException) {
            compressedPath
        }
    }

    fun getThumbnailNativePath(): String {
        return try {
            MediaStorage.toRelativePath(thumbnailPath)
        } catch (ex: IllegalArgumentException) {
            thumbnailPath
        }
    }

    /**
     * Reads must follow writeToParcel's order exactly, and the !! makes a null string in the
     * parcel throw NullPointerException.
     */
    constructor(source: Parcel) : this() {
        originalPath = source.readString()!!
        compressedPath = source.readString()!!
        thumbnailPath = source.readString()!!
        caption = source.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalPath)
        dest.writeString(compressedPath)
        dest.writeString(thumbnailPath)
        dest.writeString(caption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaPreviewItem> = object : Parcelable.Creator<MediaPreviewItem> {
            override fun createFromParcel(parcel: Parcel): MediaPreviewItem {
                return MediaPreviewItem(parcel)
            }

            override fun newArray(size: Int): Array<MediaPreviewItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
