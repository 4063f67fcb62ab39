/*
 * Lists the device's external images, and optionally videos, from the media store, grouped into
 * albums by bucket id, and binds them to grid cells whose thumbnails load off the main thread. The
 * constructor runs one query and fills a flat newest-first list and an insertion-ordered map from
 * bucket id to that bucket's items. When shownItems is null the adapter shows one cell per album;
 * otherwise it shows one cell per item. getView starts a ThumbnailTask on a cache miss and records
 * it per view so a recycled view can cancel it, and checkbox clicks go through toggleSelection.
 */
package com.norvanor.util.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableList;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.ThreadPools;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class ImagePickerAdapter extends BaseAdapter {
    /**
     * Every queried item in query order; each item's index field is its position here.
     */
    private final ArrayList<ImagePickerItem> allItems;
    /**
     * Keyed by a cell's root view, so each view has at most one recorded task: getView removes and
     * cancels the old entry before it puts a new one.
     */
    final HashMap<View, AsyncTask> pendingTasks;
    /**
     * Cap on the size of the selected list in multi-select mode when an image is added; videos are
     * limited to one separately.
     */
    private final int pickLimit;
    /**
     * Holds bucket ids, the map's keys, not display names, in first-seen order; an album cell's
     * position indexes into it.
     */
    final ArrayList<String> albumNames;
    final ObservableValue<Boolean> albumMode;
    private final Handler handler;
    final ImageCache thumbnailCache;
    /**
     * Insertion order keeps albums in the order of their newest item, because the query is sorted
     * newest first; element 0 of each list carries the album name and selected count.
     */
    final LinkedHashMap<String, ArrayList<ImagePickerItem>> albums;
    private final Context context;
    /**
     * Null, like albumNames, when the media store query returned no cursor.
     */
    final ObservableList<ImagePickerItem> selected;
    /**
     * Null means the album list is shown; otherwise the cells show these items.
     */
    ArrayList<ImagePickerItem> shownItems;
    private final int thumbnailSize;
    /**
     * False means single selection, where picking a new item replaces the old one.
     */
    boolean multiSelect;

    /**
     * Loads one cell's thumbnail in the background, caches it and sets it on the cell only if the
     * cell still shows the position it was started for.
     */
    private class ThumbnailTask extends AsyncTask {
        private final ViewHolder holder;
        private final ImagePickerItem item;
        private final int position;
        private final int targetPosition;
        private final View view;

        /**
         * getView passes the thumbnail tag it has just set to position, so both values start out
         * equal.
         */
        public ThumbnailTask(int targetPosition, int position, ImagePickerItem item, View view, ViewHolder holder) {
            this.targetPosition = targetPosition;
            this.position = position;
            this.item = item;
            this.view = view;
            this.holder = holder;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return loadThumbnail();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Null when loading was skipped or failed, including on out-of-memory.
            DrawableHolder drawableHolder = (DrawableHolder) result;
            ImagePickerAdapter.this.pendingTasks.remove(this.view);
            if (drawableHolder != null) {
                // Keyed by the id as a string, the same key getView looks up.
                ImagePickerAdapter.this.thumbnailCache.put(Long.toString(this.item.id), drawableHolder);
                if (!isCancelled()) {
                    BitmapDrawable bitmapDrawable = drawableHolder.getBitmapDrawable();
                    // The tag holds the position last bound to this ImageView; if the view was
                    // recycled, for example from position 3 to 15, the tag is 15, not 3, and the
                    // image is dropped.
                    if (bitmapDrawable != null && ((Integer) this.holder.thumbnail.getTag()).intValue() == this.position) {
                        this.holder.thumbnail.setImageDrawable(bitmapDrawable);
                    }
                }
            }
        }

        private DrawableHolder loadThumbnail() {
            DrawableHolder bitmapDrawable = null;
            if (isCancelled()) {
                Logger.warn("ImagePickerAdapter: doInBackground: CANCELLED before started");
            } else if (this.targetPosition != this.position) {
                Logger.warn("ImagePickerAdapter: doInBackground: Position mis-match with target position.  Target=" + this.targetPosition + " position=" + this.position);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes at half width and half height, a quarter of the
                    // pixels.
                    options.inSampleSize = 2;
                    if (ImageUtil.isLowQualityEnabled()) {
                        // ARGB_4444 uses 2 bytes per pixel rather than 4, and dithering smooths
                        // the banding from the reduced colour depth.
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        options.inDither = true;
                    }
                    if (isCancelled()) {
                        Logger.debug("ImagePickerAdapter: doInBackground: CANCELLED after start but before thumbnail processing");
                        return bitmapDrawable;
                    } else {
                        try {
                            Bitmap thumbnail;
                            // Locking on the class lets only one task at a time, across all
                            // adapters, ask the media store for a thumbnail, even if the executor
                            // runs several tasks.
                            synchronized (ThumbnailTask.class) {
                                // Anything that is not an image is loaded as a video, matching how
                                // the constructor sets mediaType.
                                if (this.item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(ImagePickerAdapter.this.context.getContentResolver(), this.item.id, MediaStore.Images.Thumbnails.MINI_KIND, options);
                                } else {
                                    thumbnail = android.provider.MediaStore.Video.Thumbnails.getThumbnail(ImagePickerAdapter.this.context.getContentResolver(), this.item.id, MediaStore.Video.Thumbnails.MINI_KIND, options);
                                }
                            }
                            if (thumbnail != null) {
                                // Square target with side thumbnailSize; the EXIF rotation is read
                                // from the file path.
                                Point size = new Point();
                                size.x = ImagePickerAdapter.this.thumbnailSize;
                                size.y = ImagePickerAdapter.this.thumbnailSize;
                                bitmapDrawable = new DrawableHolder(ImagePickerAdapter.this.context.getResources(), ImageUtil.rotateImage(thumbnail, size, ImageUtil.getExifRotation(this.item.path)));
                            } else {
                                Logger.debug("Picker could not get thumbnail");
                            }
                        } catch (NullPointerException | IllegalArgumentException e) {
                            Logger.debug("MediaStore cannot create thumbnail");
                        } catch (ConcurrentModificationException e2) {
                            Logger.debug("ImagePickerAdapter tried to access thumbnail while MediaStore was still creating it");
                        }
                    }
                } catch (OutOfMemoryError e3) {
                    Logger.error("run out of memory fetching thumbnail for " + this.item.id, new Object[0]);
                }
                Logger.verbose("ImagePickerAdapter: doInBackground: Done position=" + this.position);
            }
            return bitmapDrawable;
        }
    }

    /**
     * Caches the subviews of one inflated cell; it is stored as the cell's tag so a recycled cell
     * skips the lookups.
     */
    public final class ViewHolder {
        ImageView background;
        CheckBox checkbox;
        TextView counter;
        TextView albumName;
        TextView selectedText;
        LinearLayout albumSubject;
        ImageView thumbnail;
        ImageView videoType;

        public ViewHolder() {
        }
    }

    @Override
    public final Object getItem(int position) {
        // Delegates so a position is read per mode: an album in the album list, an item otherwise.
        return getItemAt(position);
    }

    public ImagePickerAdapter(Context context, int pickLimit, ImageCache thumbnailCache, boolean includeVideos) {
        this.multiSelect = false;
        this.pendingTasks = new HashMap<>();
        this.albumMode = new ObservableValue(Boolean.valueOf(false));
        this.albums = new LinkedHashMap<>();
        this.allItems = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.thumbnailCache = thumbnailCache;
        // "window" is the value of Context.WINDOW_SERVICE.
        Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        this.pickLimit = pickLimit;
        display.getSize(point);
        // One third of the screen width, in integer division, minus the padding on both sides; for
        // example width 1080 and padding 8 px give 360 − 16 = 344.
        this.thumbnailSize = (int) ((((float) (point.x / 3)) - (Alaskaki.getInstance().getResources().getDimension(R.dimen.image_picker_padding) * 2.0f)) * 1.0f);
        String[] projection = includeVideos ? new String[]{"_id", "media_type", "mime_type", "_data", "_id", "bucket_display_name", "bucket_id", "_data", "_id", "bucket_display_name", "bucket_id"} : new String[]{"_id", "media_type", "mime_type", "_data", "_id", "bucket_display_name", "bucket_id"};
        // 1 and 3 are the media store values of MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO.
        String selection = "media_type=1";
        if (includeVideos) {
            selection = selection + " OR media_type=3";
        }
        // Newest first by date taken, with the id breaking ties.
        Cursor imageCursor = this.context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null, "datetaken DESC, _id DESC");
        if (imageCursor != null) {
            while (imageCursor.moveToNext()) {
                // Images read columns 3-6 of the projection, videos read columns 7-10
                int index = 4;
                int bucketIndex = 5;
                int bucketIdIndex = 6;
                ImagePickerItem item = new ImagePickerItem();
                // Only images and videos are queried, so anything else here is a video.
                if (imageCursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    item.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                } else {
                    item.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    index = 8;
                    bucketIndex = 9;
                    bucketIdIndex = 10;
                }
                String bucketId = imageCursor.getString(bucketIdIndex);
                // The path is read from the column just before the id: 3 for images and 7 for
                // videos.
                item.path = imageCursor.getString(index - 1);
                item.id = imageCursor.getLong(index);
                item.bucketId = bucketId;
                // Position in allItems, which resetSelection uses to find the item again.
                item.index = this.allItems.size();
                if (this.albums.containsKey(bucketId)) {
                    // Position within the bucket's own list.
                    item.albumIndex = ((ArrayList) this.albums.get(bucketId)).size();
                    ((ArrayList) this.albums.get(bucketId)).add(item);
                } else {
                    // The first item of a new bucket becomes element 0, which stores the album
                    // name and the album's selected count.
                    ArrayList<ImagePickerItem> itemList = new ArrayList<>();
                    item.albumIndex = 0;
                    item.selectedCount = 0;
                    item.albumName = imageCursor.getString(bucketIndex);
                    itemList.add(item);
                    this.albums.put(bucketId, itemList);
                }
                this.allItems.add(item);
            }
            // Copied once, so the album order stays fixed after construction.
            this.albumNames = new ArrayList<>(this.albums.keySet());
            this.selected = new ObservableList<>(new ArrayList(pickLimit));
            // Closed before the early return; the null-cursor path below has nothing to close.
            imageCursor.close();
            return;
        }
        // Both stay null, so getCount reports 0 albums.
        this.selected = null;
        this.albumNames = null;
    }

    @Override
    public final int getCount() {
        if (this.shownItems == null) {
            // Album list: one cell per bucket.
            return this.albumNames != null ? this.albumNames.size() : 0;
        }
        return this.shownItems.size();
    }

    public final ImagePickerItem getItemAt(int position) {
        ImagePickerItem item;
        if (this.shownItems == null) {
            String id = this.albumNames.get(position);
            // An album cell is the bucket's first, newest item, and its albumSize is refreshed on
            // every call so the counter shows the current count.
            item = (ImagePickerItem) ((ArrayList) this.albums.get(id)).get(0);
            item.albumSize = ((ArrayList) this.albums.get(id)).size();
        } else {
            item = this.shownItems.get(position);
        }
        return item;
    }

    @Override
    public final long getItemId(int index) {
        // The position doubles as the id, so ids are not stable across mode changes.
        return (long) index;
    }

    /**
     * Returns true only when the item ends up newly selected; deselecting or a refused pick
     * returns false, and getView uses the result as the checkbox state.
     */
    final boolean toggleSelection(ImagePickerItem item) {
        boolean isChanged = false;
        if (this.multiSelect) {
            int videoCount;
            if (item.isVideo()) {
                boolean focused;
                if (!item.isSelected) {
                    focused = true;
                } else {
                    focused = false;
                }
                // Counts videos already selected; at most one video may be selected at a time.
                videoCount = 0;
                for (ImagePickerItem i : this.selected.getItems()) {
                    if (i.isVideo()) {
                        videoCount++;
                    }
                }
                // Only selecting is refused: with one video selected, clicking another unselected
                // video shows a toast and returns false, while clicking the selected video
                // deselects it.
                boolean showVideoError = focused && videoCount > 0;
                if (showVideoError) {
                    UiUtils.showToast(this.context, this.context.getString(R.string.imagepicker_single_video_only));
                } else {
                    item.isSelected = focused;
                    if (item.isSelected) {
                        this.selected.add(item);
                        // Album counts live on the bucket's first item, the one shown as the album
                        // cell.
                        this.albums.get(item.bucketId).get(0).selectedCount++;
                        Logger.debug("select video at" + item.bucketId, getClass(), new Object[0]);
                        isChanged = true;
                    } else {
                        this.selected.remove(item);
                        this.albums.get(item.bucketId).get(0).selectedCount--;
                        Logger.debug("deselect video at" + item.bucketId, getClass(), new Object[0]);
                    }
                }
            } else if (this.selected.getItems().size() < this.pickLimit || this.selected.getItems().contains(item)) {
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    this.selected.add(item);
                    this.albums.get(item.bucketId).get(0).selectedCount++;
                    Logger.debug("select image at" + item.bucketId, getClass(), new Object[0]);
                    isChanged = true;
                } else {
                    this.selected.remove(item);
                    this.albums.get(item.bucketId).get(0).selectedCount--;
                    Logger.debug("deselect image at" + item.bucketId, getClass(), new Object[0]);
                }
            } else {
                UiUtils.showToast(this.context, this.context.getString(R.string.picture_selection_limit_toast));
            }
        } else if (!this.selected.getItems().isEmpty()) {
            ImagePickerItem selectedItem = (ImagePickerItem) this.selected.get(0);
            if (selectedItem != null) {
                selectedItem.isSelected = false;
                this.selected.remove(selectedItem);
                this.albums.get(selectedItem.bucketId).get(0).selectedCount--;
                // Redraws so the previously selected cell, which may be another visible cell,
                // shows as unchecked.
                notifyDataSetChanged();
                // Equality compares paths.
                if (!selectedItem.equals(item)) {
                    item.isSelected = true;
                    this.selected.add(item);
                    this.albums.get(item.bucketId).get(0).selectedCount++;
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
        } else {
            // Nothing selected yet, so the item is simply added.
            item.isSelected = true;
            this.selected.add(item);
            this.albums.get(item.bucketId).get(0).selectedCount++;
            isChanged = true;
        }
        return isChanged;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is filled once here and reused when the view
            // is recycled.
            view = LayoutInflater.from(this.context).inflate(R.layout.imagepicker_entry, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.checkbox = (CheckBox) view.findViewById(R.id.image_checkbox);
            holder.counter = (TextView) view.findViewById(R.id.album_counter);
            holder.albumName = (TextView) view.findViewById(R.id.album_name);
            holder.albumSubject = (LinearLayout) view.findViewById(R.id.album_subject);
            holder.selectedText = (TextView) view.findViewById(R.id.album_selected);
            holder.background = (ImageView) view.findViewById(R.id.image_entry_background);
            holder.videoType = (ImageView) view.findViewById(R.id.image_video_type);
            view.findViewById(R.id.albumIcon).setBackgroundResource(R.drawable.ic_pictures_folder);
        } else {
            view = convertView;
            // The recycled view's old task is cancelled without interrupting it; a cancelled
            // AsyncTask skips onPostExecute, so its thumbnail is neither cached nor set.
            AsyncTask cancelMe = this.pendingTasks.remove(view);
            if (!(cancelMe == null || cancelMe.isCancelled())) {
                cancelMe.cancel(false);
                Logger.verbose("ImagePickerAdapter.getView: CANCELLED task for position=" + position + " convertView=" + convertView + " oldTask=" + cancelMe);
            }
            holder = (ViewHolder) convertView.getTag();
        }
        // Records the position now bound, which ThumbnailTask checks before setting its image.
        holder.thumbnail.setTag(Integer.valueOf(position));
        ImagePickerItem item = getItemAt(position);
        final ViewHolder boundHolder = holder;
        final ImagePickerItem imagePickerItem = item;
        holder.checkbox.setChecked(item.isSelected);
        holder.background.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        // Replaced on every bind so the click acts on the item now shown in this cell.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean isSelected = ImagePickerAdapter.this.toggleSelection(imagePickerItem);
                boundHolder.background.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                boundHolder.checkbox.setChecked(isSelected);
            }
        });
        // Item mode shows the checkbox and a video marker and hides the album caption.
        if (this.shownItems != null) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.albumSubject.setVisibility(View.GONE);
            if (item.isVideo()) {
                holder.videoType.setImageResource(R.drawable.ic_video_gallery);
            } else {
                holder.videoType.setImageDrawable(null);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.background.setVisibility(View.GONE);
            holder.albumSubject.setVisibility(View.VISIBLE);
            holder.albumName.setText(item.albumName);
            holder.counter.setText(String.valueOf(item.albumSize));
            holder.videoType.setImageDrawable(null);
            // The selected-count text is set in a later main-thread message, which reads
            // selectedCount when it runs.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (imagePickerItem.selectedCount > 0) {
                        boundHolder.selectedText.setText(Alaskaki.getInstance().getString(R.string.select_pictures_in_album, Integer.valueOf(imagePickerItem.selectedCount)));
                        boundHolder.selectedText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // INVISIBLE keeps the text's space so album cells keep the same height.
                    boundHolder.selectedText.setVisibility(View.INVISIBLE);
                }
            });
            Logger.debug("View for album -> name: " + item.albumName + ", id:" + item.bucketId + ", selected num : " + item.selectedCount + ", total num:" + item.albumSize + "counter string:" + holder.counter.getText(), getClass(), new Object[0]);
        }
        // In the album list the item is the album's first, so an album cell shows the thumbnail of
        // its newest entry.
        DrawableHolder drawableHolder = this.thumbnailCache.get(Long.toString(item.id));
        if (drawableHolder != null) {
            holder.thumbnail.setImageDrawable(drawableHolder.getBitmapDrawable());
        } else {
            // Cleared so a recycled view does not show the previous image while the new one loads.
            holder.thumbnail.setImageDrawable(null);
            Integer target = (Integer) holder.thumbnail.getTag();
            ThumbnailTask task = new ThumbnailTask(target.intValue(), position, item, view, holder);
            // Recorded under the view so the view's next rebind can cancel the task.
            this.pendingTasks.put(view, task);
            task.executeOnExecutor(ThreadPools.THUMBNAIL_EXECUTOR, new Void[0]);
        }
        return view;
    }

    /**
     * A hard reset clears every selection and returns true; otherwise, when the flag is true, it
     * goes back to the album list and returns true, and it returns false when there is nothing to
     * reset.
     */
    public final boolean resetSelection(boolean hardReset) {
        boolean isAlbumMode = this.albumMode.get().booleanValue();
        Logger.debug("In canResetAndResetIfSo - > Hard reset?" + hardReset + ", is in Album?" + isAlbumMode, getClass(), new Object[0]);
        if (hardReset) {
            for (ImagePickerItem item : this.selected.getItems()) {
                ArrayList<ImagePickerItem> list;
                if (isAlbumMode) {
                    // Each selected item is found again, by albumIndex in its bucket or by index
                    // in allItems, and its flag is cleared.
                    list = (ArrayList) this.albums.get(item.bucketId);
                } else {
                    list = this.allItems;
                }
                if (list != null) {
                    list.get(isAlbumMode ? item.albumIndex : item.index).isSelected = false;
                    // Set to zero rather than decremented, because every selection in the album is
                    // being cleared.
                    this.albums.get(item.bucketId).get(0).selectedCount = 0;
                }
            }
            // Cleared only after the loop, because removing items while iterating the same list
            // would break the iteration.
            this.selected.clear();
            notifyDataSetChanged();
            return true;
        } else if (!isAlbumMode) {
            return false;
        } else {
            // Leaves the open album for the album list.
            this.shownItems = null;
            this.albumMode.setValue(Boolean.valueOf(false));
            notifyDataSetChanged();
            return true;
        }
    }

    public final void setAlbumMode(boolean isAlbumMode) {
        // True shows the album list (null shownItems); false shows every item flat.
        if (isAlbumMode) {
            this.shownItems = null;
            notifyDataSetChanged();
            this.albumMode.setValue(Boolean.valueOf(false));
            return;
        }
        // Shows the allItems list itself, so positions match item.index.
        this.shownItems = this.allItems;
        notifyDataSetChanged();
        this.albumMode.setValue(Boolean.valueOf(false));
    }
}
