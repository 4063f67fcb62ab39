/*
 * Renders a group picture message as two stacked bubbles in a vertical layout, with a caption
 * bubble above a picture bubble. bind resolves the picture entity either from the message's
 * picture uri or from the picture uri inside an update payload. It then either shows the caption
 * and loads the thumbnail with Glide, or shows a loading or not-available notice in place of the
 * picture. Tapping the picture opens the comments screen for that group and picture once the
 * group's existence is known; a long tap opens the context menu. groupUri and groupMessage are
 * shared between bind and the tap handler.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupMessage;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.GroupPictureCommentsActivity;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;
import com.norvanor.ui.adapters.ItemBinder;

import java.util.Collections;
import java.util.List;

public final class GroupPictureItem
        implements ItemBinder, BubbleViews {

    private final Context context;
    private final boolean isOutgoing;
    private final ImageFetcher mediaHelper;
    private ChatBubbleHolder pictureBubble;
    private ObservingImageView pictureView;
    private ChatBubbleHolder textBubble;
    private TextView captionText;
    /**
     * Picture entity from the last bind; the tap handler reads its exists state, path and uri.
     */
    private GroupPictureEntity groupMessage;
    /**
     * Starts empty and is replaced on each bind; the tap handler copies it at tap time.
     */
    private String groupUri = "";
    /**
     * Created once in createView and reused by each bind, so every Glide load for pictureView goes
     * through this one target.
     */
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageTarget;

    public GroupPictureItem(Context context, boolean outgoing, ImageFetcher mediaHelper) {
        this.context = context;
        isOutgoing = outgoing;
        this.mediaHelper = mediaHelper;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {

        // Both bubbles use the same holder kind, so caption and picture sit on the same side.
        if (isOutgoing) {
            textBubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, viewGroup);
            pictureBubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, viewGroup);
        } else {
            textBubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, viewGroup);
            pictureBubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, viewGroup);
        }

        View rootView = textBubble.inflateContent(inflater, R.layout.chat_bubble_text);
        captionText = (TextView) rootView.findViewById(R.id.message_body);
        textBubble.styleText(captionText);

        rootView = pictureBubble.inflateContent(inflater, R.layout.chat_bubble_picture);
        pictureView = (ObservingImageView) rootView.findViewById(R.id.message_picture);
        pictureView.setCleanupOnDetachedFromWindow(false);
        pictureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logGesture("Group Picture clicked", GroupPictureItem.class);
                // Taps do nothing unless the picture exists and has a non-empty path.
                if (groupMessage.exists == TriState.YES
                        && !TextUtils.isEmpty(groupMessage.picturePath)) {
                    // Copied into finals so the pending condition keeps the uris of the tapped
                    // item even if the view is rebound to another message first.
                    final String tappedGroupUri = groupUri;
                    final String tappedPictureUri = groupMessage.uri;
                    ConditionalMonitor.startWatching(new Condition() {
                        @Override
                        public boolean test()
                                throws ObservableException {
                            GroupSettings
                                    settings = Alaskaki.getUiModels().getGroup(tappedGroupUri);
                            // While the group's existence is MAYBE, the test reports false and
                            // starts nothing.
                            if (settings.getExists() == TriState.MAYBE) {
                                return false;
                            }

                            Intent intent = new Intent(context, GroupPictureCommentsActivity.class);
                            intent.putExtra("groupUri", tappedGroupUri);
                            intent.putExtra("pictureUri", tappedPictureUri);
                            // Sharing is disabled in the comments screen when Passphrases reports
                            // a cloud protected user for these group settings.
                            intent.putExtra("disableShare",
                                    Passphrases.isCloudProtectedUser(settings));
                            context.startActivity(intent);
                            return true;
                        }
                    });
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The caption bubble is added first, so it sits above the picture.
        linearLayout.addView(textBubble.getRootView());
        linearLayout.addView(pictureBubble.getRootView());

        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Opens the context menu only for an attached view whose context is an Activity.
                // Returning false otherwise leaves the long tap unconsumed.
                if (view != null && android.support.v4.view.ViewCompat.isAttachedToWindow(view) && context != null
                        && context instanceof Activity) {
                    ((Activity) context).openContextMenu(view);
                    return true;
                }
                return false;
            }
        });

        // The second argument is Glide's maximum loop count for animated drawables, so animations
        // stop after two loops.
        imageTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(pictureView, 2);

        return linearLayout;
    }

    @Override
    public void bind(Object object, int position) throws ObservableException {
        final DecoratedGroupChat decoratedGroupChat = (DecoratedGroupChat) object;
        GroupMessage message = decoratedGroupChat.groupChat;
        groupUri = decoratedGroupChat.groupUri;
        ActivityUpdate groupMessageUpdate = null;

        // A non-empty picture uri on the message wins. Only without one is an Update message
        // parsed for its picture uri.
        if (!TextUtils.isEmpty(message.pictureUri)) {
            Alaskaki.getInstance();
            groupMessage = Alaskaki.getUiModels().getGroupPicture(message.pictureUri, groupUri);
        } else if (message.type == GroupMessage.MessageType.Update) {
            groupMessageUpdate = new ActivityUpdate();
            groupMessageUpdate.updateFrom(message.update);
            Alaskaki.getInstance();
            groupMessage = Alaskaki.getUiModels().getGroupPicture(groupMessageUpdate.pictureUri, groupUri);
        }

        MessageViewHelper.setTextSizeScaled(captionText, decoratedGroupChat.scaleFactor.get().floatValue());
        textBubble.bindSummary(decoratedGroupChat, mediaHelper);
        ChatBubbleStyleProvider.BubbleStyle colors = decoratedGroupChat.colors;

        if (groupMessage.exists == TriState.YES) {
            MessageViewHelper.setMessageText(message, captionText, decoratedGroupChat.colors);
            // For a picture post update, the update's picture name replaces the caption text set
            // just above.
            if (groupMessageUpdate != null
                    && groupMessageUpdate.updateType == ActivityUpdate.ActivityUpdateType.PicturePost) {
                captionText.setText(groupMessageUpdate.pictureName);
            }

            // The caption bubble is shown only when text remains after these steps; an empty
            // caption hides it.
            boolean hasCaption = !TextUtils.isEmpty(captionText.getText());
            setCaptionVisible(hasCaption);

            // A second decoration of the same message, carrying hasCaption, is used to bind the
            // picture bubble's summary.
            DecoratedGroupChat
                    imageMessage = new DecoratedGroupChat
                    (message, hasCaption, false, decoratedGroupChat.groupUri, colors, decoratedGroupChat.scaleFactor, false);
            pictureBubble.bindSummary(imageMessage, mediaHelper);
            pictureBubble.getRootView().setVisibility(View.VISIBLE);

            String imageurl = TextUtils.isEmpty(groupMessage.picturePath)
                    ? groupMessage.picturePath : groupMessage.picturePath;
            // The view is sized from the file's thumbnail size before loading, so the bubble
            // already has its final size while Glide fetches.
            Point thumbPt = MessageViewHelper.getThumbnailSizeForFile(context, imageurl);
            pictureView.getLayoutParams().width = thumbPt.x;
            pictureView.getLayoutParams().height = thumbPt.y;

            // Glide.with refuses to start a load for a destroyed activity, so the load is skipped
            // in that case.
            if (!ImageUtil.isActivityDestroyed(context)) {
                Glide.with(context).load(imageurl).into(imageTarget);
            }
        } else {
            Resources resources = captionText.getResources();
            captionText.setTextColor(resources.getColor(colors.highlightColor));
            // MAYBE means the picture is still loading. Any other non-YES state is shown as not
            // available, with a retracted icon instead of a read icon.
            String resourceString = resources.getString(
                    groupMessage.exists == TriState.MAYBE ?
                            R.string.group_conversation_picture_loading
                            : R.string.group_conversation_picture_not_available);
            captionText.setText(resourceString);
            MessageViewHelper.MessageIcon
                    icon = groupMessage.exists == TriState.MAYBE
                    ? MessageViewHelper.MessageIcon.MESSAGE_ICON_READ : MessageViewHelper.MessageIcon.MESSAGE_ICON_RETRACTED;
            ImageView imageView = textBubble.statusIcon;
            if (imageView != null) {
                MessageViewHelper.setIconWithSize(imageView, decoratedGroupChat.scaleFactor.get().floatValue(), icon);
            }
            setCaptionVisible(true);
            // Without an existing picture, only the caption bubble holding the notice stays
            // visible.
            pictureBubble.getRootView().setVisibility(View.GONE);
        }

    }

    @Override
    public void recycle() {
        textBubble.clear();
        pictureBubble.clear();
        // Cancels ImageWorker work queued for this view, then clears the view and caption, so the
        // old message's content is dropped before reuse.
        ImageWorker.cancelWork(pictureView);
        pictureView.clear();
        captionText.setText(null);
    }

    private void setCaptionVisible(boolean visible) {
        textBubble.getRootView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public List<View> getViews() {
        // Returns null until createView has run, and afterwards only the picture view.
        return pictureView == null ? null : Collections.singletonList((View) pictureView);
    }
}
