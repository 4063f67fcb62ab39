/*
 * Builds a two-line display address from a place's parts and shows static map images for a
 * position in image views. Place thumbnails are first looked up in an ImageWorker's cache by place
 * id. On a miss, a MapThumbnailTask downloads the map on a background thread through
 * fetchMapBitmap, then on the UI thread stores it in that cache and sets it on the view. Live
 * positions go through loadLocationMap, which hands the request URL to Glide instead. Both paths
 * size the request from the view, capped by the screen width and an input-pane height dimension.
 */
package com.norvanor.ui.messages;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PlaceLocation;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MapThumbnails {

    /**
     * Joins non-empty name, street and province with commas on the first line, and city and
     * country on the second. For example, name "Cafe", street "Main St", empty province, city
     * "Oslo" and country "Norway" give "Cafe, Main St\nOslo, Norway". All parts empty give an
     * empty string.
     */
    public static String formatAddress(PlaceLocation placeLocation) {
        StringBuffer address = new StringBuffer();
        boolean addressEmpty = true;
        if (!placeLocation.name.isEmpty()) {
            address.append(placeLocation.name);
            addressEmpty = false;
        }
        if (!placeLocation.street.isEmpty()) {
            if (!addressEmpty) {
                address.append(", ");
            }
            address.append(placeLocation.street);
            addressEmpty = false;
        }
        if (!placeLocation.province.isEmpty()) {
            if (!addressEmpty) {
                address.append(", ");
            }
            address.append(placeLocation.province);
            addressEmpty = false;
        }
        // A newline is added only when the first line has text and at least one of city or country
        // follows, so there is never a leading or trailing newline.
        if (!(addressEmpty || (placeLocation.city.isEmpty() && placeLocation.country.isEmpty()))) {
            address.append("\n");
        }
        // The second line only separates the country from the city, not from the first line
        addressEmpty = true;
        if (!placeLocation.city.isEmpty()) {
            address.append(placeLocation.city);
            addressEmpty = false;
        }
        if (!placeLocation.country.isEmpty()) {
            if (!addressEmpty) {
                address.append(", ");
            }
            address.append(placeLocation.country);
        }
        return address.toString();
    }


    /**
     * A cache hit sets the drawable synchronously and returns. Without a worker or cache, every
     * call starts a new download.
     */
    public static void loadThumbnail(PlaceLocation placeLocation, ImageView thumbnailView, ImageWorker imageWorker, Resources res) {
        if (!(imageWorker == null || imageWorker.getImageCache() == null)) {
            DrawableHolder drawableHolder = imageWorker.getImageCache().get(placeLocation.id);
            if (drawableHolder != null) {
                thumbnailView.setImageDrawable(drawableHolder.drawable);
                return;
            }
        }
        // On a miss, the view is filled later by the task's onPostExecute; nothing is set here.
        new MapThumbnailTask(placeLocation, thumbnailView, imageWorker, res).execute(new String[0]);
    }

    public static void loadLocationMap(Location location, ImageView imageView) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        DisplayMetrics metrics = Alaskaki.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        // The target size comes from the view's own dimensions, bounded by the screen width and
        // the pane height dimension used as the maximum.
        ImageSize size = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), new ImageSize(metrics.widthPixels, ((int) Alaskaki.getInstance().getResources().getDimension(R.dimen.input_panel_emoticon_picker_and_quick_share_pane_height))));
        // A non-positive size means the view has no usable dimensions, so no request is made and
        // the view is left unchanged.
        if (size.getHeight() > 0 && size.getWidth() > 0) {
            // The marker sits at the map centre; scale=2 asks the service for an image with twice
            // the pixels of the requested size.
            String requestURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=16&size=" + size.getWidth() + "x" + size.getHeight() + "&scale=2&markers=color:purple|" + latitude + "," + longitude + "&sensor=true";
            // Glide is started only while ImageUtil.isViewDestroyed reports false for the view.
            if (!ImageUtil.isViewDestroyed(imageView)) {
                Glide.with(imageView.getContext()).load(requestURL).into(imageView);
            }
        }
    }

    // Downloads a static map image for the given position; returns null on failure.
    private static BitmapDrawable fetchMapBitmap(double latitude, double longitude, ImageView thumbnailView, int map_zoom, Resources res) {
        DisplayMetrics metrics = Alaskaki.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        ImageSize size = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(thumbnailView), new ImageSize(metrics.widthPixels, ((int) Alaskaki.getInstance().getResources().getDimension(R.dimen.input_panel_emoticon_picker_and_quick_share_pane_height))));
        // Returning before any network access lets the caller treat an unsized view like a failed
        // download.
        if (size.getHeight() <= 0 || size.getWidth() <= 0) {
            return null;
        }
        try {
            // openStream blocks on the network, so this method is reached only from the task's
            // doInBackground.
            InputStream stream = new URL("https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=" + map_zoom + "&size=" + size.getWidth() + "x" + size.getHeight() + "&scale=2&markers=color:purple|" + latitude + "," + longitude + "&sensor=true").openStream();
            try {
                // The drawable is decoded from the whole stream before the finally block closes
                // it.
                return new BitmapDrawable(res, stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    // The decoded image, if any, is still returned.
                }
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            Logger.error("Get OOM when getting Google map thumbnail, size: %d x %d", Integer.valueOf(size.getHeight()), Integer.valueOf(size.getWidth()));
            return null;
        }
    }

    /**
     * Runs fetchBitmap in doInBackground and delivers the drawable to onPostExecute on the UI
     * thread.
     */
    public static final class MapThumbnailTask extends AsyncTask {
        private final int zoom;
        private final ImageView thumbnailView;
        private final Resources resources;
        private PlaceLocation placeLocation = null;
        private ImageWorker imageWorker = null;
        private Location location = null;

        @Override
        protected final Object doInBackground(Object[] params) {
            return fetchBitmap();
        }

        public MapThumbnailTask(PlaceLocation placeLocation, ImageView thumbnailView, ImageWorker imageWorker, Resources res) {
            this.placeLocation = placeLocation;
            this.thumbnailView = thumbnailView;
            // The zoom level is fixed at 16, the same level loadLocationMap puts in its URL.
            this.zoom = 16;
            this.imageWorker = imageWorker;
            this.resources = res;
        }

        /**
         * A PlaceLocation takes priority over a Location; with neither set, the result is null.
         */
        private BitmapDrawable fetchBitmap() {
            if (this.placeLocation != null) {
                try {
                    // The coordinates are stored as strings, so a parse failure is caught below,
                    // logged, and turned into a null result.
                    return MapThumbnails.fetchMapBitmap(Double.parseDouble(this.placeLocation.latitude), Double.parseDouble(this.placeLocation.longitude), this.thumbnailView, this.zoom, this.resources);
                } catch (Exception e) {
                    Logger.error((Throwable) e, MapThumbnails.class, new Object[0]);
                }
            } else if (this.location == null) {
                return null;
            } else {
                return MapThumbnails.fetchMapBitmap(this.location.getLatitude(), this.location.getLongitude(), this.thumbnailView, this.zoom, this.resources);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            BitmapDrawable drawable = (BitmapDrawable) result;
            super.onPostExecute(drawable);
            if (drawable != null) {
                // Only results from the place path are cached, keyed by the same id that
                // loadThumbnail looks up.
                if (!(this.imageWorker == null || this.imageWorker.getImageCache() == null || this.placeLocation == null)) {
                    this.imageWorker.getImageCache().put(this.placeLocation.id, new DrawableHolder(drawable));
                }
                this.thumbnailView.setImageDrawable(drawable);
            }
        }
    }
}
