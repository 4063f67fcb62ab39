/*
 * Gallery actions as a small class hierarchy. Each nested subclass passes its own EventType to
 * ValueAction in its constructor and adds the fields that event needs, from selected media and
 * albums to a count or a message text. SendEvent, ClearSelectionEvent and ClickBackEvent carry
 * nothing beyond their type.
 */
package com.norvanor.ui.action;

import com.norvanor.gallery.model.MediaItem;
import com.norvanor.ui.flux.ValueAction;

import java.util.List;

public class GalleryEvent extends ValueAction<GalleryEvent.EventType> {

    /**
     * Package-private, so events are created only through the nested subclasses or from within
     * this package.
     */
    GalleryEvent(EventType type) {
        super(type);
    }

    /**
     * The list is stored as passed, not copied, so later changes to it show through the event.
     */
    public static final class PreSelectEvent extends GalleryEvent {
        public List<MediaItem.SingleMedia> items;
        public PreSelectEvent(List<MediaItem.SingleMedia> items) {
            super(EventType.PreSelect);
            this.items = items;
        }
    }

    public static final class SendEvent extends GalleryEvent {
        public SendEvent() {
            super(EventType.Send);
        }
    }

    public static final class InfoEvent extends GalleryEvent {
        public final String text;
        public InfoEvent(String info) {
            super(EventType.Info);
            this.text = info;
        }
    }

    public static final class ErrorEvent extends GalleryEvent {
        public final String message;

        public ErrorEvent(String error) {
            super(EventType.Error);
            this.message = error;
        }
    }

    /**
     * The count is stored as given, with no range check.
     */
    public static final class MaxImageSelectionEvent extends GalleryEvent {
        public int maxCount;
        public MaxImageSelectionEvent(int maxCount) {
            super(EventType.MaxImageSelection);
            this.maxCount = maxCount;
        }
    }

    public static final class ClearSelectionEvent extends GalleryEvent {
        public ClearSelectionEvent() {
            super(EventType.ClearSelection);
        }
    }

    public static final class ClickBackEvent extends GalleryEvent{
        public ClickBackEvent() {
            super(EventType.ClickBack);
        }
    }

    public static final class ClickMediaEvent extends GalleryEvent {
        public MediaItem.SingleMedia media;
        public ClickMediaEvent(MediaItem.SingleMedia media) {
            super(EventType.ClickMedia);
            this.media = media;
        }
    }

    public static final class ClickAlbumEvent extends GalleryEvent{
        public MediaItem.AlbumItem album;
        public ClickAlbumEvent(MediaItem.AlbumItem item) {
            super(EventType.ClickAlbum);
            this.album = item;
        }
    }

    /**
     * Pairs the album list with a hasMore flag; both are stored as given.
     */
    public static final class ShowEvent extends GalleryEvent {
        public List<MediaItem.AlbumItem> albums;
        public boolean hasMore;
        public ShowEvent(List<MediaItem.AlbumItem> items, boolean hasMore) {
            super(EventType.Show);
            this.albums = items;
            this.hasMore = hasMore;
        }
    }

    /**
     * Package-private, so code outside this package cannot name these constants.
     */
    enum EventType {
        Show,
        ClickAlbum,
        ClickBack,
        ClearSelection,
        MaxImageSelection,
        Error,
        Send,
        ClickMedia,
        Info,
        PreSelect
    }
}
