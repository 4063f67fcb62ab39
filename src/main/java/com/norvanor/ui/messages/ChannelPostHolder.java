/*
 * Renders a chat bubble whose content is a shared-service post: an optional image, a title, a
 * description and an action button, all read from the JSON attached to the message's rich content.
 * createView must run before bind, because it builds the incoming or outgoing bubble and looks up
 * the child views that bind fills. bind clears those views and then shows or hides each part
 * depending on whether its JSON field is blank. recycle cancels any pending image load and clears
 * the views so the holder can serve another row. getImageWidth sizes the image slot from display
 * metrics and dimension resources.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class ChannelPostHolder implements ItemBinder, BubbleViews {
    /**
     * Created in createView and null until then, so bind and getViews depend on createView having
     * run first.
     */
    private ChatBubbleHolder bubble;
    final Context context;
    private ImageWorker imageLoader;
    private Button actionButton;
    private ObservingImageView contentImage;
    /**
     * URL from the previous bind. It lets bind keep the shown image and its size when the same URL
     * is bound again and an image is already held. It is overwritten even when the new URL is
     * blank.
     */
    private String lastImageUrl;
    private final boolean incoming;
    private View rootView;
    private TextView titleView;
    private TextView bodyView;

    @Override
    public final void bind(Object data, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) data;
        // Clearing first means that parts hidden further down carry no text or click handler from
        // a previously bound row.
        clearViews();

        Message msg = decorated.message;
        // Only messages whose sharing flag is YES are rendered. For any other value the method
        // logs and returns, which leaves the views cleared and the bubble unbound.
        if (msg.sharing != TriState.YES) {
            Logger.warn("%sShouldn't ever get here. Nonexistent messages have their own item type.",
                    new Object[]{"SharedServiceMessage: "});
            return;
        }
        bubble.bindMessage(decorated);
        // The rich content is looked up by the message's context id. If it is missing, the bubble
        // keeps its bound header and the content views stay cleared.
        RichContent context = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
        if (context == null) {
            Logger.warn("%sTextMessageContext cannot be empty.", new Object[]{"SharedServiceMessage: "});
            return;
        }
        BubbleStyle style = decorated.colors;
        Resources resources = this.context.getResources();
        JSONObject channelPost = context.sharedService;
        final String sharedServiceLink;
        // optString yields an empty string for an absent key, so trim is always safe and a missing
        // key is treated the same as a blank one.
        String imageUrl = channelPost.optString("imageUrl").trim();
        if (!imageUrl.isEmpty()) {
            // The slot is reset and resized only when the URL changed or no loaded image is held,
            // so rebinding the same post does not blank an image that is already shown.
            if (!(TextUtils.equals(lastImageUrl, imageUrl) && this.contentImage.getObservableImage() != null && this.contentImage.getObservableImage().get() != null)) {
                this.contentImage.setImageDrawable(null);
                ViewGroup.LayoutParams params = this.contentImage.getLayoutParams();
                if (params != null) {
                    // Worked example: a width of 756 px gives a height of 756 * 3 / 4 = 567 px, a
                    // 4:3 slot reserved before the image arrives.
                    params.width = getImageWidth(this.context.getResources());
                    params.height = (getImageWidth(this.context.getResources()) * 3) / 4;
                }
            }
            // imageLoader comes from the constructor and may be null. In that case the slot is
            // sized and shown, but nothing is loaded into it.
            if (this.imageLoader != null) {
                this.imageLoader.loadImage(imageUrl, this.contentImage);
            }
            this.contentImage.setVisibility(View.VISIBLE);
        } else {
            this.contentImage.setVisibility(View.GONE);
        }
        lastImageUrl = imageUrl;
        String title = channelPost.optString("title").trim();
        if (!title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextColor(resources.getColor(style.textColor));
        } else {
            titleView.setVisibility(View.GONE);
        }
        // scaleFactor.get can throw ObservableException, which bind passes on to its caller.
        float scale = decorated.scaleFactor.get().floatValue();
        // Only the description is scaled; the title keeps its layout size.
        MessageViewHelper.setTextSizeScaled(bodyView, scale);
        String body = channelPost.optString("description").trim();
        if (!body.isEmpty()) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(body);
            bodyView.setTextColor(resources.getColor(style.textColor));
        } else {
            bodyView.setVisibility(View.GONE);
        }
        String actionButtonText = channelPost.optString("buttonText").trim();
        // The button is shown only when both buttonText and androidInvokeUrl are non-empty. Only
        // the text is trimmed, not the link.
        if (actionButtonText.isEmpty()) {
            actionButton.setVisibility(View.GONE);
        } else {
            sharedServiceLink = channelPost.optString("androidInvokeUrl");
            if (sharedServiceLink.isEmpty()) {
                Logger.warn("%sMissing the invocationUrl,hide click button", new Object[]{"SharedServiceMessage: "});
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setText(actionButtonText);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The listener captures this bind's link, and each bind replaces it, so a
                        // recycled row never opens the link of an earlier post.
                        BrowserActivity.openLink(sharedServiceLink, ChannelPostHolder.this.context, "Chat Bubble Message with Context");
                    }
                });
            }
        }
        // The sender is looked up only to enrich the debug log line.
        UserProfile sender = Alaskaki.getDataModel().getUser(msg.senderUri);
        Logger.debug("SharedServiceMessage: setMessage: message: " + msg.message + " timestamp: " + msg.timestamp + " sender: " + ConversationText.rawName(sender));
    }

    public ChannelPostHolder(Context context, boolean incoming, ImageWorker imageLoader) {
        this.context = context;
        this.incoming = incoming;
        this.imageLoader = imageLoader;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        // The content layout is attached inside the bubble. rootView is this content, while
        // createView returns the bubble's own root.
        this.rootView = this.bubble.inflateContent(inflater, R.layout.chat_bubble_shared_service_content, true);
        this.bubble.setFullWidth();
        this.contentImage = (ObservingImageView) this.rootView.findViewById(R.id.shared_service_content_image);
        this.titleView = (TextView) this.rootView.findViewById(R.id.shared_service_content_title);
        this.bodyView = (TextView) this.rootView.findViewById(R.id.shared_service_content_body);
        this.actionButton = (Button) this.rootView.findViewById(R.id.shared_service_content_action_button);
        this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // The long press is consumed by opening the context menu of the hosting activity,
                // to which the holder's context is cast.
                if (v == null) {
                    return false;
                }
                ((Activity) ChannelPostHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    /**
     * Each view is null-checked, so bind and recycle can run even before createView has looked the
     * views up.
     */
    private void clearViews() {
        if (this.titleView != null) {
            this.titleView.setText(null);
        }
        if (this.bodyView != null) {
            this.bodyView.setText(null);
        }
        if (this.actionButton != null) {
            this.actionButton.setText(null);
            this.actionButton.setOnClickListener(null);
        }
        if (this.contentImage != null) {
            this.contentImage.setImageDrawable(null);
        }
        if (this.rootView != null) {
            this.rootView.setOnLongClickListener(null);
        }
    }

    @Override
    public final void recycle() {
        if (this.bubble != null) {
            this.bubble.clear();
        }
        if (this.contentImage != null) {
            // Cancelling the pending load stops a late result from landing in a view that has been
            // reused for another row.
            ImageWorker.cancelWork(this.contentImage);
        }
        clearViews();
    }

    @Override
    public final List<View> getViews() {
        // Only the content view is exposed, not the bubble around it.
        return Collections.singletonList(this.rootView);
    }

    /**
     * Width available for the shared service image: the screen width minus row padding and avatar,
     * capped at the bubble maximum, minus the bubble margin and padding.
     */
    public static int getImageWidth(Resources resources) {
        int width = 0;
        // With null resources the method logs and returns 0.
        if (resources == null) {
            Logger.warn("%sGet sharedService image available width. The resources should not be null);",
                    new Object[]{"SharedServiceMessage: "});
        } else {
            // Worked example: 1080 screen − 2×16 row padding − 120 avatar = 928, capped at an 800
            // maximum → 800, then − 20 margin − 2×12 padding = 756. The outer max keeps the result
            // at 0 or above when the margins exceed the space.
            width = Math.max(0,
                    Math.min(resources.getDisplayMetrics().widthPixels
                    - resources.getDimensionPixelSize(R.dimen.conversation_chat_row_padding_H) * 2
                    - resources.getDimensionPixelSize(R.dimen.conversation_chat_bubble_avatar_size),
                    resources.getDimensionPixelSize(R.dimen.conversation_chat_bubble_max_width))
                    - resources.getDimensionPixelSize(R.dimen.conversation_chat_bubble_margin_incoming)
                    - resources.getDimensionPixelSize(R.dimen.conversation_chat_bubble_padding) * 2);
        }
        return width;
    }
}
