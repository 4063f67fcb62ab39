/*
 * Renders a chat message that shares a channel post. createView wraps the channel post layout in a
 * bubble frame and looks up the body, image, title, post text and channel name views. bind fills
 * those views from the message and from the rich content found by the message's text context id.
 * recycle clears the views so the item can be reused. createView must run before bind or recycle,
 * because both use the views it sets. The tap listener reads the post JSON, channel URI, post id
 * and message id that bind stores.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.async.ObservableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item view for a message with, at a minimum, some text and a channel post:
 * <p>
 * This view is setup with the following layout:
 * <pre>
 *  {@code
 *              _______________________
 *             |    W         W        |
 *             |    ===================|
 *             |    |                 ||
 *             |    |                 ||
 *             |    |                 ||
 *             |    ===================|
 *             |    |That is a        ||
 * message_body|    |give-a-away shirt||
 *             |    |===================|
 *             |    |                 ||
 *             |    |     image       ||
 *             |    |                 ||
 *             |    |===================|
 *             |    ||     title       |
 *             |    ||     content     |
 *             |    ||     (Official)  |
 *             |    ===================|
 *             |   7:30 PM             |
 *             |_______________________|
 *
 * }
 * </pre>
 */
public final class ChannelPostBubble implements ItemBinder, BubbleViews {
    private final Context context;

    /**
     * Set in createView and used by every later call. It frames the content and receives each
     * bound message.
     */
    private ChatBubbleHolder bubbleWrapper;

    /**
     * Fixed at construction. Only createView reads it, to choose which bubble holder to build.
     */
    private final boolean isOutgoing;

    private LinkifyTextView messageBody;
    private View rootView;

    private ObservingImageView postImage;

    private TextView postTitle;
    private LinkifyTextView postBody;
    private TextView channelName;

    /**
     * Image picked from the post's image list in the last bind, or null when the post had no
     * images. recycle cancels its load only when it is non-null.
     */
    private PostImage imageGallery;

    /**
     * Shared post JSON from the last bind whose content status was YES. bind resets it to null on
     * entry, so the tap listener can tell whether a post is bound.
     */
    JSONObject post;

    /**
     * Read from the post during bind and passed to ChannelUtil.openChannelPost when the bubble is
     * tapped.
     */
    String channelUri;
    String postId;
    String messageId;

    public ChannelPostBubble(final Context context, final boolean isOutgoing) {
        this.context = context;
        this.isOutgoing = isOutgoing;
    }

    /**
     * Fills the views from the message and, once its rich content has status YES, from the shared
     * channel post JSON. For any other status the post is cleared, so a tap is ignored, and the
     * other post fields and post views are left as they were.
     */
    @Override
    public void bind(final Object decoratedMessageObject, final int position) throws ObservableException {
        DecoratedMessage decoratedMessage = (DecoratedMessage) decoratedMessageObject;
        final Message msg = decoratedMessage.message;
        // A failed recall styles the body with the recall text. It also skips the shared-text
        // branch below, so that styled text is not overwritten.
        boolean textMessageFailed = msg.recallStatus == Message.RecallStatus.Failed;

        if (textMessageFailed) {
            MessageViewHelper.setMessageTextStyle(msg, messageBody, decoratedMessage.colors, decoratedMessage.scaleFactor.get());
        } else {
            MessageViewHelper.setTextSizeScaled(messageBody, decoratedMessage.scaleFactor.get());
        }

        bubbleWrapper.bindMessage(decoratedMessage);

        // Reset before the content lookup. A later status other than YES then leaves no image for
        // recycle to cancel and no post for a tap.
        imageGallery = null;
        post = null;

        RichContent richContent = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
        ChatBubbleStyleProvider.BubbleStyle colors = decoratedMessage.colors;
        Resources resources = context.getResources();
        // Colours are applied on every bind, whatever the status, from the resource ids held in
        // the message's bubble style.
        channelName.setTextColor(resources.getColor(colors.highlightColor));
        postTitle.setTextColor(resources.getColor(colors.textColor));
        postBody.setTextColor(resources.getColor(colors.textColor));

        if (richContent.status == TriState.YES) {
            post = richContent.sharedChannelPost;
            channelUri = post.optString("channelUri");
            postId = post.optString("postId");
            if (!textMessageFailed) {
                // set message body
                if (post.has("sharedText")) {
                    String body = post.optString("sharedText");
                    // An empty sharedText falls back to the default placeholder string, just as a
                    // missing key does.
                    if (!TextUtils.isEmpty(body)) {
                        messageBody.setText(body);
                    } else {
                        showSharedTextPlaceholder();
                    }
                } else {
                    showSharedTextPlaceholder();
                }
            }

            // get the rest of the channel post info
            String channelDisplayName = post.optString("channelDisplayName");
            // optJSONArray gives null for a missing or non-array value. The list then stays empty
            // and the image view is hidden.
            JSONArray inlineImages = post.optJSONArray("postImages");
            ArrayList<JSONObject> postImages = new ArrayList<>();
            if (inlineImages != null) {
                for (int i = 0; i < inlineImages.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, so the list
                    // handed to pickImage can hold nulls.
                    postImages.add(inlineImages.optJSONObject(i));
                }
            }
            String postContent = post.optString("postContent");
            String postTitleString = post.optString("postTitle");
            boolean channelBadge = post.optBoolean("channelBadge", false);
            // This is the text context id, not the message's own id. It goes to the image load and
            // to openChannelPost.
            messageId = msg.textMessageContextId;

            if (postImages.size() > 0) {
                imageGallery = PostImageSelector.pickImage(postImages, channelUri, postId);
                postImage.setLimitedLengthAnimation(false);
                postImage.setVisibility(View.VISIBLE);
                int scaledWidth = imageGallery.width;
                int scaledHeight = imageGallery.height;
                int maxWidthHeight = ImageUtil.getMaxImageDimension(context);

                // Only the height is capped, and the width is scaled in proportion. For example,
                // an 800x2000 image with a max of 1000 gives a width of ceil(1000.0 / 2000 * 800)
                // = 400 and a height of 1000. A wide, short image keeps its own size.
                if (scaledHeight > maxWidthHeight) {
                    scaledWidth = (int) Math.ceil((double) maxWidthHeight / imageGallery.height * imageGallery.width);
                    scaledHeight = maxWidthHeight;
                }

                imageGallery.loadImage(postImage, null, scaledWidth, scaledHeight, messageId);
            } else {
                postImage.setVisibility(View.GONE);
            }

            // The SPANNABLE buffer type stores the text as a Spannable, so spans can be added to
            // it after it is set.
            postBody.setText(postContent, TextView.BufferType.SPANNABLE);
            // A title that is blank (empty or only whitespace) hides the title view, though its
            // text is still set.
            postTitle.setVisibility(StringUtils.isBlank(postTitleString) ? View.GONE : View.VISIBLE);
            postTitle.setText(postTitleString, TextView.BufferType.SPANNABLE);

            // set channel display name
            channelName.setText(channelDisplayName, TextView.BufferType.SPANNABLE);
            // The badge width is set to the target size, and its height is scaled by the same
            // ratio. For example, a 48x36 drawable with a target of 24 gets ratio 0.5 and bounds
            // of 24x18. setCompoundDrawables draws using these bounds, so they must be set first.
            if (channelBadge) {
                Drawable verifiedDrawable = context.getResources().getDrawable(R.drawable.ic_official);
                int targetSize = context.getResources().getDimensionPixelSize(R.dimen.post_item_title_text_height);
                float aspectRatio = (float) targetSize / verifiedDrawable.getIntrinsicWidth();
                verifiedDrawable.setBounds(0, 0, targetSize, (int) (aspectRatio * verifiedDrawable.getIntrinsicHeight()));
                channelName.setCompoundDrawables(null, null, verifiedDrawable, null);
            } else {
                // Cleared so that a reused view does not keep the badge from an earlier post.
                channelName.setCompoundDrawables(null, null, null, null);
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

        // The content layout is inflated into the bubble, and every child view below is looked up
        // inside it.
        rootView = bubbleWrapper.inflateContent(inflater, R.layout.chat_bubble_channel_post, true);
        messageBody = (LinkifyTextView) rootView.findViewById(R.id.message_body);
        messageBody.setPenetrateContextMenuTouchEvent(true);
        bubbleWrapper.styleText(messageBody);
        bubbleWrapper.setFullWidth();

        postImage = (ObservingImageView) rootView.findViewById(R.id.channel_post_image);
        postTitle = (TextView) rootView.findViewById(R.id.channel_post_title);
        postBody = (LinkifyTextView) rootView.findViewById(R.id.channel_post_body);
        channelName = (TextView) rootView.findViewById(R.id.channel_post_channel_name);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap opens the post only when channels are allowed and a post has been bound.
                // Unless the last bind had YES content, post is null and the tap is ignored.
                if (Alaskaki.getDataModel().isChannelAllowed()
                        && post != null) {
                    ChannelUtil.openChannelPost(
                            context,
                            postId,
                            channelUri,
                            false,
                            true,
                            messageId,
                            post.toString());
                }
            }
        });

        // A long press opens the context menu of the hosting activity, so the context must be an
        // Activity. Returning true consumes the press, so no click follows it.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                boolean result;
                if (v == null) {
                    result = false;
                } else {
                    ((Activity) context).openContextMenu(v);
                    result = true;
                }
                return result;
            }
        });

        // Returns the holder's outer frame. getViews instead returns only the inner content view.
        return bubbleWrapper.getRootView();
    }

    private void showSharedTextPlaceholder() {
        messageBody.setText(R.string.shared_channel_post_default_text);
    }

    @Override
    public List<View> getViews() {
        // Only the content view is listed, not the bubble frame that createView returned.
        return Collections.singletonList(rootView);
    }

    @Override
    public void recycle() {
        // Cancelling the image load keeps a late result from landing in a reused view. The post,
        // channelUri, postId and messageId fields are not cleared here; bind resets post on its
        // next call.
        bubbleWrapper.clear();

        messageBody.setText(null);
        if (imageGallery != null) {
            imageGallery.cancelLoad();
            imageGallery = null;
        }
        postImage.clear();
        postTitle.setText(null);
        postBody.setText(null);
        channelName.setText(null);
    }
}
