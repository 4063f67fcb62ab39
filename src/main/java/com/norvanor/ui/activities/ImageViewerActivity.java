/*
 * Shows one image full screen, either a file path taken from the Intent or a user's avatar fetched
 * through the data model for a user URI. onCreate reads the extras and falls back to the
 * saved-state bundle. onResume loads the file once write-storage permission is held, starts the
 * avatar and conversation monitors, and arms a timer that hides the action bar after seven
 * seconds; onPause stops all of these. The save, set-as and share menu actions first write a ready
 * avatar to a cache file, so imagePath names a real file. In read-only mode the window is
 * secure-flagged, no menu is inflated, and the viewer closes once the conversation turns inactive.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.ui.TouchImageView;
import com.norvanor.util.FileUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Show a full screen larger view of an image.
 */
public class ImageViewerActivity extends BaliWatchedActivity
{
    /**
     * Delay before the action bar hides, counted from each resume and from each tap that shows the
     * bar.
     */
    private static final int HIDE_DELAY_MILLIS = 7000;
    private static final String EXTRA_IMAGE_PATH = "extra_image_path";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";
    private static final String EXTRA_IS_AVATAR = "extra_is_avatar";
    private static final String EXTRA_AVATAR_USER_URI = "extra_avatar_user_uri";
    private static final String EXTRA_SUGGESTED_FILENAME = "extra_suggested_filename";
    private static final String EXTRA_READ_ONLY = "extra_read_only";

    private TouchImageView imageView;
    /**
     * A cancelled Timer cannot take new tasks, so scheduleHide replaces this one each time;
     * onPause sets it to null.
     */
    private Timer hideTimer = new Timer();
    /**
     * Set true by avatarTask once the avatar is bound. saveAvatarImage resets it to false, so only
     * the first menu action after a fetch rewrites the cache file.
     */
    private boolean avatarReady = false;
    private boolean isAvatar = false;
    private String avatarUserUri;
    private String suggestedFilename;
    private String mimeType;
    private String imagePath;
    private boolean readOnly = false;
    private String convUri;
    /**
     * Makes the file load in onResume happen at most once per instance, even across later resumes.
     */
    private boolean imageChecked = false;
    private ImageFetcher imageLoader;
    /**
     * Created on the main thread with the activity, and used to move timer callbacks from the
     * Timer thread onto the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar,"");

        // imageLoader is used again only in onDestroy, where pending work on imageView is
        // cancelled. The visible image comes from Glide or from the avatar monitor.
        UrlFetcher urlFetcher = new UrlFetcher(this, this, true, 604800, UrlFetcher.Priority.MEDIUM);
        imageLoader = new ImageFetcher(this, 200);
        imageLoader.memoryCacheEnabled = false;
        imageLoader.fadeIn = false;
        imageLoader.setDataFetcher(urlFetcher);

        imageView = (TouchImageView) findViewById(R.id.show_larger_image);

        // The Intent extra wins. The saved bundle is read only when the Intent lacks the key, for
        // example on a relaunch that restores state.
        if(getIntent().hasExtra(EXTRA_IS_AVATAR)){
            isAvatar = getIntent().getBooleanExtra(EXTRA_IS_AVATAR, false);
        }else if(savedInstanceState != null && !savedInstanceState.isEmpty()){
            isAvatar = savedInstanceState.getBoolean(EXTRA_IS_AVATAR, false);
        }
        readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);
        if (readOnly)
        {
            // FLAG_SECURE blocks screenshots and display on non-secure screens. convUri is set
            // only here, so checkTask runs only in read-only mode.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            convUri = getIntent().getStringExtra("extra_conv_uri");
        }


        if(isAvatar){
            avatarUserUri = getIntent().getStringExtra(EXTRA_AVATAR_USER_URI);
            if(avatarUserUri == null && savedInstanceState != null && !savedInstanceState.isEmpty()){
                avatarUserUri = savedInstanceState.getString(EXTRA_AVATAR_USER_URI);
            }
            UiUtils.finishIfFalse(this, avatarUserUri != null, "No avatar URI specified in Intent");
        }else{
            imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
            mimeType = getIntent().getStringExtra(EXTRA_MIME_TYPE);
            suggestedFilename = getIntent().getStringExtra(EXTRA_SUGGESTED_FILENAME);
            // Each of the three values falls back to the saved bundle on its own.
            // onSaveInstanceState stores only non-empty strings, so an empty value comes back as
            // null.
            if(imagePath == null && savedInstanceState != null && !savedInstanceState.isEmpty()){
                imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
            }
            if(mimeType == null && savedInstanceState != null && !savedInstanceState.isEmpty())
            {
                mimeType = savedInstanceState.getString(EXTRA_MIME_TYPE);
            }
            if(suggestedFilename == null && savedInstanceState != null && !savedInstanceState.isEmpty())
            {
                suggestedFilename = savedInstanceState.getString(EXTRA_SUGGESTED_FILENAME);
            }
            UiUtils.finishIfFalse(this, imagePath != null, "No image path specified in Intent");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Logger.debug("ImageViewerActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describePermissions(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both arrays empty means the request was interrupted, so nothing is re-requested.
        if (permissions.length == 0 && grantResults.length == 0)
        {
            Logger.warn("empty permissions and/or grantResults");
            return;
        }
        // 33 is the same request code that onResume passes to ensurePermission. If any result is
        // denied, the request is repeated with the denial rationale.
        if (requestCode == 33)
        {
            if (!PermissionUtils.isAllGranted(grantResults))
            {
                PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 33, R.string.rationale_write_external_storage_denied, new PermissionUtils.PermissionCallback(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Read-only viewers get no save, set-as or share actions.
        if (!readOnly)
        {
            final MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.image_viewer_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean stopProcessing = false;

        //Handle item selection
        switch (item.getItemId()) {
            // saveAvatarImage runs first so that, in avatar mode, imagePath names the freshly
            // written cache file. The MIME type comes from the path; if that gives null or empty,
            // from the suggested filename; if that also fails, from the Intent's type.
            case R.id.slide_menu_item_channels_save_as:
                saveAvatarImage();
                // This local shadows the field of the same name, which is why the last fallback
                // reads this.mimeType.
                String mimeType = ImageUtil.getMimeTypeFromPath(imagePath);
                if (mimeType == null || mimeType.isEmpty())
                {
                    mimeType = ImageUtil.getMimeTypeFromPath(suggestedFilename);
                }
                if (mimeType == null || mimeType.isEmpty())
                {
                    mimeType = this.mimeType;
                }
                ImageUtil.saveImageToGallery(imagePath, this, mimeType);
                stopProcessing = true;
                break;
            case R.id.slide_menu_item_options_set_as_bbm_display:
                final Intent intent = new Intent(this, SetAsActivity.class);
                saveAvatarImage();
                intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
                // For a file image, copyImageForIntent overwrites the extra with the path of a
                // cache copy. If the copy fails, the original path set above stays in the Intent.
                if(!isAvatar){
                    copyImageForIntent(intent);
                }
                startActivity(intent);
                stopProcessing = true;
                break;
            case R.id.slide_menu_item_options_share:
                saveAvatarImage();
                shareImage(this, imagePath);
                stopProcessing = true;
                break;
        }

        // Items not handled here, such as toolbar navigation, go to the superclass.
        return stopProcessing ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-empty strings are written, matching the null checks in onCreate. isAvatar is
        // always written.
        super.onSaveInstanceState(outState);
        if(imagePath != null && !imagePath.isEmpty()){
            outState.putString(EXTRA_IMAGE_PATH, imagePath);
        }
        if(mimeType != null && !mimeType.isEmpty())
        {
            outState.putString(EXTRA_MIME_TYPE, mimeType);
        }
        if(suggestedFilename != null && !suggestedFilename.isEmpty())
        {
            outState.putString(EXTRA_SUGGESTED_FILENAME, suggestedFilename);
        }
        if(avatarUserUri != null && !avatarUserUri.isEmpty())
        {
            outState.putString(EXTRA_AVATAR_USER_URI, avatarUserUri);
        }
        outState.putBoolean(EXTRA_IS_AVATAR, isAvatar);
    }

    /**
     * Cancels any pending hide before scheduling a new one, so repeated calls restart the
     * countdown instead of stacking hides. The null check covers the timer that onPause clears.
     */
    private void scheduleHide() {
        if(hideTimer != null){
            hideTimer.cancel();
        }

        hideTimer = new Timer();

        hideTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The TimerTask runs on the Timer's own thread, while the action bar must be
                // changed on the UI thread, so the hide is posted to handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
                        if (supportActionBar != null)
                        {
                            supportActionBar.hide();
                        }
                    }
                });
            }
        }, HIDE_DELAY_MILLIS);
    }

    /**
     * Copies imagePath to a new cache path from createImageFilePath, which is told whether the
     * MIME type is GIF. Any exception is logged and yields false, leaving the Intent untouched.
     */
    private boolean copyImageForIntent(final Intent intent){
        boolean success = true;

        try{
            // Copy the image to a new cache file and pass that path on
            final String extension = ImageUtil.getMimeTypeFromPath(imagePath);
            final boolean isGif = TextUtils.equals(extension, "image/gif");
            final String imageCacheKey = ImageUtil.createImageFilePath(this, isGif);
            FileUtils.copyFile(imagePath, imageCacheKey);

            intent.putExtra(EXTRA_IMAGE_PATH, imageCacheKey);
        }catch(Exception err){
            success = false;
            Logger.error(err);
        }

        return success;
    }

    /**
     * Copies the image to a new picture file and offers that file's file Uri through an
     * ACTION_SEND chooser. A failed copy or a missing receiver is logged and no chooser appears.
     */
    public static void shareImage(final Context context, final String imagePath)
    {
        final Intent intent = new Intent();
        final File newImageFile = ImageUtil.createPictureFile(ImageUtil.getMimeTypeFromPath(imagePath));

        try
        {
            FileUtils.copyFile(imagePath, newImageFile.getPath());

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newImageFile));

            String mimeType = ImageUtil.getMimeType(context, Uri.fromFile(newImageFile));

            // If the type detected from the copy normalizes to empty, image/jpeg is sent instead.
            mimeType = StringUtils.normalize(mimeType).isEmpty() ? "image/jpeg" : mimeType;
            intent.setType(mimeType);
            context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.group_share_picture)));
        }
        catch(Exception err)
        {
            Logger.error(err);
        }
    }
    /**
     * Saves the image for the avatar into the image cache
     */
    private void saveAvatarImage(){
        // Returns at once unless this is an avatar viewer and avatarTask has bound an avatar since
        // the last save.
        if(!isAvatar || !avatarReady) return;
        if(isAvatar){
            try{
                DrawableHolder holder = null;
                if(avatarReady){
                    final BbmdsModel dataModel = Alaskaki.getDataModel();
                    final UserProfile buddyProfile = dataModel.getUser(avatarUserUri);
                    // Reads the same avatar observable that avatarTask bound, using the profile's
                    // current avatar hash.
                    holder = (DrawableHolder) dataModel.getAvatar(buddyProfile.uri, buddyProfile.avatarHash).get();
                }
                if(holder != null){
                    // imagePath now points at a new cache file, and later menu actions use it.
                    // holder.fromSticker is passed where copyImageForIntent passes its GIF flag.
                    imagePath = ImageUtil.createImageFilePath(this, holder.fromSticker);
                    FileOutputStream fos = new FileOutputStream(new File(imagePath));
                    try{

                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    // Raw bytes are written unchanged when present. Otherwise the bitmap is
                    // compressed as JPEG at quality 100, and if neither exists the file stays
                    // empty.
                    byte[] imageData = holder.getBytes();
                    if(imageData != null){
                        bos.write(imageData);
                        bos.flush();
                        bos.close();
                    }else if(holder.getBitmapDrawable() != null){
                        Bitmap avatar = holder.getBitmapDrawable().getBitmap();
                        avatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                    }finally{
                        fos.close();
                    }
                }

            }catch(Exception e){
                Logger.error("No avatar Image data retrieved", e);
            }

            // Reset whether or not the write succeeded, so the next save needs avatarTask to
            // evaluate again.
            avatarReady = false;
        }
    }

    /**
     * Fetch the avatar from the data model and show it
     */
    private final ObservableMonitor avatarTask = new ObservableMonitor((byte) 0)
    {
        // Looks up the user's current profile on each evaluation and binds its avatar observable
        // to imageView, then marks the avatar ready for saveAvatarImage. Started in onResume only
        // in avatar mode.
        @Override
        public void evaluate()
        {
            final BbmdsModel dataModel = Alaskaki.getDataModel();
            final UserProfile buddyProfile = dataModel.getUser(avatarUserUri);
            imageView.setObservableImage(dataModel.getAvatar(buddyProfile.uri, buddyProfile.avatarHash));
            avatarReady = true;
        }
    };

    // Close this activity once the conversation is no longer active
    private final ObservableMonitor checkTask = new ObservableMonitor((byte) 0)
    {
        @Override
        public void evaluate() throws ObservableException
        {
            // Only TriState.NO closes the viewer; any other state leaves it open.
            if (Alaskaki.getDataModel().getConversation(convUri).active == TriState.NO)
            {
                finish();
            }
        }
    };

    @Override
    public void onPause() {
        // Stops both monitors, drops the timer, removes queued hide runnables so none fires while
        // paused, and detaches the tap listener. onResume sets all of these up again.
        super.onPause();
        avatarTask.stop();
        checkTask.stop();
        hideTimer.cancel();
        hideTimer = null;
        handler.removeCallbacksAndMessages(null);
        imageView.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("mImageChecked=" + imageChecked + " mIsAvatar=" + isAvatar);
        // ensurePermission is reached only for a file image not yet loaded. If it does not
        // succeed, nothing loads and imageChecked stays false, so the next resume tries again.
        if ((!imageChecked) && !isAvatar && PermissionUtils.ensurePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 33, R.string.rationale_write_external_storage, new PermissionUtils.PermissionCallback(this)))
        {
            try
            {
                // TIFF files get a toast and a placeholder icon instead of a decode.
                if (ImageUtil.isTiffFile(imagePath))
                {
                    UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.tiff_not_supported));
                    imageView.setImageResource(R.drawable.ic_attach_picture);
                }
                else if (!ImageUtil.isViewDestroyed(imageView))
                {
                    // Glide decodes the file as a bitmap resized to 200 by 200, and only while the
                    // view is still live.
                    Glide.with(this).load(new File(imagePath)).asBitmap().override(200, 200).into(imageView);
                }
            }
            catch (OutOfMemoryError oom)
            {
                Logger.warn("BBM unable to load image - OOM", oom);
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            // Set even when loading failed, so a failed load is not retried on later resumes.
            imageChecked = true;
        }

        // Each resume restarts the hide countdown with the bar in its current state.
        scheduleHide();
        if(isAvatar){
            avatarTask.start();
        }

        if (!TextUtils.isEmpty(convUri))
        {
            checkTask.start();
        }

        // Reattached here because onPause removed it.
        imageView.setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View view)
        {
            Logger.logGesture("mOnClickListener Clicked", ImageViewerActivity.class);
            final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null)
            {
                // Only the show() branch re-arms the delayed timer. The hide() branch leaves nothing
                // scheduled.
                if (supportActionBar.isShowing())
                {
                    supportActionBar.hide();
                }
                else
                {
                    supportActionBar.show();
                    scheduleHide();
                }
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pending ImageWorker work for imageView is cancelled before the view is cleared and
        // dropped.
        if (imageLoader != null)
        {
            ImageWorker.cancelWork(imageView);
            imageLoader = null;
        }
        if (imageView != null)
        {
            imageView.clear();
            imageView = null;
        }
    }
}
