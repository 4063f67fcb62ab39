/*
 * Produces a new GalleryState for each gallery event by copying every field of the old state into
 * a builder and then applying the change the event calls for. The lists are copied shallowly, so
 * media and album objects are shared between the old and new states. The click and clear handlers
 * change selected flags and counts on those shared objects in place.
 */
package com.norvanor.gallery.state;

import com.norvanor.gallery.model.MediaItem.AlbumItem;
import com.norvanor.gallery.model.MediaItem.SingleMedia;
import com.norvanor.gallery.state.GalleryState.GalleryStateBuilder;
import com.norvanor.log.Logger;
import com.norvanor.ui.action.GalleryEvent;
import com.norvanor.ui.action.GalleryEvent.ClearSelectionEvent;
import com.norvanor.ui.action.GalleryEvent.ClickAlbumEvent;
import com.norvanor.ui.action.GalleryEvent.ClickBackEvent;
import com.norvanor.ui.action.GalleryEvent.ClickMediaEvent;
import com.norvanor.ui.action.GalleryEvent.ErrorEvent;
import com.norvanor.ui.action.GalleryEvent.InfoEvent;
import com.norvanor.ui.action.GalleryEvent.MaxImageSelectionEvent;
import com.norvanor.ui.action.GalleryEvent.PreSelectEvent;
import com.norvanor.ui.action.GalleryEvent.SendEvent;
import com.norvanor.ui.action.GalleryEvent.ShowEvent;
import com.norvanor.ui.flux.Action;
import com.norvanor.ui.flux.Reducer;
import com.norvanor.ui.flux.State;

import java.util.ArrayList;

public final class GalleryReducer implements Reducer {
    @Override
    public final State reduce(State state, Action action) {
        return applyAction((GalleryState) state, (GalleryEvent) action);
    }

    private static GalleryState applyAction(GalleryState state, GalleryEvent action) {
        // Builder fields feed the new state's constructor under other names: goBack becomes
        // loading, title becomes query, scrollPosition becomes columns, searchText becomes
        // rootPath and statusText becomes selectedTitle. Each old value is therefore copied back
        // into the slot it came from.
        GalleryStateBuilder galleryStateBuilder = new GalleryStateBuilder();
        galleryStateBuilder.selectedAlbumBuilder = state.selectedAlbum;
        galleryStateBuilder.searchText = state.rootPath;
        galleryStateBuilder.goBack = state.loading;
        galleryStateBuilder.scrollPosition = state.columns;
        galleryStateBuilder.withAlbums(state.albums);
        galleryStateBuilder.selectedMediaBuilder = new ArrayList<>(state.selectedMedia);
        galleryStateBuilder.withShownItems(state.shownItems);
        galleryStateBuilder.title = state.query;
        galleryStateBuilder.withRecentAlbums(state.recentAlbums);
        // Clearing these after the copy means an ErrorEvent or InfoEvent message lasts for one
        // state only.
        galleryStateBuilder.searchText = null;
        galleryStateBuilder.statusText = null;
        if (action instanceof ShowEvent) {
            ShowEvent showEvent = (ShowEvent) action;
            galleryStateBuilder.withShownItems(showEvent.albums);
            // hasMore routes the list into recentAlbums and otherwise into albums; either way it
            // becomes the shown list and the title resets.
            if (showEvent.hasMore) {
                galleryStateBuilder.withRecentAlbums(showEvent.albums);
            } else {
                galleryStateBuilder.withAlbums(showEvent.albums);
            }
            galleryStateBuilder.title = "Gallery";
            galleryStateBuilder.selectedAlbumBuilder = null;
        } else if (action instanceof ClickAlbumEvent) {
            try {
                AlbumItem album = ((ClickAlbumEvent) action).album;
                // The album is looked up by equals, so the event may carry a copy. If the album is
                // not shown, indexOf gives -1 and get throws; the catch logs the error and the
                // copied state is returned unchanged.
                AlbumItem origAlbum = (AlbumItem) state.shownItems.get(state.shownItems.indexOf(album));
                galleryStateBuilder.withShownItems(origAlbum.items);
                galleryStateBuilder.title = origAlbum.bucketName;
                galleryStateBuilder.selectedAlbumBuilder = origAlbum;
            } catch (Exception ex) {
                Logger.error(ex, "GalleryReducer-ClickAlbum", new Object[0]);
            }
        } else if (action instanceof ClickMediaEvent) {
            try {
                SingleMedia media = ((ClickMediaEvent) action).media;
                SingleMedia origMedia = (SingleMedia) state.shownItems.get(state.shownItems.indexOf(media));
                // Flipped on the shared object, so the old state's item changes too. The album
                // count is never allowed to go below 0.
                origMedia.selected = !origMedia.selected;
                if (state.selectedAlbum != null) {
                    if (origMedia.selected) {
                        galleryStateBuilder.selectedAlbumBuilder.selectedCount++;
                    } else if (galleryStateBuilder.selectedAlbumBuilder.selectedCount <= 0) {
                        galleryStateBuilder.selectedAlbumBuilder.selectedCount = 0;
                    } else {
                        galleryStateBuilder.selectedAlbumBuilder.selectedCount--;
                    }
                }
                if (origMedia.selected) {
                    if (galleryStateBuilder.selectedMediaBuilder == null) {
                        galleryStateBuilder.selectedMediaBuilder = new ArrayList<>();
                    }
                    // A newly selected item is appended at the end, so selectedMedia keeps click
                    // order.
                    galleryStateBuilder.selectedMediaBuilder.add(origMedia);
                } else if (galleryStateBuilder.selectedMediaBuilder == null) {
                    galleryStateBuilder.selectedMediaBuilder = new ArrayList<>();
                } else {
                    galleryStateBuilder.selectedMediaBuilder.remove(origMedia);
                }
            } catch (Exception ex) {
                Logger.error(ex, "GalleryReducer-ClickMedia", new Object[0]);
            }
        } else if (action instanceof ClickBackEvent) {
            if (state.shownItems == null) {
                galleryStateBuilder.goBack = true;
                galleryStateBuilder.clearSelected();
                Logger.error("GalleryReducer-ClickBack when shown list null", new Object[0]);
            } else {
                boolean goBack;
                // When the shown list equals either top-level album list, back sets goBack, which
                // becomes the new state's loading, and clears the selection instead of changing
                // the shown list.
                if (state.shownItems.equals(state.albums) || state.shownItems.equals(state.recentAlbums)) {
                    goBack = true;
                } else {
                    goBack = false;
                }
                galleryStateBuilder.goBack = goBack;
                if (!goBack) {
                    try {
                        // Inside an album the first item decides which list to return to: a video
                        // leads to recentAlbums and anything else to albums. An empty album makes
                        // get(0) throw, which falls back to goBack and clears the selection.
                        SingleMedia firstItem = (SingleMedia) state.shownItems.get(0);
                        if (firstItem.isVideo()) {
                            galleryStateBuilder.withShownItems(state.recentAlbums);
                        } else {
                            galleryStateBuilder.withShownItems(state.albums);
                        }
                        galleryStateBuilder.title = "Gallery";
                        galleryStateBuilder.selectedAlbumBuilder = null;
                    } catch (Exception ex) {
                        galleryStateBuilder.goBack = true;
                        galleryStateBuilder.clearSelected();
                        Logger.error(ex, "GalleryReducer-ClickBack", new Object[0]);
                    }
                } else {
                    galleryStateBuilder.clearSelected();
                }
            }
        } else if (action instanceof ClearSelectionEvent) {
            clearSelection(state, galleryStateBuilder);
        } else if (action instanceof MaxImageSelectionEvent) {
            // maxCount reaches the new state as columns by way of scrollPosition.
            galleryStateBuilder.scrollPosition = ((MaxImageSelectionEvent) action).maxCount;
        } else if (action instanceof ErrorEvent) {
            galleryStateBuilder.searchText = ((ErrorEvent) action).message;
        } else if (action instanceof SendEvent) {
            galleryStateBuilder.goBack = true;
        } else if (action instanceof PreSelectEvent) {
            // Appends to the builder's fresh copy of selectedMedia, leaving the old state's list
            // untouched.
            galleryStateBuilder.selectedMediaBuilder.addAll(((PreSelectEvent) action).items);
        } else if (action instanceof InfoEvent) {
            galleryStateBuilder.statusText = ((InfoEvent) action).text;
        }
        return galleryStateBuilder.build();
    }

    private static void clearSelection(GalleryState state, GalleryStateBuilder builder) {
        // Resets the flags on the selected objects themselves and zeroes every album's count in
        // both lists, because those objects are shared with the states that follow.
        for (SingleMedia media : state.selectedMedia) {
            media.selected = false;
        }
        for (AlbumItem album : state.albums) {
            album.selectedCount = 0;
        }
        for (AlbumItem album : state.recentAlbums) {
            album.selectedCount = 0;
        }
        builder.clearSelected();
    }
}
