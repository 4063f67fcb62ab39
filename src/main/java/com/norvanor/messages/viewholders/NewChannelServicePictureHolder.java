/*
 * Shows a channel-service picture message as an image sized to its file, with a gallery at full
 * resolution on tap. bindContent skips messages whose sharing is MAYBE. For the rest it reads the
 * image JSON into fullResUrl and previewUrl, loads the preview, and falls back to a square
 * placeholder when the preview is empty or cannot be turned into a file path. The two URLs stay
 * set from bind until recycle and are what onImageClicked uses. The message body is hidden for
 * this type.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BbmChannelPictureView;
import com.norvanor.ui.activities.ChannelPostPhotoGalleryActivity;
import com.norvanor.ui.messages.ChannelPostImageBubble;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class NewChannelServicePictureHolder extends MessageViewHolder {
    private BbmChannelPictureView pictureView;
    private String previewUrl;
    private Message message;
    private final ImageWorker imageLoader;
    private String fullResUrl;
    private BbmdsModel dataManager;

    public NewChannelServicePictureHolder(Activity context, BbmdsModel dataManager, ImageWorker imageLoader, boolean outgoing) {
        super(context, outgoing);
        this.imageLoader = imageLoader;
        this.dataManager = dataManager;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(bubble.container);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        pictureView = new BbmChannelPictureView(getActivity());
        ButterKnife.bind(this, pictureView);
        // Detach cleanup is turned off; recycle clears the image explicitly.
        pictureView.getImageView().setCleanupOnDetachedFromWindow(false);
        return pictureView;
    }

    @Override
    public final void bindContent(DecoratedMessage message) throws ObservableException {
        this.message = message.message;
        // A MAYBE message changes nothing beyond the stored message, so the view keeps what it
        // showed before.
        if (this.message.sharing == TriState.MAYBE) {
            return;
        }
        RichContent richContent = dataManager.getTextMessageContext(
                this.message.textMessageContextId);
        // Content without an image object leaves the view and both URLs as they were.
        if (richContent.image != null) {
            try {
                // Without fullResUrl the full-resolution URL is null.
                fullResUrl = richContent.image.has("fullResUrl") ? richContent.image.getString("fullResUrl") : null;
                // Without previewUrl the full-resolution URL is shown as the preview; if both are
                // missing, previewUrl is null and the placeholder is shown.
                if (richContent.image.has("previewUrl")) {
                    previewUrl = richContent.image.getString("previewUrl");
                } else {
                    previewUrl = fullResUrl;
                }
            } catch (JSONException e) {
                // Parse errors are only logged, and the emptiness check below decides what is
                // shown.
                Logger.error(e, "cannot get the channel service image path");
            }
            if (TextUtils.isEmpty(previewUrl)) {
                showPlaceholder();
            } else {
                try {
                    // File(URI) needs an absolute file URI; a malformed string or another scheme
                    // throws before any load starts and ends in the placeholder.
                    File file = new File(new URI(previewUrl));
                    imageLoader.loadImageNoPlaceholder(previewUrl, pictureView.getImageView());
                    Point point = MessageViewHelper.getBubbleSizeForFile(getActivity(), file.getAbsolutePath());
                    // The image view is sized from the local file, using the same helper as other
                    // image bubbles.
                    setViewSize(pictureView.getImageView(), point);
                } catch (Exception e) {
                    Logger.error(e, "invalid picture path");
                    showPlaceholder();
                }
            }
        }
    }

    @Override
    public final boolean isMessageBodyHidden() {
        // The picture replaces the text body, so the bubble hides it.
        return true;
    }

    @OnLongClick(R.id.message_channel_picture)
    @SuppressWarnings("unused")
    boolean onImageLongClick() {
        // Opens the context menu for the whole picture view and consumes the long click.
        getActivity().openContextMenu(pictureView);
        return true;
    }

    @OnClick(R.id.message_channel_picture)
    @SuppressWarnings("unused")
    void onImageClicked(View view) {
        Logger.debug("on Clicked", ChannelPostImageBubble.class);
        Context context = view.getContext();
        // Runs on every tap, before the guards below.
        Passphrases.openMessageStatus(context, this.message.getId());
        // The gallery opens only with a context, a full-resolution URL and an activity that is not
        // finishing.
        if (context == null || TextUtils.isEmpty(fullResUrl) || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (!TextUtils.isEmpty(fullResUrl)) {
            Intent intent = new Intent(context, ChannelPostPhotoGalleryActivity.class);
            // The gallery receives the full-resolution URL under the key imageUri.
            intent.putExtra("imageUri", fullResUrl);
            context.startActivity(intent);
        }
    }

    @Override
    public final void recycle() {
        // Pending work for the image view is cancelled before the view is cleared.
        ImageWorker.cancelWork(pictureView.getImageView());
        pictureView.getImageView().clear();
        this.message = null;
        this.previewUrl = null;
        this.fullResUrl = null;
    }

    private void showPlaceholder() {
        pictureView.getImageView().setImageDrawable(ContextCompat.getDrawable(pictureView.getContext(),
                R.drawable.filetype_pic));
        // The placeholder is a square at the maximum bubble width; for example, a width of 240 px
        // gives 240x240.
        int width = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_max_width);
        Point point = new Point(width, width);
        setViewSize(pictureView.getImageView(), point);
    }
}
