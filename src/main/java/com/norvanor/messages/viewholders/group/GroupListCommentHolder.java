/*
 * Shows a comment posted on a group list. The bubble body holds the comment text, and a content
 * line below names the list, with the list name in bold. bindContent proceeds only when the
 * message visibility and the list's existence are known. A deleted list replaces the body with a
 * notice and hides the comment container, and a missing comment shows the unavailable string. A
 * click opens the update target through ListCommentClickListener, and a long click opens the
 * context menu.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupListCommentEntity;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupMessage;
import com.norvanor.messages.view.BBMListCommentView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class GroupListCommentHolder extends BaseGroupMessageHolder {
    /**
     * Read by both listeners after bind.
     */
    BBMListCommentView commentView;
    String conversationId;

    @Override
    public final View createContentView() {
        this.commentView = new BBMListCommentView(getActivity());
        return this.commentView;
    }

    public GroupListCommentHolder(Activity activity, boolean showAvatar, ImageFetcher imageLoader) {
        super(activity, showAvatar, imageLoader);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
        // Undoes everything a bind can change, including showing the container again after it was
        // hidden for a deleted list.
        this.commentView.getListCommentContent().setBoldRange(false, 0, 0);
        this.commentView.getListCommentContent().setText(null);
        this.bubble.setText(null);
        this.commentView.setOnClickListener(null);
        this.commentView.getListCommentContainer().setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean hasFixedWidth() {
        return true;
    }

    @Override
    public final void bindContent(DecoratedGroupChat decorated) {
        ActivityUpdate update;
        // Default message resource, used for a missing comment and for a deleted list on a comment
        // post.
        int i = R.string.group_update_list_comment_unavailable;
        GroupMessage groupChat = decorated.groupChat;
        update = GroupUtils.buildUpdateSnapshot(groupChat);
        Resources resources = getActivity().getResources();
        if (groupChat.visibility != TriState.MAYBE) {
            this.conversationId = decorated.groupUri;
            GroupListEntity groupList = Alaskaki.getUiModels().getGroupList(update.listUri, this.conversationId);
            if (groupList.exists != TriState.MAYBE) {
                if (groupList.exists == TriState.NO) {
                    // For a deleted list, comment posts keep the unavailable message, while other
                    // update types say the list was deleted.
                    if (update.updateType != ActivityUpdate.ActivityUpdateType.ListCommentPost) {
                        i = R.string.update_list_group_list_was_deleted;
                    }
                    this.bubble.setText(i);
                    this.commentView.getListCommentContainer().setVisibility(View.GONE);
                    return;
                }
                GroupListCommentEntity comment = Alaskaki.getUiModels().getGroupListComment(update.listCommentId, update.listUri);
                // Only an explicit NO counts as missing, so a comment still in MAYBE has its
                // message set into the body.
                boolean commentAvailable = comment.exists != TriState.NO;
                if (commentAvailable) {
                    this.bubble.setText(comment.message);
                } else {
                    this.bubble.setText(resources.getString(i));
                }
                String content = getActivity().getString(R.string.new_group_update_message_list_comment, new Object[]{update.listName});
                // Highlights the list name at the end of the text
                this.commentView.getListCommentContent().setBoldRange(true, content.length() - update.listName.length(), content.length());
                this.commentView.getListCommentContent().setText(content);
                this.commentView.setOnClickListener(new ListCommentClickListener(this, update));
                this.commentView.setOnLongClickListener(new ListCommentLongClickListener(this));
            }
        }
    }
}
