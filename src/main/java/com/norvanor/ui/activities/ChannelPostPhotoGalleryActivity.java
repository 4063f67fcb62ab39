/*
 * Shows one channel post image full screen, with save, set-as and share actions. onCreate reads
 * the imageUri, postId and mimeType extras and starts a UrlImageLoadTask. When the task delivers,
 * the image bytes are kept in imageBytes and the image is shown, scaled down when it is a bitmap
 * taller than the maximum dimension. Tapping the image toggles the toolbar, and a Timer hides it
 * five seconds after it is shown. The options menu appears once imageBytes is set; each action
 * gets its file from getLocalImagePath, and onDestroy deletes that path when the activity
 * finishes.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.TouchImageView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UrlImageLoadTask;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.LegacyImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelPostPhotoGalleryActivity extends BaliChildActivity {
    /**
     * The trailing ": " lets the class name prefix log messages directly.
     */
    static final String LOG_TAG = ChannelPostPhotoGalleryActivity.class.getName() + ": ";
    /**
     * Source of the image; it also decides how getLocalImagePath obtains a file, so it must be
     * non-null before any menu action.
     */
    private String imageUri;
    private String postId;
    private String mimeType;
    /**
     * Filled lazily by getLocalImagePath and then reused, so the file is written at most once per
     * activity instance.
     */
    private String localImagePath;
    /**
     * Replaced on each scheduleToolbarHide and cancelled in onPause.
     */
    private Timer hideTimer;
    SafeValidator messageService;

    Toolbar toolbar;
    Handler handler = new Handler();

    /**
     * Raw bytes of the delivered image; a non-null value is what lets onPrepareOptionsMenu show
     * the menu.
     */
    byte[] imageBytes;

    // only true when an image has been successfully loaded and decoded, otherwise false
    boolean imageLoaded = false;

    /**
     * Created in onCreate and read in onCreateOptionsMenu, which relies on that order.
     */
    private ToolbarStyler toolbarHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_post_gallery);

        // disable the shadow between the app bar and content as it's distracting for full-screen viewing.
        View shadow = findViewById(R.id.toolbar_shadow);
        shadow.setVisibility(View.GONE);

        // get the data from the invoking intent
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        imageUri = (String) extras.get("imageUri");
        postId = (String) extras.get("postId");
        mimeType = (String) extras.get("mimeType");

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, "");

        //Apply the toolbar theme to override default ActionBar style
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        final TouchImageView view = (TouchImageView) findViewById(R.id.channel_post_gallery_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An INVISIBLE toolbar becomes VISIBLE and restarts the five-second hide; a
                // VISIBLE one is hidden at once. A GONE toolbar is left unchanged.
                if (toolbar.getVisibility() == View.INVISIBLE) {
                    toolbar.setVisibility(View.VISIBLE);
                    scheduleToolbarHide();
                } else if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // kick off the fetcher in a back threaded async task, if we don't already have the image data
        if (imageBytes == null) {
            // The progress bar stays visible until deliverResult hides it.
            final ProgressBar bar = (ProgressBar) findViewById(R.id.loading_image_progress_bar);
            bar.setVisibility(View.VISIBLE);

            UrlImageLoadTask imageLoadTask = new UrlImageLoadTask(getBaseContext()) {

                @Override
                public void onPostExecute(Object drawable) {
                    // Forwards the task's untyped result to deliverResult as a DrawableHolder.
                    this.deliverResult((DrawableHolder) drawable);
                }

                @Override
                public void deliverResult(DrawableHolder drawable) {
                    super.deliverResult(drawable);

                    // Everything below, including hiding the bar and refreshing the menu, runs
                    // only when the view has layout params.
                    if ((view != null) && (view.getLayoutParams() != null)){
                        // A null holder skips the image but still hides the bar and refreshes the
                        // menu.
                        if (drawable != null) {
                            // A holder with no drawable logs a warning, hides the bar and returns
                            // early, skipping the menu refresh.
                            if (drawable.drawable == null) {
                                Logger.warn(LOG_TAG + "Drawable is null; cannot load image for channel post gallery.");
                                bar.setVisibility(View.GONE);
                                return;
                            }

                            // imageBytes is assigned before the emptiness check, so any non-null
                            // array, even an empty one, is kept.
                            imageBytes = drawable.getBytes();
                            if ((imageBytes != null) && (imageBytes.length > 0)) {
                                // calculate bitmap size for pre-scaling on load from disk if necessary
                                double tempHeight;
                                double tempWidth;

                                int maxImageSize = ImageUtil.getMaxImageDimension(ChannelPostPhotoGalleryActivity.this);
                                // The height is fixed to the maximum dimension in both branches
                                // below.
                                view.getLayoutParams().height = maxImageSize;
                                // Non-bitmap drawables and bitmaps no taller than the maximum are
                                // shown from the original bytes; only taller bitmaps are scaled.
                                if ((!(drawable.drawable instanceof BitmapDrawable)) || (drawable.getHeight() <= maxImageSize)) {
                                    // either the drawable is not a bitmap, or the image is smaller than our maximum size so we'll just display the image as is
                                    view.setObservableImage(new DrawableHolder(this.context.getResources(), imageBytes, (byte) 0));
                                } else {
                                    // reduce the size of the image so it'll fit in its entirety on the screen; it will be uniformly scaled (same ratio)
                                    tempHeight = maxImageSize;
                                    // The width keeps the aspect ratio. For example, with a
                                    // maximum of 2048 and a 4096×3001 image, the width is
                                    // 2048/4096×3001 = 1500.5, which the ceil makes 1501.
                                    tempWidth = (tempHeight / drawable.getHeight()) * drawable.getWidth();
                                    view.getLayoutParams().width = (int) Math.ceil(tempWidth);

                                    // create a resized drawable and replace the current (oversized) one
                                    try {
                                        // Decodes straight to the target width and height instead
                                        // of scaling a full-size bitmap; if this fails, the error
                                        // is logged and no new image is set.
                                        Bitmap scaledMap = LegacyImageLoader.decodeBitmap(imageBytes, view.getLayoutParams().width, view.getLayoutParams().height, null, false, true);
                                        view.setObservableImage(new DrawableHolder(this.context.getResources(), scaledMap));
                                    } catch (IOException ioe) {
                                        Logger.error(ioe);
                                    } catch (OutOfMemoryError e) {
                                        // we received an out of memory error, which can happen when scaling or loading the image
                                        Logger.error(e);
                                    }
                                }

                                imageLoaded = true;
                            } else {
                                Logger.warn(LOG_TAG + "Image data is empty; cannot load image for channel post gallery.");
                            }
                        }

                        // Reached after both a successful load and a null holder.
                        bar.setVisibility(View.GONE);

                        // refresh the options menu now that the image state changed
                        invalidateOptionsMenu();
                    }
                }
            };

            // With no imageUri the task is never executed.
            if (imageUri != null) {
                imageLoadTask.execute(imageUri);
            }
        } else {
            // Reuses bytes that are already held instead of fetching them again.
            view.setObservableImage(new DrawableHolder(getBaseContext().getResources(), imageBytes, (byte) 0));
        }

        view.setLimitedLengthAnimation(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check limits deletion to a real finish; destruction for a configuration change keeps
        // the file.
        if (isFinishing()) {
            // clean up the local cache copy of the image, if applicable
            if (localImagePath != null) {
                File local = new File(localImagePath);
                if (local.exists()) {
                    local.delete();
                }
            }
        }
    }

    private String getLocalImagePath() {
        if (localImagePath == null) {
            if (!imageUri.startsWith("file:///")) {
                String extension = imageUri.substring(imageUri.lastIndexOf('/'));
                localImagePath = ChannelUtil.writeTempFile(imageBytes,
 extension, getBaseContext());
            } else {
                if (imageUri.startsWith("file://" + getBaseContext().getFilesDir().getAbsolutePath())) {
                    String extension = "jpg";
                    // mimeType is lowercased with Locale.US before the lookup, so "IMAGE/PNG"
                    // yields "png"; a missing or unknown type keeps "jpg".
                    if ((mimeType != null) && MimeTypeMap.getSingleton().hasMimeType(mimeType.toLowerCase(Locale.US))) {
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
                    }

                    String filename = Long.toString(System.currentTimeMillis()) + '.' + extension;
                    localImagePath = ChannelUtil.writeTempFile(imageBytes,
 filename, getBaseContext());
                } else {
                    localImagePath = imageUri;
                }
            }
        }

        return localImagePath;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hide is rescheduled only if the toolbar is showing, because onPause cancelled any
        // pending timer.
        if (toolbar.getVisibility() == View.VISIBLE) {
            scheduleToolbarHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending hide while paused; onResume schedules a fresh one.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * The task runs on the Timer's own thread, so the visibility change is posted to the UI
     * thread.
     */
    final class HideToolbarTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    /**
     * Cancelling and purging the old timer before creating a new one ensures that only the latest
     * call hides the toolbar, 5000 ms after it was made.
     */
    final void scheduleToolbarHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        hideTimer = new Timer();
        hideTimer.schedule(new HideToolbarTask(), 5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
        ToolbarStyler styler = this.toolbarHelper;
        // The styler keeps this menu, and each of the three items that is found gets its light
        // icon.
        styler.primaryMenu = menu;
        if (styler.primaryMenu != null) {
            MenuItem item = styler.primaryMenu.findItem(R.id.slide_menu_item_options_share);
            if (item != null) {
                item.setIcon(R.drawable.ic_light_share);
            }
        }
        if (styler.primaryMenu != null) {
            MenuItem item = styler.primaryMenu.findItem(R.id.slide_menu_item_options_set_as_bbm_display);
            if (item != null) {
                item.setIcon(R.drawable.ic_light_photo_library);
            }
        }
        if (styler.primaryMenu != null) {
            MenuItem item = styler.primaryMenu.findItem(R.id.slide_menu_item_channels_save_as);
            if (item != null) {
                item.setIcon(R.drawable.ic_light_save_img);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // ensure the share menu is visible if there is an image loaded
        return (menu != null) && (imageBytes != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        final int itemId = mi.getItemId();
        boolean result = true;
        switch (itemId) {
            case R.id.slide_menu_item_channels_save_as:
                // Saves from the local file, creating it first if needed.
                ImageUtil.saveImageToGallery(getLocalImagePath(), this, mimeType);
                break;
            case R.id.slide_menu_item_options_set_as_bbm_display:
                // make a local copy if we don't already have it as a file on the local storage
                Intent setAsIntent = new Intent(ChannelPostPhotoGalleryActivity.this, SetAsActivity.class);
                setAsIntent.putExtra("extra_image_path", getLocalImagePath());
                startActivity(setAsIntent);
                break;
            case R.id.slide_menu_item_options_share:
                Intent intent = new Intent();
                String path = getLocalImagePath();
                Context context = getBaseContext();
                // Each failed step logs and breaks out with result still true, so the item counts
                // as handled even though nothing is shared.
                if (path == null) {
                    Logger.error("ChannelPostPhotoGalleryActivity: invokeShare: null imageLocalPath", new Object[0]);
                    break;
                }
                if (context == null) {
                    Logger.error("ChannelPostPhotoGalleryActivity: invokeShare: null context", new Object[0]);
                    break;
                }

                // The local file is copied into a new picture file, and that copy's file uri is
                // what gets shared.
                File targetFile = ImageUtil.createPictureFile(ImageUtil.getMimeTypeFromPath(path));
                try {
                    FileUtils.copyFile(path, targetFile.getPath());
                } catch (Exception e) {
                    Logger.error(e, "ChannelPostPhotoGalleryActivity: invokeShare", new Object[0]);
                    break;
                }

                Uri tempUri = Uri.fromFile(targetFile);

                if (tempUri == null) {
                    Logger.error("ChannelPostPhotoGalleryActivity: invokeShare: null target file uri", new Object[0]);
                    break;
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, tempUri);

                // set the mime type in intent
                String mimeType = ImageUtil.getMimeType(context, tempUri);
                if (StringUtils.nullToEmpty(mimeType).isEmpty()) {
                    mimeType = "image/jpeg";
                }
                intent.setType(mimeType);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.group_share_picture)));
                break;
            default:
                // Unrecognised items are logged and then passed to the superclass, whose answer
                // becomes the result.
                Logger.error("Unexpected other menu selected", new Object[0]);
                result = super.onOptionsItemSelected(mi);
                break;
        }
        return result;
    }
}
