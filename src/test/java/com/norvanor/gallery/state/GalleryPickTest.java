package com.norvanor.gallery.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvanor.gallery.model.MediaItem.AlbumItem;
import com.norvanor.gallery.model.MediaItem.SingleMedia;
import com.norvanor.ui.action.GalleryEvent;
import com.norvanor.ui.flux.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryPickTest {
    /** The gallery's first state, set up as the app's module does. */
    private static GalleryState firstState() {
        GalleryState.GalleryStateBuilder builder = new GalleryState.GalleryStateBuilder();
        builder.scrollPosition = 1;
        GalleryState.GalleryStateBuilder lists = builder.withAlbums(new ArrayList<AlbumItem>()).withRecentAlbums(new ArrayList<AlbumItem>()).withShownItems(new ArrayList<AlbumItem>());
        lists.title = "";
        return lists.build();
    }

    @SuppressWarnings("unchecked")
    private static Store<GalleryState, GalleryEvent> store() {
        return new Store<GalleryState, GalleryEvent>(firstState(), new GalleryReducer(), Runnable::run);
    }

    @Test
    public void picturesArePickedInsideAnAlbumAndBackLeadsToTheAlbums() {
        SingleMedia beach = new SingleMedia("/sdcard/DCIM/beach.jpg", 11, 0, 1);
        SingleMedia dune = new SingleMedia("/sdcard/DCIM/dune.jpg", 12, 1, 1);
        AlbumItem camera = new AlbumItem("/sdcard/DCIM/beach.jpg", 11, "Camera", "b1", 1);
        camera.items = Arrays.asList(beach, dune);
        List<AlbumItem> albums = new ArrayList<>();
        albums.add(camera);
        Store<GalleryState, GalleryEvent> store = store();

        store.dispatch(new GalleryEvent.ShowEvent(albums, false));
        assertEquals(albums, store.state.albums);
        assertEquals("Gallery", store.state.query);

        store.dispatch(new GalleryEvent.ClickAlbumEvent(camera));
        assertEquals("Camera", store.state.query);
        assertSame(camera, store.state.selectedAlbum);

        store.dispatch(new GalleryEvent.ClickMediaEvent(dune));
        store.dispatch(new GalleryEvent.ClickMediaEvent(beach));
        assertEquals(Arrays.asList(dune, beach), store.state.selectedMedia);
        assertEquals(2, camera.selectedCount);

        store.dispatch(new GalleryEvent.ClickMediaEvent(dune));
        assertEquals(Arrays.asList(beach), store.state.selectedMedia);
        assertFalse(dune.selected);
        assertEquals(1, camera.selectedCount);

        store.dispatch(new GalleryEvent.ClickBackEvent());
        assertFalse(store.state.loading);
        assertEquals("Gallery", store.state.query);

        // Back from the album list leaves the gallery and drops the selection.
        store.dispatch(new GalleryEvent.ClickBackEvent());
        assertTrue(store.state.loading);
        assertTrue(store.state.selectedMedia.isEmpty());
    }
}
