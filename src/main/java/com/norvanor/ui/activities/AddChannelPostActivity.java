/*
 * Lets the user write a channel post with a title, a message and an optional picture, and passes
 * them to ChannelUtil.addChannelPost. A picture arrives from SetChannelAvatarActivity (request 1)
 * or from a re-crop (request 2). Both go through loadImage, whose task callback sets imagePath,
 * imageMd5 and cannotCrop and swaps the crop, cancel and add-picture buttons. The post button is
 * enabled only while the message is non-empty and no image load is running. Both the text watcher
 * and the load callback compute that from hasText and loadingImage. The emoticon picker and the
 * soft keyboard take turns through delayed runnables on the shared handler, and imagePath and
 * imageMd5 survive recreation through the saved-instance bundle.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cropimage.CropImageOptions;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.channel.ScaledImageTask;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.EmoticonPicker;
import com.norvanor.ui.InlineImageEditText;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;

public class AddChannelPostActivity extends BaliChildActivity implements EmoticonPicker.EmoticonPickerListener {
    /**
     * Value of the "initiator" extra for which posting sets
     * ViewOwnedChannelActivity.postAddedResult as the result; any other value finishes without
     * setting a result.
     */
    public static int initiatorOwner = 1;
    boolean cannotCrop;
    InlineImageEditText titleEditText;
    InlineImageEditText messageEditText;
    /**
     * Rebuilt on every crop click from the current imagePath, so no earlier crop settings carry
     * over.
     */
    CropImageOptions imageCropper;
    ButtonToolbar toolbar;
    /**
     * Tracks only the message field; a title alone never enables the post button.
     */
    boolean hasText;
    ImageButton addPictureButton;
    ProgressBar imageProgressBar;
    ImageButton addEmoticonButton;
    EmoticonPicker emoticonPicker;
    boolean emoticonPickerOpen;
    /**
     * Read from the "channelURI" extra and passed unchanged to addChannelPost.
     */
    String channelUri;
    /**
     * Null or empty means no picture is attached; addChannelPost receives it as is.
     */
    String imagePath;
    ObservingImageView channelImageView;
    ImageButton cropButton;
    ImageButton cancelImageButton;
    TextView messageCountView;
    /**
     * Stays -1 when the intent has no "initiator" extra, which never matches initiatorOwner.
     */
    int initiator = -1;
    /**
     * Written by a load only while null, so a cropped reload keeps the checksum of the image
     * picked before cropping; picking a new image or cancelling clears it.
     */
    String imageMd5;
    SafeValidator attachmentSource;
    /**
     * True from the start of loadImage until its task's onPostExecute; while set, the post button
     * stays disabled even with text.
     */
    boolean loadingImage;
    private ToolbarStyler toolbarHelper = null;
    /**
     * Created with the activity and used for every delayed keyboard, picker and focus step below.
     */
    final Handler handler = new Handler();

    /**
     * The modules are registered in the constructor, so they are in place before onCreate runs.
     */
    public AddChannelPostActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view lookup, so injected members are ready for the listeners
        // set up below.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_add_channel_post);
        this.channelUri = getIntent().getStringExtra("channelURI");
        this.initiator = getIntent().getIntExtra("initiator", -1);
        this.channelImageView = (ObservingImageView) findViewById(R.id.channel_post_image);
        // The image and its crop and cancel buttons stay hidden until a load succeeds.
        this.channelImageView.setVisibility(View.GONE);
        this.cropButton = (ImageButton) findViewById(R.id.channel_post_image_crop_button);
        this.cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // cannotCrop holds the scaled flag (a kept animated GIF) of the last successful load.
                if (AddChannelPostActivity.this.cannotCrop) {
                    UiUtils.showToastWithDuration(AddChannelPostActivity.this, AddChannelPostActivity.this.getResources().getString(R.string.can_not_crop), Toast.LENGTH_SHORT);
                } else if (!StringUtils.isEmpty(AddChannelPostActivity.this.imagePath)) {
                    Uri uri = Uri.parse(AddChannelPostActivity.this.imagePath);
                    AddChannelPostActivity.this.imageCropper = new CropImageOptions(uri);
                    // The output URI is the input URI, so the cropped result replaces the file
                    // that imagePath names and request 2 reloads from there.
                    AddChannelPostActivity.this.imageCropper.outputUri = uri;
                    AddChannelPostActivity.this.imageCropper.scale = true;
                    AddChannelPostActivity.this.imageCropper.returnData = false;
                    AddChannelPostActivity.this.imageCropper.circleCrop = false;
                    AddChannelPostActivity.this.imageCropper.scaleUpIfNeeded = true;
                    AddChannelPostActivity.this.imageCropper.faceDetection = false;
                    AddChannelPostActivity.this.imageCropper.maxFileSize = 204800;
                    // Request code 2. onActivityResult reloads the "path" extra only when the
                    // result is RESULT_OK.
                    AddChannelPostActivity.this.startActivityForResult(AddChannelPostActivity.this.imageCropper.createIntent(AddChannelPostActivity.this), 2);
                }
            }
        });
        this.cropButton.setVisibility(View.GONE);
        this.cancelImageButton = (ImageButton) findViewById(R.id.channel_post_image_cancel_button);
        this.cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Returns to the no-image state: clears the views and re-enables add-picture.
                // Clearing imageMd5 lets the next load record a fresh checksum.
                AddChannelPostActivity.this.channelImageView.setBackgroundDrawable(null);
                AddChannelPostActivity.this.channelImageView.setVisibility(View.GONE);
                AddChannelPostActivity.this.cropButton.setVisibility(View.GONE);
                AddChannelPostActivity.this.cancelImageButton.setVisibility(View.GONE);
                AddChannelPostActivity.this.imageProgressBar.setVisibility(View.GONE);
                AddChannelPostActivity.this.addPictureButton.setEnabled(true);
                AddChannelPostActivity.this.addPictureButton.setBackgroundResource(R.drawable.selector_channel_post_addpicture);
                AddChannelPostActivity.this.imagePath = null;
                AddChannelPostActivity.this.imageMd5 = null;
            }
        });
        this.cancelImageButton.setVisibility(View.GONE);
        this.imageProgressBar = (ProgressBar) findViewById(R.id.new_post_progress_bar);
        this.toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.add_channel_post));
        this.toolbar.setPositiveButtonLabel(getResources().getString(R.string.channel_post_action));
        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UiUtils.hideSoftKeyboard(AddChannelPostActivity.this);
                // imagePath and imageMd5 are both null when no picture is attached or the last
                // load failed.
                ChannelUtil.addChannelPost(AddChannelPostActivity.this.titleEditText.getText().toString(), AddChannelPostActivity.this.messageEditText.getText().toString(), AddChannelPostActivity.this.imagePath, AddChannelPostActivity.this.channelUri, AddChannelPostActivity.this.imageMd5);
                if (AddChannelPostActivity.this.initiator == AddChannelPostActivity.initiatorOwner) {
                    Intent intent = new Intent(AddChannelPostActivity.this, ViewOwnedChannelActivity.class);
                    AddChannelPostActivity.this.setResult(ViewOwnedChannelActivity.postAddedResult, intent);
                }
                AddChannelPostActivity.this.finish();
            }
        });
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddChannelPostActivity.this.finish();
            }
        });
        // Starts disabled; only the message text watcher or a finished image load turns it on.
        this.toolbar.setPositiveButtonEnabled(false);
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.toolbar, false);
        setupToolbarBack(this.toolbar);
        this.titleEditText = (InlineImageEditText) findViewById(R.id.channel_add_post_title);
        MaxLengthTextWatcher.attach(this.titleEditText, 100);
        this.titleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                AddChannelPostActivity.this.hideEmoticonPicker();
                return false;
            }
        });
        this.messageEditText = (InlineImageEditText) findViewById(R.id.channel_add_post_message);
        MaxLengthTextWatcher.attach(this.messageEditText, 400);
        this.messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is recomputed from the whole text on each change; typing "hi" enables
                // the button (if no load is running) and shows a count of 2 through
                // channel_post_count.
                AddChannelPostActivity.this.hasText = !StringUtils.isEmpty(AddChannelPostActivity.this.messageEditText.getText().toString());
                AddChannelPostActivity.this.toolbar.setPositiveButtonEnabled(AddChannelPostActivity.this.hasText && !AddChannelPostActivity.this.loadingImage);
                int length = AddChannelPostActivity.this.messageEditText.getText().toString().length();
                if (length >= 0) {
                    AddChannelPostActivity.this.messageCountView.setText(String.format(AddChannelPostActivity.this.getResources().getString(R.string.channel_post_count), new Object[]{Integer.valueOf(length)}));
                }
            }
        });
        // The focus listener is attached after this request, so this initial focus does not run
        // it.
        this.messageEditText.requestFocus();
        this.messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AddChannelPostActivity.this.messageCountView.setVisibility(View.VISIBLE);
                } else {
                    AddChannelPostActivity.this.messageCountView.setVisibility(View.GONE);
                }
            }
        });
        this.messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                AddChannelPostActivity.this.hideEmoticonPicker();
                return false;
            }
        });
        // The text watcher and focus listener above dereference this view. They fire only on later
        // input, so it must be looked up before onCreate returns.
        this.messageCountView = (TextView) findViewById(R.id.channel_post_message_count);
        this.messageCountView.setText(String.format(getResources().getString(R.string.channel_post_count), new Object[]{Integer.valueOf(0)}));
        this.addPictureButton = (ImageButton) findViewById(R.id.channel_post_add_picture);
        this.addPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(AddChannelPostActivity.this, SetChannelAvatarActivity.class);
                // Passes the current path so the picker can start from it. A result code of 10
                // with an "imageUrl" extra comes back to onActivityResult.
                intent.putExtra("imageUrl", AddChannelPostActivity.this.imagePath);
                AddChannelPostActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.addEmoticonButton = (ImageButton) findViewById(R.id.channel_post_add_emoticon);
        this.addEmoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // One button toggles the picker; its icon switches between the emoticon and
                // keyboard drawables to show which one a tap brings up.
                if (!AddChannelPostActivity.this.emoticonPickerOpen) {
                    AddChannelPostActivity.this.showEmoticonPicker();
                } else {
                    AddChannelPostActivity.this.hideEmoticonPicker();
                }
            }
        });
        this.emoticonPicker = (EmoticonPicker) findViewById(R.id.add_post_emoticon_picker);
        this.emoticonPicker.setVisibility(View.GONE);
        // Selections come back through onEmoticonSelected on this activity.
        this.emoticonPicker.setEmoticonPickerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the picker at once, without the delayed keyboard display that hideEmoticonPicker
        // schedules.
        if (this.emoticonPickerOpen) {
            this.emoticonPickerOpen = false;
            this.addEmoticonButton.setBackgroundResource(R.drawable.selector_channel_post_addemoticon);
            this.emoticonPicker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only result code 10 from the picker counts. The checksum is cleared first so the new
        // image's checksum is recorded, and a null "imageUrl" leaves the current picture in place.
        if (requestCode == 1 && resultCode == 10) {
            this.imageMd5 = null;
            String path = result.getStringExtra("imageUrl");
            if (path != null) {
                loadImage(path);
            }
        }
        // A crop result reloads the cropped file, while imageMd5 keeps its value from the earlier
        // pick.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            loadImage(result.getExtras().getString("path"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mChannelImagePath", this.imagePath);
        outState.putString("mChannelImageMd5", this.imageMd5);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.imagePath = savedInstanceState.getString("mChannelImagePath");
        this.imageMd5 = savedInstanceState.getString("mChannelImageMd5");
        // The checksum is restored before the reload, so onPostExecute keeps it instead of taking
        // the task's checksum.
        if (!StringUtils.isEmpty(this.imagePath)) {
            loadImage(this.imagePath);
        }
    }

    /**
     * Starts a ScaledImageTask for path and puts the screen into its loading state. The task's
     * onPostExecute later shows the image or reports failure and clears loadingImage.
     */
    private void loadImage(String path) {
        ScaledImageTask scaledImageTask = new ScaledImageTask(this, this.channelImageView, path) {
            @Override
            protected final void onPostExecute(DrawableHolder result) {
                AddChannelPostActivity.this.imageProgressBar.setVisibility(View.GONE);
                // A null resultPath is reported as an unsupported file, and the post returns to
                // the no-image state.
                if (this.resultPath != null) {
                    AddChannelPostActivity.this.cropButton.setVisibility(View.VISIBLE);
                    AddChannelPostActivity.this.cancelImageButton.setVisibility(View.VISIBLE);
                    AddChannelPostActivity.this.addPictureButton.setBackgroundResource(R.drawable.selector_channel_post_addpicture);
                    AddChannelPostActivity.this.addPictureButton.setEnabled(false);
                    AddChannelPostActivity.this.channelImageView.setVisibility(View.VISIBLE);
                    // Remembers whether this image may be cropped; the crop button's click handler
                    // shows can_not_crop instead of cropping while this is true.
                    AddChannelPostActivity.this.cannotCrop = this.scaled;
                    AddChannelPostActivity.this.imagePath = this.resultPath;
                    // Only the first successful load after a clear fills the checksum. A pick
                    // followed by a crop therefore posts the pick's checksum with the cropped
                    // path.
                    if (AddChannelPostActivity.this.imageMd5 == null) {
                        AddChannelPostActivity.this.imageMd5 = this.checksum;
                    }
                } else {
                    UiUtils.showToastWithDuration(AddChannelPostActivity.this, AddChannelPostActivity.this.getResources().getString(R.string.avatar_file_not_support), Toast.LENGTH_SHORT);
                    // Failure restores the add-picture button and the no-image state, the same
                    // fields the cancel button clears.
                    AddChannelPostActivity.this.addPictureButton.setEnabled(true);
                    AddChannelPostActivity.this.imagePath = null;
                    AddChannelPostActivity.this.imageMd5 = null;
                }
                // The message field gets focus again and the keyboard follows 200 ms later, after
                // the image views have settled.
                AddChannelPostActivity.this.messageEditText.requestFocus();
                AddChannelPostActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        UiUtils.showSoftKeyboard(AddChannelPostActivity.this);
                    }
                }, 200);
                super.onPostExecute(result);
                // The flag is cleared before the button state is recomputed. If the message
                // already has text, hasText && !loadingImage is true and the button turns on.
                AddChannelPostActivity.this.loadingImage = false;
                AddChannelPostActivity.this.toolbar.setPositiveButtonEnabled(AddChannelPostActivity.this.hasText && !AddChannelPostActivity.this.loadingImage);
            }
        };
        scaledImageTask.execute(new Void[0]);
        // These run right after the task is started. They hide any previous image and its buttons
        // and disable posting until onPostExecute.
        this.channelImageView.setBackgroundDrawable(null);
        this.imageProgressBar.setVisibility(View.VISIBLE);
        this.channelImageView.setVisibility(View.GONE);
        this.cropButton.setVisibility(View.GONE);
        this.cancelImageButton.setVisibility(View.GONE);
        this.toolbar.setPositiveButtonEnabled(false);
        this.loadingImage = true;
    }

    // Closes the emoticon picker and brings the keyboard back shortly after.
    private void hideEmoticonPicker() {
        // The flag and icon change immediately. The picker is hidden and the keyboard shown 100 ms
        // later, so a fast re-toggle reads the new flag.
        this.emoticonPickerOpen = false;
        this.addEmoticonButton.setBackgroundResource(R.drawable.selector_channel_post_addemoticon);
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AddChannelPostActivity.this.emoticonPicker.setVisibility(View.GONE);
                UiUtils.showSoftKeyboard(AddChannelPostActivity.this);
            }
        }, 100);
    }

    // Hides the keyboard and shows the emoticon picker in its place once the keyboard is gone.
    private void showEmoticonPicker() {
        // The keyboard is hidden now and again inside the runnable 200 ms later, just before the
        // picker becomes visible, so both are never shown together.
        UiUtils.hideSoftKeyboard(this);
        this.emoticonPickerOpen = true;
        this.addEmoticonButton.setBackgroundResource(R.drawable.add_post_keyboard);
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                UiUtils.hideSoftKeyboard(AddChannelPostActivity.this);
                AddChannelPostActivity.this.emoticonPicker.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public final void onEmoticonSelected(String emoticon) {
        // The emoticon goes into whichever of the two fields has focus; if focus is elsewhere or
        // absent, it is dropped.
        View view = getCurrentFocus();
        if (view instanceof EditText) {
            if (view == this.messageEditText) {
                EmoticonPicker.insertEmoticon(this.messageEditText, emoticon);
            } else if (view == this.titleEditText) {
                EmoticonPicker.insertEmoticon(this.titleEditText, emoticon);
            }
        }
    }
}
