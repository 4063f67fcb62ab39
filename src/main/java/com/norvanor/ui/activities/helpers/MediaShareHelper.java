/*
 * Drives photo capture, video capture, gallery picking and media preview for a host activity,
 * routing permission results and activity results to handlers by request code. attach stores the
 * host and options, builds the handlers, keeps result handlers in resultCallbacks and gives
 * permission handlers to the host. It must run before launchCamera, openGallery or openPreview,
 * which read host and options. Captured media is tracked through selectedUri, and each successful
 * pick flows into openPreview, whose own result goes to the caller's intentHandler.
 */
package com.norvanor.ui.activities.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import io.reactivex.functions.Consumer;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.gallery.ui.GalleryActivity;
import com.norvanor.log.Logger;
import com.norvanor.media.MediaUtils;
import com.norvanor.media.preview.MediaPreviewActivity;
import com.norvanor.ui.base.ActivityLifecycleAdapter;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.Transformer;
import com.norvanor.util.UiUtils;
import com.norvanor.util.media.picker.ImagePicker;
import com.norvanor.util.media.picker.CaptureChoiceClickListener;

public final class MediaShareHelper extends ActivityLifecycleAdapter {
    BaliWatchedActivity host;
    /**
     * Set by attach; holds the request codes and the loaders that decide whether the gallery or
     * preview opens.
     */
    ShareOptions options;
    /**
     * Written by uriListener and by the capture permission handlers, and read by the photo and
     * video result handlers; it stays null until one of those writes it.
     */
    public Uri selectedUri;
    private ImagePicker.ResultCallback uriListener;
    /**
     * Keyed by permission request code: 23 and 29 for photo capture, 42 and 41 for video, and 27
     * for the gallery.
     */
    private SparseArray<PermissionResultListener> permissionCallbacks;
    /**
     * Keyed by activity request code from ShareOptions; onActivityResult looks handlers up here.
     */
    private SparseArray<Consumer<Intent>> resultCallbacks;

    public static final class ShareOptions {
        public Consumer<Intent> intentHandler;
        /**
         * Default request codes. attach uses them as resultCallbacks keys, so when two codes are
         * equal only the handler put last remains; for example, a galleryRequestCode of 4 replaces
         * the photo handler.
         */
        public int galleryRequestCode = 3;
        public Transformer<Void, GalleryActivity.GalleryLaunchOptions> galleryLoader;
        public int photoRequestCode = 4;
        public Transformer<MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder, MediaPreviewActivity.MediaPreviewParams> previewLoader;
        public int previewRequestCode = 12;
        public int videoRequestCode = 6;
    }

    public MediaShareHelper() {
        // Receives the URI that a capture call returns, so the result handler can find the file
        // later.
        this.uriListener = new ImagePicker.ResultCallback() {
            @Override
            public final void onUriSelected(Uri uri) {
                MediaShareHelper.this.selectedUri = uri;
            }
        };
        this.permissionCallbacks = new SparseArray();
        this.resultCallbacks = new SparseArray();
    }

    public final void attach(BaliWatchedActivity host, ShareOptions options) {
        this.options = options;
        this.host = host;
        PermissionResultListener photoPermissionListener = new PermissionResultListener() {
            @Override
            public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // A grant restarts image capture and stores its new URI. A denial shows the camera
                // rationale for code 23, or the storage rationale for code 29, which is the code
                // the photo result handler requests.
                if (PermissionUtils.allGranted(grantResults)) {
                    MediaShareHelper.this.selectedUri = UiUtils.startImageCapture(MediaShareHelper.this.host, MediaShareHelper.this.options.photoRequestCode);
                } else if (requestCode == 23) {
                    PermissionUtils.showRationale(MediaShareHelper.this.host, "android.permission.CAMERA", R.string.rationale_camera_denied);
                } else {
                    PermissionUtils.showRationale(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
                }
            }
        };
        this.permissionCallbacks.put(23, photoPermissionListener);
        this.permissionCallbacks.put(29, photoPermissionListener);
        Consumer<Intent> photoConsumer = new Consumer<Intent>() {
            @Override
            public final void accept(Intent data) throws Exception {
                // The returned intent is ignored and the photo is found through selectedUri.
                // Without storage permission the handler asks for it under code 29, and a later
                // grant restarts capture rather than resuming this preview.
                if (!PermissionUtils.hasPermission(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionUtils.requestPermission(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE", 29, R.string.rationale_write_external_storage_denied);
                } else {
                    Logger.info("AssetSharing selectedImageUri " + StringUtils.uriToString(MediaShareHelper.this.selectedUri));
                    if (MediaShareHelper.this.selectedUri != null) {
                        MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder builder = new MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder();
                        builder.paths = new String[]{MediaShareHelper.this.selectedUri.getPath()};
                        builder.isRecorded = true;
                        builder.deleteOriginal = false;
                        builder.hideAddMore = false;
                        MediaShareHelper.this.openPreview(builder);
                    }
                }
            }
        };
        this.resultCallbacks.put(options.photoRequestCode, photoConsumer);
        PermissionResultListener videoPermissionListener = new PermissionResultListener() {
            @Override
            public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (PermissionUtils.allGranted(grantResults)) {
                    // Mirrors the photo listener: a grant restarts video capture, and a denial
                    // shows the camera rationale for code 42 or the storage rationale for code 41.
                    MediaShareHelper.this.selectedUri = UiUtils.startVideoCapture(MediaShareHelper.this.host, MediaShareHelper.this.options.videoRequestCode);
                } else if (requestCode == 42) {
                    PermissionUtils.showRationale(MediaShareHelper.this.host, "android.permission.CAMERA", R.string.rationale_camera_denied);
                } else {
                    PermissionUtils.showRationale(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
                }
            }
        };
        this.permissionCallbacks.put(42, videoPermissionListener);
        this.permissionCallbacks.put(41, videoPermissionListener);
        Consumer<Intent> videoConsumer = new Consumer<Intent>() {
            @Override
            public final void accept(Intent data) throws Exception {
                if (!PermissionUtils.hasPermission(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionUtils.requestPermission(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE", 41, R.string.rationale_write_external_storage_denied);
                } else {
                    Logger.info("AssetSharing selectedVideoUri " + StringUtils.uriToString(MediaShareHelper.this.selectedUri));
                    if (MediaShareHelper.this.selectedUri != null) {
                        // A file with no video track is not previewed; the
                        // filetransfer_abort_readerror string is shown as a toast instead.
                        if (MediaUtils.hasVideoTrack(MediaShareHelper.this.selectedUri.getPath())) {
                            MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder builder = new MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder();
                            builder.paths = new String[]{MediaShareHelper.this.selectedUri.getPath()};
                            builder.isRecorded = true;
                            builder.deleteOriginal = false;
                            builder.hideAddMore = false;
                            MediaShareHelper.this.openPreview(builder);
                        } else {
                            UiUtils.showToastWithDuration(MediaShareHelper.this.host, MediaShareHelper.this.host.getString(R.string.filetransfer_abort_readerror), 1);
                        }
                    }
                }
            }
        };
        this.resultCallbacks.put(options.videoRequestCode, videoConsumer);
        this.permissionCallbacks.put(27, new PermissionResultListener() {
            @Override
            public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Code 27 is the request openGallery makes, so a grant simply calls openGallery
                // again.
                if (PermissionUtils.allGranted(grantResults)) {
                    MediaShareHelper.this.openGallery();
                } else {
                    PermissionUtils.showRationale(MediaShareHelper.this.host, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
                }
            }
        });
        Consumer<Intent> previewConsumer = new Consumer<Intent>() {
            @Override
            public final void accept(Intent data) throws Exception {
                // Gallery results carry their picked paths in the all_path string array extra; a
                // null intent is only logged.
                if (data == null) {
                    Logger.warn("No image data or video data, intent was null)");
                } else {
                    MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder builder = new MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder();
                    builder.paths = data.getStringArrayExtra("all_path");
                    builder.isRecorded = false;
                    builder.deleteOriginal = false;
                    builder.hideAddMore = false;
                    // Unlike captures, gallery picks are marked as not recorded and are flagged
                    // fromGallery.
                    builder.fromGallery = true;
                    MediaShareHelper.this.openPreview(builder);
                }
            }
        };
        this.resultCallbacks.put(options.galleryRequestCode, previewConsumer);
        // The preview's own result goes straight to the caller's handler; a null intentHandler is
        // stored as null, and that result is then dropped.
        this.resultCallbacks.put(options.previewRequestCode, options.intentHandler);
        // Permission handlers are given to the host one code at a time, while result handlers stay
        // here and are reached through onActivityResult.
        host.registerFragmentListener(this);
        for (int i = 0; i < this.permissionCallbacks.size(); i++) {
            host.registerResultHandler(this.permissionCallbacks.keyAt(i), this.permissionCallbacks.valueAt(i));
        }
    }

    public final void launchCamera(boolean withVideo) {
        Activity activity = this.host;
        int photoRequestCode = this.options.photoRequestCode;
        int videoRequestCode = this.options.videoRequestCode;
        ImagePicker.ResultCallback listener = this.uriListener;
        if (withVideo) {
            // Let the user choose between taking a photo and recording a video
            CharSequence[] items = {activity.getString(R.string.dialog_photo), activity.getString(R.string.dialog_video)};
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            // CaptureChoiceClickListener receives the same URI listener and both request codes
            // that launchCamera itself uses.
            dialogBuilder.setItems(items, new CaptureChoiceClickListener(activity, listener, photoRequestCode, videoRequestCode));
            dialogBuilder.create().show();
        } else {
            Logger.logGesture("quickShareCameraView Clicked or Selected", activity.getClass());
            // Capture starts first, then its URI is stored; the result handler for
            // photoRequestCode later reads it from selectedUri.
            listener.onUriSelected(UiUtils.startImageCapture(activity, photoRequestCode));
        }
    }

    public final boolean openGallery() {
        // A true result lets the gallery open now. Otherwise this returns false, and the code 27
        // handler retries after a grant.
        if (PermissionUtils.requestPermissionWithRationale(this.host, "android.permission.WRITE_EXTERNAL_STORAGE", 27, R.string.rationale_write_external_storage)) {
            // The loader receives null and can stop the launch by returning null, in which case
            // false is returned.
            GalleryActivity.GalleryLaunchOptions opts = this.options.galleryLoader.transform(null);
            if (opts != null) {
                this.host.startActivityForResult(GalleryActivity.createIntent(this.host, opts), this.options.galleryRequestCode);
                return true;
            }
        }
        return false;
    }

    public final void openPreview(MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder builder) {
        // A null from previewLoader cancels the preview without notice; otherwise its result comes
        // back under previewRequestCode.
        MediaPreviewActivity.MediaPreviewParams opts = this.options.previewLoader.transform(builder);
        if (opts != null) {
            MediaPreviewActivity.start(this.host, opts, this.options.previewRequestCode);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // BaliWatchedActivity calls this from onDestroy: it removes all handlers attach installed
        // and empties both maps.
        for (int i = 0; i < this.permissionCallbacks.size(); i++) {
            // After this runs both maps are empty, so every later activity result is ignored and
            // no permission handler remains until attach is called again.
            this.host.unregisterResultHandler(this.permissionCallbacks.keyAt(i));
        }
        this.permissionCallbacks.clear();
        this.resultCallbacks.clear();
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        Logger.infoWithClass("AssetSharing: onActivityResult in previewHelper with request code : " + requestCode + " result code :" + resultCode, activity.getClass(), new Object[0]);
        // Only RESULT_OK is dispatched. Cancelled or failed results never reach a handler.
        if (resultCode == Activity.RESULT_OK) {
            // SparseArray.get returns null for an unknown request code, so results this helper did
            // not register pass through untouched.
            Consumer<Intent> consumer = this.resultCallbacks.get(requestCode);
            if (consumer != null) {
                try {
                    consumer.accept(data);
                } catch (Exception e) {
                    // A handler's exception is logged here and is not rethrown to the caller of
                    // onActivityResult.
                    Logger.error(e, "AssetSharing: onActivityResult in previewHelper exception", new Object[0]);
                }
            }
        }
    }
}
