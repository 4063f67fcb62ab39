/*
 * Holds the gallery screen's data as public fields, plus a builder that GalleryReducer fills from
 * the previous state. build copies the selected media list and passes every builder value to the
 * constructor. The constructor stores the lists it receives without copying them further.
 */
package com.norvanor.gallery.state;

import com.norvanor.gallery.model.MediaItem;
import com.norvanor.gallery.model.MediaItem.AlbumItem;
import com.norvanor.gallery.model.MediaItem.SingleMedia;
import com.norvanor.ui.flux.State;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class GalleryState implements State {
    public List<AlbumItem> albums = new ArrayList<>();
    public int columns = 1;
    public boolean loading;
    public String query = "";
    public List<AlbumItem> recentAlbums = new ArrayList<>();
    public String rootPath = null;
    public MediaItem.AlbumItem selectedAlbum;
    public List<SingleMedia> selectedMedia = new LinkedList<>();
    public String selectedTitle = null;
    /**
     * Package-private and read by GalleryReducer; it holds AlbumItem or SingleMedia entries, which
     * the reducer casts to according to the event.
     */
    List<? extends MediaItem> shownItems = new ArrayList<>();

    public static final class GalleryStateBuilder {
        private List<AlbumItem> albumsBuilder = new ArrayList<>();
        public boolean goBack;
        private List<AlbumItem> recentAlbumsBuilder = new ArrayList<>();
        MediaItem.AlbumItem selectedAlbumBuilder;
        List<SingleMedia> selectedMediaBuilder = new LinkedList<>();
        /**
         * Has no default, so a state built without withShownItems gets a null shownItems.
         */
        private List<? extends MediaItem> shownItemsBuilder;
        public int scrollPosition;
        String searchText;
        String statusText;
        public String title;

        public final GalleryStateBuilder withAlbums(List<AlbumItem> albums) {
            // Each with method stores a new list holding the same elements, so later changes to
            // the argument list do not reach the builder.
            this.albumsBuilder = Lists.newArrayList(albums);
            return this;
        }

        public final GalleryStateBuilder withRecentAlbums(List<AlbumItem> albums) {
            this.recentAlbumsBuilder = Lists.newArrayList(albums);
            return this;
        }

        public final GalleryStateBuilder withShownItems(List<? extends MediaItem> albums) {
            this.shownItemsBuilder = Lists.newArrayList(albums);
            return this;
        }

        public final GalleryStateBuilder clearSelected() {
            this.selectedMediaBuilder.clear();
            return this;
        }

        public final GalleryState build() {
            // The state receives a new list, but the builder keeps a reference to that same list,
            // so calling clearSelected after build would also empty the state's list.
            this.selectedMediaBuilder = Lists.newArrayList(this.selectedMediaBuilder);
            return new GalleryState(this.albumsBuilder, this.recentAlbumsBuilder, this.shownItemsBuilder, this.selectedMediaBuilder, this.goBack, this.title, this.selectedAlbumBuilder, this.scrollPosition, this.searchText, this.statusText);
        }
    }

    /**
     * Parameters map to fields under different names: title to query, searchText to rootPath and
     * statusText to selectedTitle.
     */
    public GalleryState(List<AlbumItem> albums, List<AlbumItem> recentAlbums, List<? extends MediaItem> shownItems, List<SingleMedia> selectedMedia, boolean loading, String title, MediaItem.AlbumItem selectedAlbum, int columns, String searchText, String statusText) {
        this.albums = albums;
        this.recentAlbums = recentAlbums;
        this.shownItems = shownItems;
        this.selectedMedia = selectedMedia;
        this.loading = loading;
        this.query = title;
        this.selectedAlbum = selectedAlbum;
        this.columns = columns;
        this.rootPath = searchText;
        this.selectedTitle = statusText;
    }
}
