/*
 * Shows one piece of ephemeral content full screen and steers that single viewer through intents.
 * The content is either an image loaded from a file path or a text message drawn as an incoming
 * chat bubble. Callers open it with startImage or startText, push countdown values with updateTime
 * and close it with stop. All four send intents flagged clear-top and single-top, so a viewer
 * already on top gets the later ones through onNewIntent. The static active flag gates stop and
 * updateTime, while the static image cache and currentImageId outlive any one instance until
 * clear() resets them.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.TextBubbleHolder;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.util.HashMap;

public class EphemeralViewActivity extends Activity {
    /**
     * Decoded images keyed by image id. Because the map is static, an entry filled by one viewer
     * lets a later one show the same image without reading its file again. Entries leave only
     * through removeCachedImage or clear.
     */
    static HashMap<String, Drawable> imageCache = new HashMap<>();
    /**
     * Set as soon as a start is requested, before the activity exists, and cleared when a stop
     * intent arrives or the viewer is finished. While it is false, stop() and updateTime() send
     * nothing.
     */
    static boolean active = false;
    /**
     * Id of the content last shown by onCreate; clear() sets it to an empty string rather than
     * null.
     */
    private static String currentImageId;
    private ImageView imageView;
    private TextBubbleHolder messageView;
    private ProgressBar countdownProgress;

    public static String getCurrentImageId() {
        return currentImageId;
    }

    /**
     * Sends the file path, suggested file name and image id; because no text extra is set,
     * onCreate takes the image branch.
     */
    public static void startImage(Context context, PictureTransfer pictureTransfer, EphemeralMetaData metaData) {
        Intent intent = new Intent(context, EphemeralViewActivity.class);
        // With clear-top and single-top together, a viewer already at the top receives this intent
        // in onNewIntent instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EphemeralImageActivity.extra.suggested.filename", pictureTransfer.suggestedFilename);
        intent.putExtra("EphemeralImageActivity.extra.image.path", pictureTransfer.path);
        intent.putExtra("EphemeralImageActivity.extra.image.id", metaData.imageId);
        context.startActivity(intent);
        active = true;
    }

    /**
     * Flattens the message into its text, sender URI, priority name and current scale factor. A
     * non-empty text extra is what makes onCreate build the text layout instead of the image one.
     */
    public static void startText(Context context, DecoratedMessage decoratedMessage, EphemeralMetaData metaData) {
        Intent intent = new Intent(context, EphemeralViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EphemeralImageActivity.extra.Text.String", decoratedMessage.message.message);
        intent.putExtra("EphemeralImageActivity.extra.scale_factor", decoratedMessage.scaleFactor.get());
        intent.putExtra("EphemeralImageActivity.extra.Sender.uri", decoratedMessage.message.senderUri);
        intent.putExtra("EphemeralImageActivity.extra.image.id", metaData.imageId);
        intent.putExtra("EphemeralImageActivity.extra.Priority", decoratedMessage.message.priority.toString());
        context.startActivity(intent);
        active = true;
    }

    public static void stop(Context context) {
        if (active) {
            Intent intent = new Intent(context, EphemeralViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EphemeralImageActivity.extra.stop", true);
            context.startActivity(intent);
        }
    }

    /**
     * time is the remaining time and imageViewTime the total. onNewIntent uses them as the
     * progress bar's value and maximum, and ignores both unless imageViewTime is above zero.
     */
    public static void updateTime(Context context, int time, int imageViewTime) {
        if (active) {
            Intent intent = new Intent(context, EphemeralViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EphemeralImageActivity.extra.view.time", imageViewTime);
            intent.putExtra("EphemeralImageActivity.extra.remaining.time", time);
            context.startActivity(intent);
        }
    }

    public static void clear() {
        currentImageId = "";
        imageCache.clear();
    }

    public static void removeCachedImage(String imageId) {
        if (imageCache.get(imageId) != null) {
            imageCache.remove(imageId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since a window feature must be asked
        // for before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the ephemeral content out of screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        String text = getIntent().getStringExtra("EphemeralImageActivity.extra.Text.String");
        final String imageId = getIntent().getStringExtra("EphemeralImageActivity.extra.image.id");
        String priority = getIntent().getStringExtra("EphemeralImageActivity.extra.Priority");
        currentImageId = imageId;

        // Empty or missing text means image mode; only a non-empty text extra selects the text
        // branch, whatever else the intent carries.
        if (TextUtils.isEmpty(text)) {

            setContentView(R.layout.activity_ephemeral_image);
            imageView = (ImageView) findViewById(R.id.image_view);
            String suggestedFileName = getIntent().getStringExtra("EphemeralImageActivity.extra.suggested.filename");
            String imagePath = getIntent().getStringExtra("EphemeralImageActivity.extra.image.path");

            InlineImageTextView filenameView = (InlineImageTextView) findViewById(R.id.ephemeral_caption_field);
            if (!TextUtils.isEmpty(suggestedFileName)) {
                filenameView.setVisibility(View.VISIBLE);
                filenameView.setText(suggestedFileName);
                // In image mode the content is marked viewed here only when a file name is
                // present. Otherwise it happens in the Glide callbacks below, which run only when
                // the image is not already cached.
                Alaskaki.getDataModel().markEphemeralViewed(imageId);
            } else {
                filenameView.setVisibility(View.GONE);
            }
            // A cached drawable is reused as is. Otherwise the file is loaded only if the view is
            // still usable and a path was given; failing both, the image view stays empty.
            if (imageCache.get(imageId) != null) {
                imageView.setImageDrawable(imageCache.get(imageId));
            } else if (!ImageUtil.isViewDestroyed(imageView) && imagePath != null) {
                // Cancels any earlier request bound to this view so its result cannot land on it
                // later.
                Glide.clear(imageView);
                Glide.with(this).load(new File(imagePath))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideDrawableImageViewTarget(imageView) {
                            @Override
                            protected final void setResource(GlideDrawable drawable) {
                                super.setResource(drawable);
                                // Caches under the id captured when the request was made, so a
                                // later viewer for the same id skips loading.
                                imageCache.put(imageId, drawable);
                                Alaskaki.getDataModel().markEphemeralViewed(imageId);
                            }

                            @Override
                            public final void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                Alaskaki.getDataModel().markEphemeralViewed(imageId);
                            }
                        });
            }
        } else {
            setContentView(R.layout.activity_ephemeral_text);

            float scale_factor = getIntent().getFloatExtra("EphemeralImageActivity.extra.scale_factor", 1.0f);
            String senderUri = getIntent().getStringExtra("EphemeralImageActivity.extra.Sender.uri");
            messageView = new TextBubbleHolder(this, true);
            LinearLayout messageRoot = (LinearLayout) findViewById(R.id.ephemeral_text_field);
            messageRoot.addView(messageView.createView(getLayoutInflater(), messageRoot));

            Message message = new Message();
            message.message = text;
            message.senderUri = senderUri;
            message.priority = Message.Priority.fromString(priority);
            ObservableValue<Float> scaleFactor = new ObservableValue<>(scale_factor);
            // Rebuilds a DecoratedMessage just for display, styled as an incoming bubble and
            // carrying the sender's scale factor wrapped in a fresh observable.
            DecoratedMessage decoratedMessage = new DecoratedMessage(message, false, false, false, false,
                    ChatBubbleStyleProvider.BubbleStyle.INCOMING, scaleFactor, false);

            messageView.bind(decoratedMessage, 0);
            final View header = findViewById(R.id.message_header);
            if (header != null) {
                // INVISIBLE rather than GONE hides the header but keeps the space it takes in the
                // layout.
                header.setVisibility(View.INVISIBLE);
            }
            Alaskaki.getDataModel().markEphemeralViewed(imageId);
        }
        countdownProgress = (ProgressBar) findViewById(R.id.countdown_progress);

        // Lock the screen to its current orientation
        android.view.Display display = ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Traced mapping: landscape at ROTATION_90 gives LANDSCAPE, and any other landscape
        // rotation, such as ROTATION_270, gives REVERSE_LANDSCAPE. Portrait at ROTATION_0 gives
        // PORTRAIT, and otherwise, such as ROTATION_180, REVERSE_PORTRAIT. Turning the device
        // afterwards does not rotate the content.
        int rotation = display.getRotation();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            if (rotation == Surface.ROTATION_0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A stop intent clears active and finishes. It carries no time extras, so the countdown
        // step below leaves the bar alone.
        if (intent.getBooleanExtra("EphemeralImageActivity.extra.stop", false)) {
            active = false;
            finish();
        }
        // -1 marks a missing extra. Example: viewTime 10 and time 4 leave the bar at 4 out of 10.
        int viewTime = intent.getIntExtra("EphemeralImageActivity.extra.view.time", -1);
        int time = intent.getIntExtra("EphemeralImageActivity.extra.remaining.time", -1);
        if (viewTime > 0) {
            countdownProgress.setProgress(time);
            countdownProgress.setMax(viewTime);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a real finish clears active. A destroy for recreation leaves it set, so stop and
        // updateTime still send their intents.
        if (isFinishing()) {
            active = false;
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView = null;
        }
        if (messageView != null) {
            messageView.recycle();
            messageView = null;
        }
        super.onDestroy();
    }
}
