/*
 * Shows a group picture update. The picture is loaded from its local path with Glide, a formatted
 * description line is added, and the bubble body holds the message text or, for a picture comment,
 * the comment itself. bindContent stores the update snapshot in a field, and hidesDateTimeStatus
 * and getDateView read it afterwards. For a picture like, the time moves into the picture view and
 * the bubble's date/status area is hidden. A missing picture replaces the body with a notice and
 * skips the rest. A click opens the picture comments, and a long click opens the context menu.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupMessage;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.messages.view.BBMGroupPictureUpdateView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupPictureUpdateHolder extends BaseGroupMessageHolder {
    String conversationId;
    /**
     * The last bound update. It stays null until a bind with known visibility, which makes both
     * date hooks fall back to the base behaviour.
     */
    private ActivityUpdate message;
    BBMGroupPictureUpdateView pictureUpdateView;

    @Override
    public final View createContentView() {
        this.pictureUpdateView = new BBMGroupPictureUpdateView(getActivity());
        return this.pictureUpdateView;
    }

    public GroupPictureUpdateHolder(Activity activity, boolean showAvatar, ImageFetcher imageLoader) {
        super(activity, showAvatar, imageLoader);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final boolean hasFixedWidth() {
        return true;
    }

    @Override
    public final void recycle() {
        this.pictureUpdateView.getImage().setImageDrawable(null);
        this.pictureUpdateView.getContentInfo().setText(null);
        this.pictureUpdateView.setOnClickListener(null);
    }

    @Override
    public final void bindContent(DecoratedGroupChat decorated) {
        GroupMessage message = decorated.groupChat;
        if (message.visibility != TriState.MAYBE) {
            // Kept in a field because the date hooks check its update type after bindContent
            // returns.
            this.message = GroupUtils.buildUpdateSnapshot(message);
            this.conversationId = decorated.groupUri;
            // The body first gets the raw message text; the branches below may overwrite it.
            this.bubble.setText(message.text);
            Alaskaki.getAppModel();
            GroupPictureEntity groupPicture = Alaskaki.getUiModels().getGroupPicture(this.message.pictureUri, this.conversationId);
            if (groupPicture.exists != TriState.MAYBE) {
                if (groupPicture.exists == TriState.NO) {
                    // For a missing picture, the notice string is chosen by update type, and no
                    // image, content text or listeners are set.
                    this.bubble.setText(this.message.updateType == ActivityUpdate.ActivityUpdateType.ListCommentPost ? R.string.group_update_list_comment_unavailable : R.string.update_list_group_list_was_deleted);
                    return;
                }
                if (this.message.updateType == ActivityUpdate.ActivityUpdateType.PictureCommentPost) {
                    this.bubble.setText(Alaskaki.getUiModels().getGroupPictureComment(this.message.pictureCommentId, this.message.pictureUri).message);
                }
                String url = TextUtils.isEmpty(groupPicture.picturePath) ? groupPicture.picturePath : groupPicture.picturePath;
                // Skips loading when ImageUtil reports the view destroyed.
                if (!ImageUtil.isViewDestroyed(this.pictureUpdateView)) {
                    Glide.with(this.pictureUpdateView.getContext()).load(new File(url)).asBitmap().into(this.pictureUpdateView.getImage());
                }
                // The update text is HTML styled for the incoming bubble and is parsed with
                // Html.fromHtml before display.
                this.pictureUpdateView.getContentInfo().setText(Html.fromHtml(GroupUtils.getUpdateText(getActivity(), this.message, ChatBubbleStyleProvider.BubbleStyle.INCOMING)));
                this.pictureUpdateView.setOnClickListener(new PictureUpdateClickListener(this, this.message));
                this.pictureUpdateView.setOnLongClickListener(new PictureUpdateLongClickListener(this));
            }
        }
    }

    @Override
    public final List<TextView> getTextViews() {
        List<TextView> textViews = new ArrayList<>();
        // Only the description line is scaled; the bubble body keeps its original size.
        textViews.add(this.pictureUpdateView.getContentInfo());
        return textViews;
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        // Only picture likes hide the bubble's date/status area.
        return this.message != null && this.message.updateType == ActivityUpdate.ActivityUpdateType.PictureLike;
    }

    @Override
    public final TextView getDateView() {
        return (this.message == null || this.message.updateType != ActivityUpdate.ActivityUpdateType.PictureLike) ? super.getDateView() : this.pictureUpdateView.getMessageDate();
    }
}
