/*
 * Models gallery media as a base item with path, id, cursor position and type, a selectable single
 * item, and an album that collects single items from one bucket. Equality is class-exact and
 * value-based. It leaves out the mutable selected flag and selectedCount, so toggling selection
 * does not change how an item is found in a list.
 */
package com.norvanor.gallery.model;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {
    public long mediaId;
    public int position;
    public String path;
    public int type;

    public static final class SingleMedia extends MediaItem {
        public boolean selected = false;

        public SingleMedia(String filePath, long itemId, int itemPosition, int type) {
            // The byte argument only selects the package-private constructor; type is set
            // afterwards because neither base constructor takes it.
            super(filePath, itemId, itemPosition, (byte) 0);
            this.type = type;
        }
    }

    public static final class AlbumItem extends MediaItem {
        public String bucketId;
        public String bucketName;
        public List<SingleMedia> items;
        public int selectedCount = 0;

        public AlbumItem(String imagePath, long imageId, String bucketName, String bucketId, int type) {
            // position starts at 0 here; GalleryLoader.queryAlbums updates it as items are added.
            super(imagePath, imageId, 0, (byte) 0);
            this.bucketName = bucketName;
            this.bucketId = bucketId;
            this.items = new ArrayList<>();
            this.type = type;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass() || !super.equals(o)) {
                return false;
            }
            AlbumItem albumItem = (AlbumItem) o;
            // bucketName and bucketId must be non-null. Two albums for the same bucket are equal
            // only if their items lists are equal element by element.
            if (this.bucketName.equals(albumItem.bucketName) && this.bucketId.equals(albumItem.bucketId)) {
                return this.items.equals(albumItem.items);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return (((((super.hashCode() * 31) + this.bucketName.hashCode()) * 31) + this.bucketId.hashCode()) * 31) + this.items.hashCode();
        }
    }

    MediaItem(String filePath, long itemId, int itemPosition, byte e) {
        this(filePath, itemId, itemPosition);
    }

    private MediaItem(String filePath, long itemId, int itemPosition) {
        this.path = filePath;
        this.mediaId = itemId;
        this.position = itemPosition;
    }

    public final boolean isVideo() {
        // 3 is the media_type value GalleryLoader.queryAlbums filters on when asked for videos.
        return this.type == 3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaItem mediaItem = (MediaItem) o;
        if (this.mediaId == mediaItem.mediaId && this.position == mediaItem.position && this.type == mediaItem.type) {
            return this.path.equals(mediaItem.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Requires a non-null path; mediaId is folded to an int by XORing its high and low 32
        // bits.
        return (((((this.path.hashCode() * 31) + ((int) (this.mediaId ^ (this.mediaId >>> 32)))) * 31) + this.position) * 31) + this.type;
    }
}
