/*
 * Renders a group picture message. It resolves the GroupPictureEntity that the message refers to,
 * either directly or through an Update, and shows the image sized to its file with an optional
 * caption, or shows a loading or not-available text when the picture does not exist yet. A tap on
 * a picture that exists and has a path waits until the group's settings are known and then opens
 * GroupPictureCommentsActivity. A long press opens the context menu. The isOutgoing flag,
 * recomputed on every bind, picks the visible status container and the date view.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BbmPictureMessageView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.GroupPictureCommentsActivity;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

public class NewGroupPictureHolder extends BaseGroupMessageHolder {
    /**
     * Entity resolved by the last bind that found a picture uri. The click handler reads its
     * exists flag, path and uri.
     */
    private GroupPictureEntity picture;
    private TextView requestHdView;
    private View progressContainer;
    private ObservingImageView pictureImage;
    private BbmPictureMessageView pictureView;
    private boolean isOutgoing;
    /**
     * A single Glide target wrapping pictureImage. Every load goes into it, and recycle clears it.
     */
    private GlideDrawableImageViewTarget transform;
    private String groupUri = "";
    private GroupMessage message;

    public NewGroupPictureHolder(Activity activity, boolean isOutgoing, ImageFetcher imageFetcher) {
        super(activity, isOutgoing, imageFetcher);
    }

    @Override
    public final View createContentView() {
        this.pictureView = new BbmPictureMessageView(getActivity());
        ButterKnife.bind(this, this.pictureView);
        this.pictureImage = this.pictureView.getBBMPicture();
        this.progressContainer = this.pictureView.getProgressContainer();
        this.requestHdView = this.pictureView.getRequestHD();
        // The image is kept when the view detaches. recycle releases it through Glide.clear on the
        // shared target.
        this.pictureImage.setCleanupOnDetachedFromWindow(false);
        this.pictureView.getPictureMessageStatus().setVisibility(View.GONE);
        this.transform = new GlideDrawableImageViewTarget(this.pictureImage, 2);
        return this.pictureView;
    }

    @OnLongClick(R.id.message_picture_attachment)
    boolean onImageLongClick() {
        // Gives pressed feedback on the whole bubble before the context menu opens.
        this.bubble.flashPressed();
        getActivity().openContextMenu(this.pictureView);
        return true;
    }

    @OnClick(R.id.message_picture_attachment)
    void onImageClicked() {
        this.bubble.flashPressed();
        Logger.logGesture("Group Picture clicked", NewGroupPictureHolder.class);
        // Comments open only for a picture that exists and has a local image path. Otherwise the
        // tap only calls bubble.flashPressed().
        if (this.picture.exists == TriState.YES && !TextUtils.isEmpty(this.picture.picturePath)) {
            // The group and picture uris are copied now, so a rebind before the condition passes
            // does not change what gets opened.
            final String tappedGroupUri = this.groupUri;
            final String tappedPictureUri = this.picture.uri;
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(tappedGroupUri);
                    // test returns false while the group's visibility is MAYBE, and opens the
                    // activity once it is settled.
                    if (groupSettings.visibility == TriState.MAYBE) {
                        return false;
                    }
                    Intent intent = new Intent(NewGroupPictureHolder.this.getActivity(), GroupPictureCommentsActivity.class);
                    intent.putExtra("groupUri", tappedGroupUri);
                    intent.putExtra("pictureUri", tappedPictureUri);
                    // Sharing is turned off in the comments screen for cloud-protected users, as
                    // decided from the group's settings.
                    intent.putExtra("disableShare", Passphrases.isCloudProtectedUser(groupSettings));
                    NewGroupPictureHolder.this.getActivity().startActivity(intent);
                    return true;
                }
            });
        }
    }

    @Override
    public final void bindContent(DecoratedGroupChat item) {
        // The HD request and progress views are reset at the start of every bind.
        this.requestHdView.setVisibility(View.INVISIBLE);
        this.progressContainer.setVisibility(View.GONE);
        this.message = item.groupChat;
        this.groupUri = item.groupUri;
        ActivityUpdate update = null;
        // The picture is looked up by the message's pictureUri, or else by the pictureUri of the
        // parsed Update, which also lets a PicturePost show the picture name.
        if (!TextUtils.isEmpty(this.message.pictureUri)) {
            Alaskaki.getInstance();
            this.picture = Alaskaki.getUiModels().getGroupPicture(this.message.pictureUri, this.groupUri);
        } else if (this.message.type == GroupMessage.MessageType.Update) {
            update = new ActivityUpdate();
            update.updateFrom(this.message.update);
            Alaskaki.getInstance();
            this.picture = Alaskaki.getUiModels().getGroupPicture(update.pictureUri, this.groupUri);
        }
        // The flag is true when the message text is blank. It overrides any earlier value and
        // decides which status container is shown at the end of the bind.
        this.isOutgoing = StringUtils.isBlank(item.groupChat.text);
        ChatBubbleStyleProvider.BubbleStyle colors = item.colors;
        if (this.picture.exists == TriState.YES) {
            // Black is passed to MessageViewHelper as the color argument. recycle resets the body
            // to black as well, undoing the highlight color set in the branch below.
            MessageViewHelper.setMessageTextWithColor(this.message, this.bubble.messageBody, item.colors, ContextCompat.getColor(getActivity(), R.color.black));
            if (update != null && update.updateType == ActivityUpdate.ActivityUpdateType.PicturePost) {
                this.bubble.setText(update.pictureName);
            }
            // The caption is shown only when the body has text after the optional PicturePost name
            // was applied.
            setCaptionVisible(!TextUtils.isEmpty(this.bubble.messageBody.getText().toString()));
            String url = TextUtils.isEmpty(this.picture.picturePath) ? this.picture.picturePath : this.picture.picturePath;
            this.pictureView.setVisibility(View.VISIBLE);
            // The bubble size comes from the local file at that path, so the view is resized
            // before Glide loads into it.
            Point size = MessageViewHelper.getBubbleSizeForFile(getActivity(), url);
            setViewSize(this.pictureImage, size);
            // Glide rejects loads for a destroyed activity, so only the load is skipped and the
            // rest of the bind still runs.
            if (!ImageUtil.isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(url).into(this.transform);
            }
        } else {
            Resources res = this.bubble.messageBody.getResources();
            this.bubble.messageBody.setTextColor(ContextCompat.getColor(getActivity(), colors.highlightColor));
            // MAYBE shows the loading text. Any other state that is not YES shows the
            // not-available text.
            this.bubble.setText(res.getString(this.picture.exists == TriState.MAYBE ? R.string.group_conversation_picture_loading : R.string.group_conversation_picture_not_available));
            setCaptionVisible(true);
            this.pictureView.setVisibility(View.GONE);
        }
        // A blank-text message shows the picture view's own status container. Any other message
        // shows the bubble's date and status row.
        if (this.isOutgoing) {
            this.pictureView.getStatusContainer().setVisibility(View.VISIBLE);
            this.bubble.dateTimeStatusContainer.setVisibility(View.GONE);
            return;
        }
        this.pictureView.getStatusContainer().setVisibility(View.GONE);
        this.bubble.dateTimeStatusContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void recycle() {
        // Skips the color reset when the bubble or its message body is not there.
        if (!(this.bubble == null || this.bubble.messageBody == null)) {
            this.bubble.messageBody.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
        this.isOutgoing = false;
        // Clearing the shared target cancels any pending load, so a slow image cannot land on the
        // next bound message.
        Glide.clear(this.transform);
    }

    private void setCaptionVisible(boolean visible) {
        this.bubble.messageBody.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        return this.isOutgoing;
    }

    @Override
    public final TextView getDateView() {
        if (this.isOutgoing) {
            return this.pictureView.getPictureMessageDate();
        }
        return super.getDateView();
    }
}
