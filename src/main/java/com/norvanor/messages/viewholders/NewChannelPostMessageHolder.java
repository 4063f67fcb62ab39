/*
 * Shows a shared channel post as a card inside a message bubble. The card holds the title, body,
 * channel name with an optional verified badge and one chosen image, and the bubble holds the
 * sharing text. bindContent reads the message's rich content and, only when its status is YES,
 * copies the post fields out of sharedChannelPost and fills the views. The stored postId,
 * channelUri, messageId and postJson are what onChannelPostClick uses to open the post. The bubble
 * uses a fixed width.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.messages.view.BBMChannelPostMessageView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewChannelPostMessageHolder extends MessageViewHolder {
    /**
     * Holds the message's textMessageContextId; it is passed both when opening the post and as the
     * image load argument.
     */
    private String messageId;
    /**
     * Null until a bind whose content has status YES, and reset to null at the start of every
     * bind.
     */
    private JSONObject postJson;
    private String channelUri;
    private String postId;
    /**
     * The image chosen from the post's images; null when the post has none.
     */
    private PostImage imageGrid;
    private BBMChannelPostMessageView channelPostView;
    private BbmdsModel dataManager;

    @Override
    public boolean usesFixedBubbleWidth() {
        return true;
    }

    @Override
    public List<View> getViews() {
        return Collections.singletonList(bubble.container);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        channelPostView = new BBMChannelPostMessageView(getActivity());
        // Attaches the click and long-click handlers on channel_post_container inside the created
        // view.
        ButterKnife.bind(this, channelPostView);
        return channelPostView;
    }

    public NewChannelPostMessageHolder(Activity context, BbmdsModel dataManager, boolean outgoing) {
        super(context, outgoing);
        this.dataManager = dataManager;
    }

    @OnClick(R.id.channel_post_container)
    public void onChannelPostClick() {
        // Before any YES load postJson is null, so a tap does nothing.
        if (Alaskaki.getDataModel().isChannelAllowed() && null != postJson) {
            // The post JSON is passed on as a serialized string together with its ids.
            ChannelUtil.openChannelPost(getActivity(), postId, channelUri, false, true, messageId, postJson.toString());
        }
    }

    @OnLongClick(R.id.channel_post_container)
    public boolean onChannelPostLongClick(View clickView) {
        // Returns true even without a context, so the long click is always consumed.
        if (clickView.getContext() != null) {
            getActivity().openContextMenu(clickView);
        }
        return true;
    }

    @Override
    public void bindContent(DecoratedMessage message) throws ObservableException {
        Message rawMessage = message.message;

        // Reset on each bind, so a post without images never keeps the previous post's image
        // choice, and a post not yet loaded is not opened as the previous one.
        imageGrid = null;
        postJson = null;

        RichContent richMessage = dataManager.getTextMessageContext(
                rawMessage.textMessageContextId);

        // Only content whose status is YES is shown. Otherwise the other fields and views keep
        // the values from the previous bind.
        if (richMessage.status == TriState.YES) {
            messageId = rawMessage.textMessageContextId;
            postJson = richMessage.sharedChannelPost;

            // optString returns an empty string for an absent key, so these fields are never null.
            channelUri = postJson.optString("channelUri");
            postId = postJson.optString("postId");

            String channelDisplayName = postJson.optString("channelDisplayName");

            List<JSONObject> postImagesList = new ArrayList<>();
            JSONArray postImages = postJson.optJSONArray("postImages");

            if (null != postImages) {
                // Copies every entry of the JSON array into a list for PostImageSelector.
                for (int i = 0; i < postImages.length(); i++) {
                    postImagesList.add(postImages.optJSONObject(i));
                }
            }

            String sharedText = postJson.optString("sharedText");
            String postText = postJson.optString("postContent");
            String postTitle = postJson.optString("postTitle");
            // Posts without channelBadge count as not certified.
            boolean certified = postJson.optBoolean("channelBadge", false);

            channelPostView.getChannelPostBody().setText(postText, TextView.BufferType.SPANNABLE);
            // The title row is hidden when the title is empty.
            channelPostView.getChannelPostTitle().setVisibility(StringUtils.isEmptyOrNull(postTitle) ? View.GONE : View.VISIBLE);
            channelPostView.getChannelPostTitle().setText(postTitle, TextView.BufferType.SPANNABLE);
            channelPostView.getChannelPostChannelName().setText(channelDisplayName, TextView.BufferType.SPANNABLE);

            if (postImagesList.size() > 0) {
                imageGrid = PostImageSelector.pickImage(postImagesList, channelUri, postId);
                channelPostView.getChannelPostImage().setLimitedLengthAnimation(false);
                channelPostView.getChannelPostImage().setVisibility(View.VISIBLE);

                // Only the height is capped; the width follows the aspect ratio. For example, a
                // 800x2000 image with a maximum of 1000 becomes height 1000 and width ceil(1000 /
                // 2000 * 800) = 400.
                int width = imageGrid.width;
                int height = imageGrid.height;
                int max = ImageUtil.getMaxImageDimension(getActivity());

                if (height > max) {
                    height = max;
                    width = (int) Math.ceil(((double) height / imageGrid.height) * imageGrid.width);
                }

                imageGrid.loadImage(channelPostView.getChannelPostImage(), null, width, height, messageId);
            } else {
                channelPostView.getChannelPostImage().setVisibility(View.GONE);
            }

            // Uses the default shared-post string when the post carries no sharing text.
            if (!TextUtils.isEmpty(sharedText)) {
                bubble.setText(sharedText);
            } else {
                bubble.setText(R.string.shared_channel_post_default_text);
            }

            if (certified) {
                Drawable badge = ContextCompat.getDrawable(getActivity(),
                        R.drawable.ic_verified_channel);
                int badgeWidth = getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.new_channel_name_text_size);
                // The badge is scaled to the text size and keeps its aspect ratio. For example, a
                // width of 40 with an intrinsic size of 20x24 gives a height of 48.
                int badgeHeight = (int) (((float) badgeWidth / badge.getIntrinsicWidth()) * badge.getIntrinsicHeight());
                badge.setBounds(0, 0, badgeWidth, badgeHeight);

                // The badge sits before the name: on the left in right-to-left layouts, on the
                // right otherwise.
                boolean isRtl = getActivity().getResources().getBoolean(R.bool.is_right_to_left);
                if (isRtl) {
                    channelPostView.getChannelPostChannelName()
                            .setCompoundDrawables(badge, null, null, null);
                } else {
                    channelPostView.getChannelPostChannelName()
                            .setCompoundDrawables(null, null, badge, null);
                }
            } else {
                // Removes any badge left on the reused view by an earlier certified post.
                channelPostView.getChannelPostChannelName().setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Nothing is released here; bindContent resets imageGrid and postJson at its start.
     */
    @Override
    public void recycle() {
        // do nothing
    }

}
