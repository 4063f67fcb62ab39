/*
 * Shows a picture for the current group, lets the user add a caption and uploads the picture.
 * onCreate takes the path from the intent or the saved state, and a one-shot layout listener
 * starts loadThread once the image view has a size. loadThread resolves the path, loads a scaled
 * preview, then sets saveFinished and notifies saveLock. The upload button starts saveThread,
 * which waits for that flag, registers PictureResponseListener and asks for a resize. A
 * "Succeeded" response for the same path sends the share request with the caption, and the
 * listener then finishes the activity.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupStore;
import com.norvanor.group.GroupService.Requests.GroupPictureShare;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPictureUploadActivity extends BaliGroupActivity {
    private ImageView imageView;
    private EditText captionEdit;
    private FrameLayout imageFrame;
    private ButtonToolbar toolbar;

    /**
     * Begins as the intent or saved string, which loadThread parses as a Uri and then replaces
     * with the resolved file path; saveThread and the response listener both use that resolved
     * value.
     */
    private String picturePath = null;
    private String conversationUri = null;
    /**
     * Stays null until the caption text first changes, so setCaption receives null if the user
     * never typed.
     */
    private String caption = null;

    private final BadgeCounts core = Alaskaki.getAppModel();

    private PictureResponseListener uploadListener;

    public GroupPictureUploadActivity() {
        register(new ActivityModule());
    }

    /**
     * Volatile because loadThread writes it and saveThread reads it in its wait loop.
     */
    private volatile boolean saveFinished = false;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                public final void onGlobalLayout() {
                    // The listener removes itself on its first call, which comes after the view
                    // has real dimensions; the NEW-state check also stops a second start.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (loadThread != null && loadThread.getState() == Thread.State.NEW) {
                        loadThread.start();
                    }
                }
            };

    /**
     * Both wait and notifyAll must hold this monitor, or they throw IllegalMonitorStateException.
     */
    private final Object saveLock = new Object();
    // Waits until the picture has been stored locally, then requests the upload.
    private Thread saveThread = new Thread(new Runnable() {
        public final void run() {
            // Rechecking the flag around wait() covers spurious wakeups, and a notify sent before
            // this thread waits: the flag is already true, so the loop never blocks. An interrupt
            // is logged and ends the thread without requesting the upload.
            while (!saveFinished) {
                // saveThread is started only from the upload button, so it may wait here until
                // loadThread finishes.
                try {
                    synchronized (saveLock) {
                        saveLock.wait();
                    }
                } catch (InterruptedException e) {
                    Logger.error(e);
                    return;
                }
            }
            // By now picturePath holds whatever loadThread last assigned, normally the resolved
            // local file path.
            Logger.info("done saving image to imagePath: " + picturePath);
            File file = new File(picturePath);
            // If the file is missing, no request is sent and the activity stays open.
            if (file.exists()) {
                if (file.exists()) {
                    Logger.info("GroupPictureUploadActivity:Length: " + file.length());
                    // Registered before the request is sent, so the resize reply cannot arrive
                    // before a consumer is listening.
                    Alaskaki.getUiModels().globalCache.connection.addConsumer(uploadListener);

                    // The service resizes the picture into the transfer directory, passed with a
                    // trailing separator; its reply reaches uploadListener.
                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupPictureResizeForUpload(
                            groupUri, picturePath, FileTransferUtil.getTransferDir(GroupPictureUploadActivity.this) + File.separator));
                } else {
                    Logger.info("GroupPictureUploadActivity:Doesn't exist");
                }

            }
        }
    });

    private Thread loadThread = new Thread(new Runnable() {
        public final void run() {
            try {
                final Uri uri = Uri.parse(picturePath);
                Point size = new Point();
                // Runs only after layout, so width and height are the view's real size and serve
                // as the target for scaling the bitmap down.
                size.set(imageView.getWidth(), imageView.getHeight());
                Logger.debug("Image view dimensions to sample to " + size.toString());
                // Overwrites picturePath with a local file path for the Uri; later steps compare
                // and upload this value.
                picturePath = FileTransferUtil.resolveFilePath(GroupPictureUploadActivity.this, uri);
                final Bitmap bitmap = ImageUtil.loadScaledBitmap(picturePath, size, null);
                // The bitmap is decoded on this thread, but views may only change on the UI
                // thread, so it is posted.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                // On failure the preview stays empty, but the finally block still releases
                // saveThread.
                Logger.error(e);
            } finally {
                Logger.verbose("done saving bitmap locally");
                // Set in finally so a waiting saveThread is released whether loading worked or
                // not; the caption field is then enabled on the UI thread.
                saveFinished = true;
                synchronized (saveLock) {
                    saveLock.notifyAll();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captionEdit.setEnabled(true);
                    }
                });
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picture_upload);
        picturePath = (getIntent() == null ? null : getIntent().getStringExtra("picturePath"));
        conversationUri = (getIntent() != null ? getIntent().getStringExtra("conversationUri") : null);
        // The saved state is read only when the intent supplied no path.
        if ((picturePath == null || TextUtils.isEmpty(picturePath))
                && savedInstanceState != null && !savedInstanceState.isEmpty()) {
            picturePath = savedInstanceState.getString("picturePath");
        }
        // An empty path fails this check; when the helper returns true, onCreate returns before
        // any view is wired up.
        if (UiUtils.finishIfFalse(this,
                !TextUtils.isEmpty(picturePath),
                "GroupPictureUploadActivity invoked without picture path")) {
            return;
        }

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageView = (ImageView) findViewById(R.id.groupImageToUpload);
        captionEdit = (EditText) findViewById(R.id.groupImageCaption);
        // Caps the caption at 256 characters.
        MaxLengthTextWatcher.attach(captionEdit, 256);
        imageFrame = (FrameLayout) findViewById(R.id.groupImageFrame);

        inputMethodManager.showSoftInput(captionEdit, InputMethodManager.SHOW_IMPLICIT);
        captionEdit.requestFocus();

        toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        toolbar.setTitle(getString(R.string.add_picture));
        toolbar.setPositiveButtonLabel(getResources().getString(R.string.upload));
        toolbar.setPositiveButtonEnabled(true);
        toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Logger.logGesture("mButtonToolbar PositiveButton Clicked",
                        GroupPictureUploadActivity.class);

                // Only a NEW thread can start, so later taps do nothing; pressing before loading
                // ends is allowed because saveThread waits.
                if (saveThread != null && saveThread.getState() == Thread.State.NEW) {
                    saveThread.start();
                }
            }
        });
        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Logger.logGesture("mButtonToolbar NegativeButton Clicked",
                        GroupPictureUploadActivity.class);
                // Interrupting a waiting saveThread makes it log and return without requesting the
                // upload; the null stops any later start.
                if (saveThread != null) {
                    saveThread.interrupt();
                }
                saveThread = null;

                finish();
            }
        });

        setSupportActionBar(toolbar);

        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Logger.logGesture("mGroupImageToUpload Clicked",
                        GroupPictureUploadActivity.class);
                // Tapping the image or its frame only hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);
            }
        });

        imageFrame.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Logger.logGesture("mGroupImageFrame Clicked",
                        GroupPictureUploadActivity.class);
                inputMethodManager.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Reads the field itself and trims it, so "  hi " is stored as "hi".
                caption = captionEdit.getText().toString().trim();
            }
        };

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        captionEdit.addTextChangedListener(watcher);

        // Created last, but saveThread reads it only after the upload button is pressed, which
        // happens after onCreate.
        uploadListener = new PictureResponseListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-empty values are saved; onCreate reads back only picturePath.
        if (picturePath != null && !picturePath.isEmpty()) {
            outState.putString("picturePath", picturePath);
        }
        if (conversationUri != null && !conversationUri.isEmpty()) {
            outState.putString("conversationUri", conversationUri);
        }
    }

    @Override
    public void finish() {
        // Nulling loadThread also keeps the layout listener from starting it afterwards.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        // The consumer is removed here and again in onDestroy, so both paths run the removal.
        Alaskaki.getUiModels().globalCache.connection.removeConsumer(uploadListener);
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Alaskaki.getUiModels().globalCache.connection.removeConsumer(uploadListener);
        super.onDestroy();
    }

    private final class PictureResponseListener implements ConsumerListener {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            Logger.info("GroupPictureUploadActivity: Message: " + message.toJson().toString());
            JSONObject responsePayload = message.payload;
            try {
                // A missing "status" or "picturePath" key throws JSONException, which is logged,
                // and finish is skipped.
                String status = responsePayload.getString("status");
                String responsePicturePath = responsePayload.getString("picturePath");
                if(status.equals("Succeeded"))
                {
                    // Compared with the resolved path; a reply for another picture is only logged,
                    // yet finish below still runs.
                    if (picturePath.equals(responsePicturePath)) {
                        String thumbnailPicturePath = responsePayload.getString("picturePathThumbnail");
                        GroupPictureShare share = GroupStore.DefaultGroupListener.groupPictureShare(groupUri, responsePicturePath)
                                .setCaption(caption)
                                .setPicturePathThumbnail(thumbnailPicturePath);
                        // With a conversation, the share carries its Uri and an alternate text
                        // from the string resources.
                        if (conversationUri  != null && !conversationUri.isEmpty()) {
                            share
                                    .setConversationUri(conversationUri)
                                    .setAlternateText(getString(R.string.conversation_notification_picture_received));
                        }
                        Alaskaki.getUiModels().sendRequest(share);
                        // Stops listening once the share request has been sent.
                        Alaskaki.getUiModels().globalCache.connection.removeConsumer(uploadListener);
                    } else {
                        Logger.warn("GroupPictureUploadActivity: Got a response for image " + responsePicturePath
                                + " was waiting for " + picturePath);
                    }
                }
                else
                {
                    Logger.error("GroupPictureUploadActivity: Error resizing picture " + status);
                    // An unknown failure status is logged with no toast.
                    if ("FailedFileAccessError".equals(status))
                    {
                        UiUtils.showToastFromResource(R.string.group_picture_add_failed_file_access_error);
                    }
                    else if ("FailedFileDoesNotExist".equals(status))
                    {
                        UiUtils.showToastFromResource(R.string.group_picture_add_failed_file_does_not_exist);
                    }
                    else if ("FailedPictureTooBig".equals(status))
                    {
                        // This message is formatted with the path from the response.
                        UiUtils.showToastWithAppContext(Alaskaki.getInstance().getString(R.string.group_picture_add_failed_picture_too_big,responsePicturePath));
                    }
                    else if ("FailedResizeError".equals(status))
                    {
                        UiUtils.showToastFromResource(R.string.group_picture_add_failed_resize_error);
                    }
                    else if ("FailedWrongPictureType".equals(status))
                    {
                        UiUtils.showToastFromResource(R.string.group_picture_add_failed__wrong_picture_type);
                    }
                }
                // Runs after success, a path mismatch or any failure status, closing the screen.
                finish();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        @Override
        public final void onClosed() {

        }
    }
}
