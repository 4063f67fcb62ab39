/*
 * Queries the device media store for images or videos and turns the rows into SingleMedia items
 * grouped into AlbumItem buckets. queryMediaByPaths records preselected items in
 * selectedMediaByPath. A later queryAlbums substitutes those same objects into its albums and
 * counts them, so preselection only shows if the path query runs first. Store changes arrive
 * through onChanged and are forwarded to the fragment in fragmentRef, which both query methods
 * also use to reach the content resolver.
 */
package com.norvanor.gallery.state;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.norvanor.gallery.model.MediaItem.AlbumItem;
import com.norvanor.gallery.model.MediaItem.SingleMedia;
import com.norvanor.gallery.ui.GalleryFragment;
import com.norvanor.ui.action.GalleryEvent;
import com.norvanor.ui.action.GalleryEvent.ErrorEvent;
import com.norvanor.ui.flux.Listener;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.flux.Store;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GalleryLoader implements Listener {
    /**
     * Held weakly so the loader does not keep the fragment alive. It must be set, and must still
     * resolve, before either query runs, because the queries dereference it without a check.
     */
    public WeakReference<GalleryFragment> fragmentRef;
    public List<AlbumItem> albums = null;
    public List<AlbumItem> filteredAlbums = null;
    public boolean loading = false;
    public Store<GalleryState, GalleryEvent> store;
    /**
     * Keyed by file path and shared by the two query methods, so an item selected earlier is
     * reused rather than duplicated.
     */
    public Map<String, SingleMedia> selectedMediaByPath = new HashMap<>();

    private static final class MediaRow {
        public String bucketId;
        /**
         * A cursor column index, not a name: the bucket display name column for this row, which
         * queryAlbums reads while the cursor is still on that row.
         */
        public int nameColumn;
        final SingleMedia media;

        public MediaRow(String filePath, long itemId, int itemPosition, int type) {
            this.media = new SingleMedia(filePath, itemId, itemPosition, type);
        }
    }

    @Override
    public final void onChanged(State state) {
        GalleryState galleryState = (GalleryState) state;
        if (this.fragmentRef.get() != null) {
            this.fragmentRef.get().onChanged(galleryState);
        }
    }

    public GalleryLoader(Store<GalleryState, GalleryEvent> store) {
        this.store = store;
    }

    public static ErrorEvent formatText(WeakReference<? extends Fragment> fragment, int resId, Object... formatArgs) {
        Fragment typedFragment = (Fragment) fragment.get();
        // Returns null once the fragment has been collected, so callers must handle a missing
        // event.
        return typedFragment != null ? new ErrorEvent(typedFragment.getString(resId, formatArgs)) : null;
    }

    /**
     * Counts entries whose isVideo matches the flag; for example, an image and two videos with
     * isVideo true gives 2.
     */
    public static int countSelected(List<SingleMedia> selectedMedia, boolean isVideo) {
        int total = 0;
        for (SingleMedia media : selectedMedia) {
            if (media.isVideo() == isVideo) {
                total++;
            }
        }
        return total;
    }

    private static MediaRow readMediaRow(Cursor cursor) {
        int idColumn;
        int typeColumn = cursor.getInt(1);
        int nameColumn;
        int pathColumn;
        // Type 1 rows read path, id, name and bucket id from indices 3 to 6, and all other rows
        // from 7 to 10. mediaProjection names the same four columns in both ranges, and index 1 is
        // media_type.
        if (typeColumn == 1) {
            idColumn = 4;
            nameColumn = 5;
            pathColumn = 3;
        } else {
            idColumn = 8;
            nameColumn = 9;
            pathColumn = 7;
        }
        // position is the row's index in this cursor, so it depends on the query's selection and
        // sort order.
        MediaRow mediaRow = new MediaRow(cursor.getString(pathColumn), cursor.getLong(idColumn), cursor.getPosition(), typeColumn);
        mediaRow.bucketId = cursor.getString((typeColumn == 1 ? 6 : 10));
        mediaRow.nameColumn = nameColumn;
        return mediaRow;
    }

    private static String[] mediaProjection() {
        return new String[]{"_id", "media_type", "mime_type", "_data", "_id", "bucket_display_name", "bucket_id", "_data", "_id", "bucket_display_name", "bucket_id"};
    }

    public final List<SingleMedia> queryMediaByPaths(String[] paths) {
        List<SingleMedia> mediaList = new ArrayList<>();
        // Each non-empty path gets its own query. A repeated path adds duplicates to the returned
        // list, while the map keeps only the last object for that path.
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                Cursor cursor = this.fragmentRef.get().getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), mediaProjection(), "_data= ?", new String[]{path}, "datetaken DESC, _id DESC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            SingleMedia media = readMediaRow(cursor).media;
                            if (!TextUtils.isEmpty(media.path)) {
                                // Marked selected before caching, so queryAlbums picks up objects
                                // that already show as selected.
                                media.selected = true;
                                this.selectedMediaByPath.put(media.path, media);
                                mediaList.add(media);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return mediaList;
    }

    public final List<AlbumItem> queryAlbums(boolean isVideo) {
        MediaRow mediaRow;
        // LinkedHashMap keeps buckets in first-seen order, which with the newest-first sort orders
        // albums by their most recent item.
        Map albumMap = new LinkedHashMap();
        // Inserted as a literal into the selection, giving media_type=3 for videos and
        // media_type=1 otherwise.
        int mediaType = isVideo ? 3 : 1;
        Cursor cursor = this.fragmentRef.get().getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), mediaProjection(), "media_type=" + mediaType, null, "datetaken DESC, _id DESC");
        if (cursor != null) {
            try {
                long invalidCursorCount = 0;
                ContentValues example = null;
                while (cursor.moveToNext()) {
                    mediaRow = readMediaRow(cursor);
                    SingleMedia media = mediaRow.media;
                    // Rows without a path are skipped and counted, and the first of them is copied
                    // as a sample for a single report after the loop.
                    if (TextUtils.isEmpty(media.path)) {
                        invalidCursorCount++;
                        if (example == null) {
                            example = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, example);
                        }
                    } else {
                        AlbumItem parentAlbum;
                        if (albumMap.containsKey(mediaRow.bucketId)) {
                            parentAlbum = (AlbumItem) albumMap.get(mediaRow.bucketId);
                            // Set to the index the new item is about to take, so after the loop
                            // position equals items.size() - 1; for example, a bucket with three
                            // rows ends at 2.
                            parentAlbum.position = parentAlbum.items.size();
                        } else {
                            // The first row seen for a bucket, which is its newest, supplies the
                            // album's cover path and id.
                            parentAlbum = new AlbumItem(media.path, media.mediaId, cursor.getString(mediaRow.nameColumn), mediaRow.bucketId, media.type);
                            albumMap.put(mediaRow.bucketId, parentAlbum);
                        }
                        if (parentAlbum != null) {
                            if (this.selectedMediaByPath.containsKey(media.path)) {
                                // Swaps in the instance that queryMediaByPaths already returned
                                // and marked selected, so the album holds that same object.
                                media = this.selectedMediaByPath.get(media.path);
                                parentAlbum.selectedCount++;
                            }
                            parentAlbum.items.add(media);
                        }
                    }
                }
                if (example != null) {
                    // Reports one non-fatal exception through Crashlytics with the skipped count,
                    // the cursor's total rows and the sample row, instead of one report per bad
                    // row.
                    Crashlytics.logException(new IllegalArgumentException(String.format(Locale.US, "Found " + invalidCursorCount + " item(s) with empty file paths in a cursor containing " + cursor.getCount() + " rows. Sample illegal row: %s", new Object[]{example})));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList(albumMap.values());
    }
}
