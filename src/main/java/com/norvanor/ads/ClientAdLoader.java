package com.norvanor.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.net.error.NetworkErrorListener;
import com.norvanor.log.Logger;
import com.norvanor.util.AdLoadListener;
import com.norvanor.util.StringUtils;
import com.elvefen.android.gms.ads2.AdLoader;
import com.elvefen.android.gms.ads2.formats.NativeAd;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Class for loading a client ad content
 */
public final class ClientAdLoader {
    /**
     * Prefix for every log line from this loader and its listeners.
     */
    final String logTag;
    /**
     * Held weakly so the loader does not keep the image loader or context alive. Every use
     * re-reads get(), and a missing image loader means the ad is stored without images.
     */
    final WeakReference<AdImageLoader> imageLoaderRef;
    final WeakReference<Context> contextRef;
    final long loadTimeout;
    /**
     * The app's memory class in MB, which the Facebook requester compares with its minimum for
     * media precaching.
     */
    final int memoryClass;
    /**
     * JSON array of [min, max] pairs in seconds, one row per failure count; see computeBackoff.
     */
    String backoffTable;
    String publisherId;
    String adUnitId;
    String placement;
    /**
     * Consecutive failure count. It selects the backoff table row and is cleared by any successful
     * load.
     */
    int backoffIndex;
    int position;
    /**
     * Image-load timeout used by isTimedOut. It is 90 s until setTimeout gives a positive value.
     */
    private long timeoutMillis;
    private String pendingUrl;
    /**
     * Ads still to handle after the current one. Zero means the current ad is the last, so
     * callbacks call reset() instead of loading the next ad.
     */
    private int remainingImages;
    boolean preloadImages;
    boolean preloadCoverDisabled;
    boolean loadInProgress;
    long requestStartTime;
    int adCount;
    /**
     * Wall-clock millis before which no new request should start; 0 means no backoff is active.
     */
    long nextAllowedTime;
    /**
     * handleError picks impression or event reporting from this value.
     */
    int state = LoadState.IDLE;
    AdRequestMediator.RequestMode adType;
    /**
     * Fetched ads waiting for images, keyed by impression id. onLoaded and handleError ignore
     * callbacks whose key is no longer here.
     */
    HashMap<String, AdRecord> pendingAds = new HashMap<>(1);
    ArrayList<com.facebook.ads.NativeAd> facebookAds = new ArrayList<>();
    AdLoadListener streamListener;
    AdLoadListener bannerListener;
    AdLoadCallback adListener;
    /**
     * Callback of the image request in flight; reset() drops it.
     */
    ResultCallback currentImageCallback;
    AdLoader adLoader;
    public WeakReference<AdEventListener> listenerRef;
    boolean mediaFlag;

    public ClientAdLoader(final Context context, final AdImageLoader imageLoader, final String backoffTable,
                          final AdRequestMediator.RequestMode adType, final long loadTimeout, boolean preloadImages) {
        this.contextRef = new WeakReference<>(context);
        this.memoryClass = ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        this.loadInProgress = false;
        this.resetBackoff();
        this.backoffTable = backoffTable;
        this.loadTimeout = loadTimeout;
        this.imageLoaderRef = new WeakReference<>(imageLoader);
        this.preloadImages = preloadImages;
        this.adType = adType;
        this.timeoutMillis = 90000L;
        this.logTag = "ClientAdLoader: ";
    }

    /**
     * States of the client ad loading.
     */
    static final class LoadState {
        /**
         * The state moves IDLE to READY (notifyListenerReady), then RECEIVED (ad fetched), then
         * LOADING (icon fetch), and back to IDLE in reset().
         */
        public static final int IDLE = 1;
        public static final int READY = 2;
        public static final int RECEIVED = 3;
        public static final int LOADING = 4;
        private static final int[] VALUES = {IDLE, READY, RECEIVED, LOADING};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected LoadState() {
        }

    }

    /**
     * Reset the status of ClientAdLoader backoff time factor
     */
    final void resetBackoff() {
        this.nextAllowedTime = 0;
        this.backoffIndex = 0;
    }

    /**
     * Set the ad loading timeout in seconds
     *
     * @param timeout - the timeout
     */
    public final void setTimeout (final int timeout) {
        // Zero and negative values keep the previous timeout. For example, 30 gives 30000 ms. The
        // product is computed in int before widening, so values above 2147483 seconds wrap.
        if (timeout > 0) {
            this.timeoutMillis = timeout * 1000;
        }
    }

    /**
     * Load the avatar image
     *
     * @param uri - the URI of the avatar image
     * @param imagePath - the local path of downloaded publisher content image background
     * @param impressionId - the impression Id
     */
    final void loadAvatar(final String uri, final String imagePath, final String impressionId) {
        // With LOADING set, a failure is reported as an impression with the image-load flag set.
        this.state = LoadState.LOADING;
        final AdImageLoader loader = this.imageLoaderRef.get();
        // Without an image loader the ad is still stored, keeping any cover path already
        // downloaded.
        if (loader == null) {
            this.onLoaded(impressionId, imagePath,null);
            return;
        }
        // An empty avatar URI is not an error; the ad is stored with only the cover path.
        if (TextUtils.isEmpty(uri)) {
            this.onLoaded(impressionId, imagePath,null);
            return;
        }
        // Kept in a field so reset() can drop it.
        currentImageCallback = new ResultCallback() {
            @Override
            public void onSuccess(final String path) {
                Logger.debug("%sSuccessfully loaded AInMobi Avatar to %s", logTag, path);
                onLoaded(impressionId, imagePath, path);
            }

            @Override
            public void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
                Logger.debug("%sFailed to loaded AdMob icon %s, error type %s", logTag, path, errorType.toString());
                handleError(responseCode, null, errorType, path, impressionId);
            }
        };
        this.loadImage(loader, uri, currentImageCallback);
    }

    /**
     *  Load cover image for AdMob native ad.
     *
     * @param images  - the list of cover image
     * @param imageUri - the uri of the ad icon
     * @param impressionId - the impression ID
     */
    final void loadCoverImage(final List<NativeAd.Image> images, final Uri imageUri, final String impressionId) {
        // With cover preloading off, only the icon is fetched and the cover path stays null.
        if (this.preloadCoverDisabled) {
            Logger.debug("%sThe NativeAd image cover pre-loading is disabled.", this.logTag);
            // Proceed with avatar image
            this.loadAdMobIcon(imageUri, null, impressionId);
            return;
        }

        // Only the first image of the list is used as the cover.
        if (images == null || images.isEmpty() || images.get(0) == null) {
            Logger.warn("%sThe NativeAd Image cover is missing", this.logTag);
            this.loadAdMobIcon(imageUri, null, impressionId);
            return;
        }
        final Uri imageCoverUri = images.get(0).b();
        if (imageCoverUri == null || StringUtils.isEmpty(imageCoverUri.toString())) {
            Logger.warn("%sThe image URI is missing", this.logTag);
            // Proceed with avatar image
            this.loadAdMobIcon(imageUri, null, impressionId);
            return;
        }

        final AdImageLoader loader = this.imageLoaderRef.get();
        // Unlike the missing-cover cases, a missing loader skips the icon too.
        if (loader == null) {
            Logger.debug("%sThe user left context or no ad image worker set. Not going to load images", this.logTag);
            onLoaded(impressionId, null,null);
            return;
        }
        // Pre-loading cover image
        currentImageCallback = new ResultCallback() {
            @Override
            public void onSuccess(final String path) {
                Logger.debug("%sSuccessfully loaded AdMob image to %s", ClientAdLoader.this.logTag, path);
                // Proceed with avatar image
                loadAdMobIcon(imageUri, path, impressionId);
            }

            @Override
            public void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
                Logger.debug("%sFailed to load AdMob image %s; error type %s", ClientAdLoader.this.logTag, path, errorType.toString());
                handleError(responseCode, null, errorType, path, impressionId);
            }
        };
        this.loadImage(loader, imageCoverUri.toString(), currentImageCallback);
    }

    /**
     * Load avatar image for AdMob native ad.
     *
     * @param imageUri                 - the avatar URI
     * @param imageCoverDownloadedPath - the cover image path
     * @param impressionId             - the impression ID
     */
    final void loadAdMobIcon(final Uri imageUri, final String imageCoverDownloadedPath, final String impressionId) {
        this.state = LoadState.LOADING;
        final AdImageLoader loader = this.imageLoaderRef.get();
        if (loader == null) {
            this.onLoaded(impressionId, imageCoverDownloadedPath, null);
            return;
        }
        if (imageUri == null || StringUtils.isEmpty(imageUri.toString())) {
            Logger.info("%sThe avatar URI is missing", this.logTag);
            // Report success as only the avatar is missing
            this.onLoaded(impressionId, imageCoverDownloadedPath, null);
            return;
        }
        // Pre-loading avatar image
        this.currentImageCallback = new ResultCallback() {
            @Override
            public void onSuccess(final String path) {
                Logger.debug("%sSuccessfully loaded AdMob icon to %s", ClientAdLoader.this.logTag, path);
                onLoaded(impressionId, imageCoverDownloadedPath, path);
            }

            @Override
            public void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
                Logger.debug("%sFailed to loaded AdMob icon %s, error type %s", logTag, path, errorType.toString());
                // The cover is downloaded before the icon, so an icon failure would otherwise
                // leave the cover file behind with no ad to show it.
                if (!StringUtils.isEmpty(imageCoverDownloadedPath)) {
                    // The icon failed: delete the already downloaded cover image, if any
                    final File coverImageFile = new File(imageCoverDownloadedPath);
                    if (coverImageFile.exists()) {
                        if (coverImageFile.delete()) {
                            Logger.debug("%sSuccessfully deleted image %s", logTag, imageCoverDownloadedPath);
                        } else {
                            Logger.warn("%sFailed to delete image %s", logTag, imageCoverDownloadedPath);
                        }
                    }
                }
                handleError(responseCode, null, errorType, path, impressionId);
            }
        };
        this.loadImage(loader, imageUri.toString(), currentImageCallback);
    }

    /**
     * Iterate over pending ad and  initiate loading of images associated with the fetched ads.
     */
    private void loadPendingImages() {
        // Counts down before each ad is handled. For the last ad it is already 0, so its callbacks
        // end in reset().
        remainingImages = pendingAds.size();
        for (String key : pendingAds.keySet()) {
            remainingImages--;
            AdRecord record = pendingAds.get(key);
            switch (record.adType) {

                // Only Facebook records have images loaded here; other record types are skipped.
                case FACEBOOK_NATIVE_AD:
                    FacebookAdRecord fbRecord = (FacebookAdRecord) record;
                    loadFacebookImages((com.facebook.ads.NativeAd) record.payload, fbRecord.expanded, fbRecord.slotIndex, fbRecord.key);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Load facebook ads image
     *
     * @param facebookAd - the facebook NativeAd
     * @param expanded - indicates if the ad is  expanded
     * @param slotIndex -  the slot index of the facebook NativeAd
     * @param impressionId - the impression ID
     */
    final void loadFacebookImages(final com.facebook.ads.NativeAd facebookAd, final boolean expanded, final int slotIndex, final String impressionId) {
        Logger.debug("%sLoad facebook NativeAd images", this.logTag);
        // With RECEIVED set, a failure before the icon fetch is reported as an impression without
        // the image-load flag.
        this.state = LoadState.RECEIVED;
        // A null ad is reported as an error for its impression id, which drops it from the
        // pending ads.
        if (facebookAd == null) {
            Logger.error("%sFacebook NativeAd should not be null", this.logTag);
            handleError(-1, null, NetworkErrorListener.ErrorType.UNKNOWN, null, impressionId);
            return;
        }
        if (!this.preloadImages) {
            Logger.debug("%sPreload images is not enabled. Not going to pre-load clientAd images", this.logTag);
            onLoaded(impressionId, null,null);
            return;
        }
        final AdImageLoader imageLoader = this.imageLoaderRef.get();
        if (imageLoader == null) {
            Logger.debug("%sLoad facebook NativeAd images, the image loader not set or user left context." + "Skip loading client ad images.", this.logTag);
            onLoaded(impressionId, null, null);
            return;
        }

        if (this.preloadCoverDisabled) {
            Logger.debug("%sFacebook MediaView preload cover image is disabled, skip loading the cover image.", this.logTag);
            this.loadFacebookIcon(facebookAd, null, impressionId);
            return;
        }
        // Check if MediaView will be displayed
        if (expanded && this.loadTimeout >= slotIndex) {
            Logger.debug("%sFacebook MediaView is enabled, skip loading the cover image.", this.logTag);
            this.loadFacebookIcon(facebookAd, null, impressionId);
            return;
        }

        // Its a field is passed to loadImage as the URL; an empty value means no cover.
        final com.facebook.ads.NativeAd.Image imageCover = facebookAd.getAdCoverImage();
        if (imageCover == null || StringUtils.isEmpty(imageCover.getUrl())) {
            Logger.warn("%sLoad facebook NativeAd images, the cover image is missing", this.logTag);
            this.loadFacebookIcon(facebookAd, null, impressionId);
            return;
        }
        Logger.debug("%sPre-load facebook NativeAd cover image", this.logTag);
        this.currentImageCallback = new ResultCallback() {
            @Override
            public void onSuccess(final String path) {
                Logger.debug("%sSuccessfully loaded Facebook NativeAd cover image to %s", logTag, path);
                loadFacebookIcon(facebookAd, path, impressionId);
            }

            @Override
            public void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
                Logger.debug("%sFailed to load Facebook NativeAd cover image with %s, error type %s, responseCode=%d", logTag, path, errorType.toString(), responseCode);
                handleError(responseCode, null, errorType, path, impressionId);
            }
        };
        this.loadImage(imageLoader, imageCover.getUrl(), this.currentImageCallback);
    }


    /**
     * Load facebook ad avatar image.
     *
     * @param facebookAd - the facebook NativeAd
     * @param preloadedCoverPath - the preloaded cover image for the NativeAd
     * @param impressionId -  the impression ID
     */
    final void loadFacebookIcon(final com.facebook.ads.NativeAd facebookAd, final String preloadedCoverPath, final String impressionId) {
        Logger.debug("%sPre-fetch facebook NativeAd icon", this.logTag);
        // From here on, a failure is reported as an impression with the image-load flag set.
        this.state = LoadState.LOADING;

        final AdImageLoader loader = this.imageLoaderRef.get();
        if (loader == null) {
            Logger.debug("%sLoad facebook icon image, the image loader not set or user left context", this.logTag);
            onLoaded(impressionId, preloadedCoverPath, null);
            return;
        }
        final com.facebook.ads.NativeAd.Image icon = facebookAd.getAdIcon();
        if (icon == null || StringUtils.isEmpty(icon.getUrl())) {
            Logger.info("%sThe facebook icon is missing", this.logTag);
            // Report loaded as only the icon failed
            onLoaded(impressionId, preloadedCoverPath, null);
            return;
        }
        this.currentImageCallback = new ResultCallback() {
            @Override
            public void onSuccess(final String path) {
                Logger.debug("%sSuccessfully loaded Facebook NativeAd icon to %s", logTag, path);
                onLoaded(impressionId, preloadedCoverPath, path);
            }

            @Override
            public void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
                Logger.debug("%sFailed to load Facebook NativeAd icon with %s, error type %s", logTag, path, errorType.toString());
                if (!StringUtils.isEmpty(preloadedCoverPath)) {
                    // Delete the preloaded cover image, if any
                    final File coverFile = new File(preloadedCoverPath);
                    if (coverFile.exists()) {
                        if (coverFile.delete()) {
                            Logger.debug("%sSuccessfully deleted image %s", logTag, preloadedCoverPath);
                        } else {
                            Logger.warn("%sFailed to delete image %s", logTag, preloadedCoverPath);
                        }
                    }
                }
                handleError(responseCode, null, errorType, path, impressionId);
            }
        };
        this.loadImage(loader, icon.getUrl(), this.currentImageCallback);
        this.requestStartTime = System.currentTimeMillis();
    }


    /**
     * Check whether the ad loading has timed out
     *
     * @return true if the loading has timed out, false otherwise
     */
    final boolean isTimedOut() {
        // A load only counts as timed out while a request is in progress and a start time is set;
        // reset() puts the start time back to 0.
        final long currentTime = System.currentTimeMillis();
        if(this.loadInProgress && this.requestStartTime != 0 && currentTime > this.requestStartTime + this.timeoutMillis) {
            Logger.warn("%s TimeOut. A ClientAd request with publisherId %s is in progress since %d sec", logTag, "", ((currentTime - this.requestStartTime) / 1000));
            // Compute next get time if needed.
            if (this.nextAllowedTime <= currentTime) {
                // Timeout
                this.nextAllowedTime = System.currentTimeMillis() + this.nextBackoffDelay();
                // The index only advances once the previous window has passed, so repeated checks
                // within one backoff window count as a single failure.
                this.backoffIndex++;
            }
            return true;
        }
        return false;
    }

    /**
     * If there is a pending ad whose images are being loaded, report a timeout error for it.
     */
    final void handleTimeouts() {

        // Only RECEIVED and LOADING have an image load to time out; in other states the pending
        // ads are left alone.
        if (this.pendingAds.size() != 0) {
            for (String key : pendingAds.keySet()) {
                switch (this.state) {
                    case LoadState.RECEIVED:
                        // Fall-through
                    case LoadState.LOADING:
                         /* Timeout the given NativeAd content */
                        handleError(-1, null, NetworkErrorListener.ErrorType.TIMEOUT, pendingUrl, key);
                        // Once the record is removed, the late image callback finds no record and is
                        // ignored by onLoaded and handleError.
                        pendingAds.remove(key);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Simple image load method
     *
     * @param imageLoader - the AdImageLoader instance
     * @param imageUrl    - the image URL
     * @param callback    - the callback
     */
    final void loadImage(final AdImageLoader imageLoader, final String imageUrl, final ResultCallback callback) {
        // The callback is never invoked here, so the ad stays in pendingAds until timeout handling
        // or reset() removes it.
        if (imageLoader == null) {
            Logger.error("%sUnexpected image loader set to null", logTag);
            return;
        }
        // Remembered so handleTimeouts can report which URL was in flight.
        this.pendingUrl = imageUrl;
        imageLoader.loadImage(imageUrl, callback);
        // The start time is taken after the request is issued; isTimedOut measures from here.
        this.requestStartTime = System.currentTimeMillis();
    }


     /**
     * Error callback from ad content loaders with unknown error type (AdMobLoader).
     *
     * @param errorCode    - the error code
     * @param errorMessage - the error message, if any
     */
    final void onError(final int errorCode, final String errorMessage) {
        // No impression id is passed, so the stale-callback check in handleError does not apply
        // and the error is always handled.
        handleError(errorCode, errorMessage, NetworkErrorListener.ErrorType.UNKNOWN, null, null);
    }


    /**
     * Client ad loaded with error
     *
     * @param errorCode     - the error code
     * @param errorMessage  - the error message
     * @param errorType     - the error type
     * @param url           - failed to load url
     * @param impressionId  - the NativeAd impression key
     */
    final void handleError(final int errorCode, final String errorMessage, final NetworkErrorListener.ErrorType errorType, final String url, final String impressionId) {

        // This callback belongs to an ad already removed by a timeout or reset, so it is dropped.
        if((impressionId != null) && (this.pendingAds.get(impressionId) == null)) {
            /* The loading of the clientAd was canceled or timeout. */
            Logger.debug("%sClientAd loading canceled or timeout. Ignore handle clientAd error with impressionId %s.", logTag, StringUtils.nullSafe(impressionId));
            return;
        }

        // Wait for all images to fail before rescheduling another attempt
        if (remainingImages == 0) {
            // For example, with table [[30,60],[120,300]] and backoffIndex 0, the next request is
            // allowed 30 to 60 s from now and the index moves to 1.
            final long delay = this.nextBackoffDelay();
            this.nextAllowedTime = System.currentTimeMillis() + delay;
            this.backoffIndex++;
            Logger.warn("%sClientAd with publisherId: %s failed to load with errorCode: %d; next time allowed to load is in %d s; backoffIndex=%d ", logTag, "", errorCode, (delay / 1000), this.backoffIndex);
        }
        // RECEIVED and LOADING report an impression with the image-load flag false or true. Any
        // other state means the ad fetch itself failed, and it is reported as an ad event.
        if (listenerRef != null && listenerRef.get() != null) {
            switch (this.state) {
                case LoadState.RECEIVED:
                    listenerRef.get().reportAdImpression(placement, adUnitId, position, impressionId, errorType, errorCode, errorMessage, url, false, this.adCount, this.mediaFlag);
                    break;

                case LoadState.LOADING:
                    listenerRef.get().reportAdImpression(placement, adUnitId, position, impressionId, errorType, errorCode, errorMessage, url, true, this.adCount, this.mediaFlag);
                    break;

                default:
                    listenerRef.get().reportAdEvent(placement, adUnitId, position, errorCode, errorMessage, this.adCount, this.mediaFlag);
                    break;
            }
        }
        // There is some loading in progress go head with next element in the list
        if (this.remainingImages > 0) {
            Logger.debug("%sContinue with loading images of the next fetched clientAd. Remaining ads to complete image loading are %d", this.logTag, this.remainingImages);
            // The failed ad is removed before moving on so it is not handled again.
            this.pendingAds.remove(impressionId);
            // Load the images of the next element in list
            this.loadPendingImages();
        } else reset();
    }

    /**
     * Client ad image content loaded successfully
     *
     * @param impressionId - the NativeAd impression ID
     * @param img          - the downloaded NativeAd image path
     * @param avatar       - the downloaded NativeAd avatar path
     */
    final void onLoaded(final String impressionId, final String img, final String avatar) {

        // A null record means a timeout or reset already dropped this ad; the late result is
        // ignored.
        final AdRecord record = this.pendingAds.get(impressionId);
        if(record == null) {
            Logger.debug("%sThe loading of clientAd was canceled or timeout. Ignore handle clientAd loaded with impressionId %s", this.logTag, impressionId);
            return;
        }

        // title takes the avatar path and body the cover path. Either may be null when images were
        // not preloaded.
        record.title = avatar;
        record.body = img;
        // Only POST and CHAT_LIST ads are kept in the session model. Other types are dropped, but
        // the listener is still notified.
        switch (this.adType) {
            case POST:
                final AdsModel adsModel1 = Alaskaki.getSessionModel();
                if (record != null)
                    adsModel1.clientAds.add(record);
                break;
            case CHAT_LIST:
                final AdsModel adsModel = Alaskaki.getSessionModel();
                if (record != null)
                    adsModel.chatListAds.add(record);
                break;
            default:
                Logger.warn("Unsupported type. The client ad will not be stored");
                break;
        }

        // Reset the back-off status
        this.backoffIndex = 0;
        // Any success clears the backoff, so the next failure starts again from the first table
        // row.
        this.nextAllowedTime = 0;
        // Update the ad state
        if (listenerRef != null && listenerRef.get() != null)
            listenerRef.get().reportAdError(placement, adUnitId, position, impressionId);
        // Continue with joining the next ad, if any
        if (this.remainingImages > 0) {
            Logger.debug("%sContinue loading images for the fetched ads. Remaining ads to complete loading are %d", this.logTag, this.remainingImages);
            // Continue with the next ad in list
            this.pendingAds.remove(impressionId);
            // This ad was removed first, so only the remaining ads are handled.
            this.loadPendingImages();
            return;
        }
        // Client ad loader is ready again
        this.reset();
    }

    /**
     * Do some cleanup operations
     */
    private void reset() {
        // Clears everything tied to the current load. backoffIndex, nextAllowedTime, placement and
        // publisherId are kept, so a backoff outlives reset().
        this.pendingAds.clear();
        this.currentImageCallback = null;
        this.requestStartTime = 0;
        this.loadInProgress = false;
        this.facebookAds.clear();
        this.state = LoadState.IDLE;
        this.adUnitId = null;
        this.position = 0;
        this.adCount = 0;
        this.remainingImages = 0;
        this.mediaFlag = false;
    }


    /**
     * Mark the loader as ready and notify the listener.
     */
    final void notifyListenerReady () {
        // In READY, an error is reported as an ad event, not an impression.
        this.state = LoadState.READY;
        if (this.listenerRef != null && this.listenerRef.get() != null)
            listenerRef.get().reportAdClick(this.placement, this.adUnitId, this.position, this.mediaFlag);
    }


    /**
     * @return the amount of time that should elapse before next time
     * that it should be necessary to get a client ad. The delay is in millis.
     */
    private long nextBackoffDelay() {
        // Uses the current index before callers increment it, so the first failure uses row 0.
        return this.computeBackoff(this.backoffTable, this.backoffIndex);
    }

    /**
     * Compute the delay for a new adContent request according to the values specified
     * in the back off table. The algorithm randomly chooses how many seconds should
     * pass between requests according following steps:
     * <p/>
     * 1) get the minimum and maximum values in the back off array for the failure count.
     * 2) choose a random number between that minimum and maximum range.
     * 3) return that number in millis.
     *
     * @param backoffTable the backoff table string (as JSON array representation)
     * @param failureCount number of times the client ad request has failed.
     * @return delay in millis
     */
    private long computeBackoff(final String backoffTable, int failureCount) {
        // A default of 600 s is used whenever the table is missing, malformed or holds invalid
        // values.
        int backoffInSeconds = 10 * 60;
        try {
            // A null or non-JSON table throws here and falls back to the default.
            final JSONArray jsonArray = new JSONArray(backoffTable);
            if (jsonArray.length() <= 0) {
                Logger.error("%sError in array size of clientAd backoff table. Using default", logTag);
            } else {
                // Failure counts past the end reuse the last row. For example, with 3 rows and
                // failureCount 5, row 2 is used.
                failureCount = Math.min(failureCount, jsonArray.length() - 1);
                final JSONArray innerJsonArray = jsonArray.getJSONArray(failureCount);
                if (innerJsonArray.length() == 2) {
                    final int min = innerJsonArray.getInt(0);
                    final int max = innerJsonArray.getInt(1);
                    // Negative or reversed bounds fall back to the default.
                    if (max >= min && max >= 0 && min >= 0) {
                        final Random numberGenerator = new Random();
                        // The bound is max - min + 1 so that max itself can be chosen: [30, 60]
                        // gives 30 to 60 s, and [30, 30] always gives 30.
                        backoffInSeconds = min + numberGenerator.nextInt(max - min + 1);
                    } else {
                        Logger.error("%sError in values of clientAd backoff table. Using default [%d, %d]", logTag, max, min);
                    }
                } else {
                    Logger.error("%sError in array size of clientAd backoff table. Using default", logTag);
                }
            }
        } catch (Exception e) {
            Logger.error("%sError parsing clientAd backoff table. Using default", logTag);
        }
        Logger.debug("%sSetting next minimum time allowed to load a clientAd is %d seconds, using backoff table index %d", logTag, backoffInSeconds, failureCount);
        // Widened before multiplying, so large second values do not overflow int.
        return (long) backoffInSeconds * 1000L;
    }


}
