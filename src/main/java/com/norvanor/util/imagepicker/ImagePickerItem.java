/*
 * Holds one media-store entry for the picker: its path, id, type, album and position indexes, and
 * selection state. The album fields name, selected count and size are kept on each album's first
 * item. Equality and hashing use only the path.
 */
package com.norvanor.util.imagepicker;

import android.provider.MediaStore;
import com.norvanor.util.ObjectUtil;

public final class ImagePickerItem {
    public String path;
    public long id;
    public boolean isSelected;
    public int selectedCount;
    public String albumName;
    public String bucketId;
    public int albumSize;
    public int albumIndex;
    public int index;
    public int mediaType;

    @Override
    public final int hashCode() {
        return this.path.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImagePickerItem that = (ImagePickerItem) o;
        return ObjectUtil.equal(this.path, that.path);
    }

    public final boolean isVideo() {
        return this.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }
}
