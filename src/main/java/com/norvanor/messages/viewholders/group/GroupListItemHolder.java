/*
 * Shows a group-list update about an added item: a title, a subtitle and a link labelled with the
 * list name, or a deleted-list notice. bindContent sets showingListItem, and bind reads
 * getDateView and hidesDateTimeStatus after it. So a shown item puts the time in the item view and
 * hides the bubble's date/status area, while a deleted list keeps the bubble's own date. recycle
 * clears the flag and restores the item layout.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupMessage;
import com.norvanor.messages.view.BBMGroupListItemView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class GroupListItemHolder extends BaseGroupMessageHolder {
    String conversationId;
    private BBMGroupListItemView listItemView;
    /**
     * Becomes true when bindContent finds the list existing; a deleted list and recycle set it
     * back to false.
     */
    private boolean showingListItem;

    @Override
    public final View createContentView() {
        this.listItemView = new BBMGroupListItemView(getActivity());
        return this.listItemView;
    }

    public GroupListItemHolder(Activity activity, boolean showAvatar, ImageFetcher imageLoader) {
        super(activity, showAvatar, imageLoader);
    }

    @Override
    public final void bindContent(DecoratedGroupChat decorated) {
        ActivityUpdate update;
        GroupMessage groupChat = decorated.groupChat;
        update = GroupUtils.buildUpdateSnapshot(groupChat);
        if (groupChat.visibility != TriState.MAYBE) {
            this.conversationId = decorated.groupUri;
            GroupListEntity groupList = Alaskaki.getUiModels().getGroupList(update.listUri, this.conversationId);
            if (groupList.exists != TriState.MAYBE) {
                // For a deleted list, this swaps to the notice container and colours the text with
                // the incoming bubble highlight. It forces the date/status area visible because an
                // earlier bind with a shown item may have hidden it.
                if (groupList.exists == TriState.NO) {
                    this.listItemView.getListItemContainer().setVisibility(View.GONE);
                    this.listItemView.getListDeletedContainer().setVisibility(View.VISIBLE);
                    this.listItemView.getCommentView().setTextColor(ContextCompat.getColor(getActivity(), ChatBubbleStyleProvider.BubbleStyle.INCOMING.highlightColor));
                    this.listItemView.getCommentView().setText(R.string.update_list_group_list_was_deleted);
                    this.bubble.dateTimeStatusContainer.setVisibility(View.VISIBLE);
                    this.showingListItem = false;
                    return;
                }
                this.showingListItem = true;
                this.listItemView.getListItemTitle().setText(update.listItemName);
                this.listItemView.getListItemSubTitle().setText(R.string.new_item_added_to_the_list);
                this.listItemView.getViewListItem().setText(update.listName);
                // The listener carries this update's list identifiers for ListItemClickListener.
                this.listItemView.getViewListItem().setOnClickListener(new ListItemClickListener(this, update));
            }
        }
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        // bind reads this after bindContent, so it reflects the message being bound.
        return this.showingListItem;
    }

    @Override
    public final TextView getDateView() {
        return this.showingListItem ? this.listItemView.getMessageDate() : super.getDateView();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
        // Drops the click listener so a recycled row does not open the old list, and returns the
        // containers to the item-showing layout.
        this.listItemView.getViewListItem().setOnClickListener(null);
        this.listItemView.getListItemContainer().setVisibility(View.VISIBLE);
        this.listItemView.getListDeletedContainer().setVisibility(View.GONE);
        this.showingListItem = false;
    }
}
