/*
 * Renders a message whose rich content carries a channel image. bind reads a preview URL and a
 * full-resolution URL from the image JSON. It then loads the preview through the shared
 * ImageWorker, or shows a generic picture icon when no preview URL is available. A tap opens the
 * message status and, given a full-resolution URL and a live activity, starts the photo gallery
 * with that URL. recycle cancels the load and clears the message and both URLs; createView must
 * run first.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.ChannelPostPhotoGalleryActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;
import com.norvanor.async.ObservableException;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public final class ChannelPostImageBubble implements ItemBinder, BubbleViews {

    private final Context context;

    private ChatBubbleHolder bubbleWrapper;

    private final boolean isOutgoing;
    /**
     * Supplied by the caller. bind loads previews through it, and recycle cancels its pending work
     * on the picture view.
     */
    private final ImageWorker imageLoader;

    private ObservingImageView pictureImage;
    private View rootView;
    /**
     * The last bound message, read by the tap listener to open its status. recycle sets it to
     * null.
     */
    private Message message;
    private String fullResUrl;
    private String previewUrl;

    public ChannelPostImageBubble(final Context context, final boolean isOutgoing, final ImageWorker imageLoader) {
        this.context = context;
        this.isOutgoing = isOutgoing;
        this.imageLoader = imageLoader;
    }

    @Override
    public void bind(final Object decoratedMessageObject, final int position) throws ObservableException {
        DecoratedMessage decoratedMessage = (DecoratedMessage) decoratedMessageObject;
        message = decoratedMessage.message;
        // A message whose sharing state is MAYBE is skipped entirely. The bubble keeps whatever a
        // previous bind or recycle left in it.
        if (message.sharing == TriState.MAYBE) {
            return;
        }
        bubbleWrapper.bindMessage(decoratedMessage);

        RichContent richContent = Alaskaki.getDataModel().getTextMessageContext(message.textMessageContextId);
        // With no image JSON, neither the URLs nor the picture are touched.
        if (richContent.image != null) {
            fullResUrl = null;
            previewUrl = null;
            try {
                // Without "fullResUrl", the full-resolution URL stays null. Without
                // "previewUrl", the full-resolution URL is also used as the preview.
                if (richContent.image.has("fullResUrl")) {
                    fullResUrl = richContent.image.getString("fullResUrl");
                }
                if (richContent.image.has("previewUrl")) {
                    previewUrl = richContent.image.getString("previewUrl");
                } else {
                    previewUrl = fullResUrl;
                }
            } catch (JSONException e) {
                Logger.error(e, "cannot get the channel service image path");
            }

            // A null or empty preview URL shows the generic picture icon instead of starting a
            // load.
            if (TextUtils.isEmpty(previewUrl)) {
                pictureImage.setImageDrawable(Alaskaki.getInstance().getResources().getDrawable(R.drawable.filetype_pic));
            }
            else {
                imageLoader.loadImageNoPlaceholder(previewUrl, pictureImage);
            }
        }

    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup parent) {
        if (isOutgoing) {
            bubbleWrapper = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            bubbleWrapper = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }

        rootView = bubbleWrapper.inflateContent(inflater, R.layout.chat_bubble_channel_service_picture);
        pictureImage = (ObservingImageView) rootView.findViewById(R.id.message_chat_service_picture);

        pictureImage.setCleanupOnDetachedFromWindow(false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.debug("on Clicked", ChannelPostImageBubble.class);
                // The status call runs on every tap, before the checks below, even when no gallery
                // opens.
                Passphrases.openMessageStatus(context, message.getId());

                // The gallery opens only when there is a non-empty full-resolution URL and a
                // context whose activity is not finishing.
                if (context == null
                        || TextUtils.isEmpty(fullResUrl)
                        || ((context instanceof Activity) &&  ((Activity) context).isFinishing())
                        || TextUtils.isEmpty(fullResUrl)) {
                    return;
                }

                final Intent intent = new Intent(context, ChannelPostPhotoGalleryActivity.class);
                intent.putExtra("imageUri", fullResUrl);
                context.startActivity(intent);
            }
        };
        rootView.setOnClickListener(onClickListener);

        // The long-press handler casts the context to Activity, so it is attached only when that
        // cast holds.
        if (context instanceof Activity) {
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    boolean result;
                    if (view == null) {
                        result = false;
                    } else {
                        ((Activity) context).openContextMenu(view);
                        result = true;
                    }
                    return result;
                }
            };
            rootView.setOnLongClickListener(onLongClickListener);
        }

        return bubbleWrapper.getRootView();
    }

    @Override
    public List<View> getViews() {
        return Collections.singletonList(rootView);
    }

    @Override
    public void recycle() {
        bubbleWrapper.clear();
        // Pending work is cancelled before the view is cleared, so a late load cannot refill the
        // reused view.
        ImageWorker.cancelWork(pictureImage);
        pictureImage.clear();
        message = null;
        previewUrl = null;
        fullResUrl = null;
    }

}
