/*
 * Builds a list-item chat bubble by inflating its layout into a FrameLayout and binding seven
 * child views, which callers reach through getters. The inflate must run before ButterKnife.bind,
 * since the binding looks each id up under this view.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class BBMGroupListItemView extends FrameLayout {
    @BindView(R.id.chat_update_bubble_comment_textview)
    InlineImageTextView commentView;
    @BindView(R.id.list_deleted_container)
    LinearLayout listDeletedContainer;
    @BindView(R.id.list_item_container)
    LinearLayout listItemContainer;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.list_item_subtitle)
    TextView subTitle;
    @BindView(R.id.list_item_title)
    TextView title;
    @BindView(R.id.view_list_item)
    TextView viewListItem;

    /**
     * Only public constructor; it passes null attributes and style 0, so the view cannot be
     * inflated from XML.
     */
    public BBMGroupListItemView(Context context) {
        this(context, null, 0);
    }

    private BBMGroupListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_list_item, this);
        // Replaces the null fields with the inflated children; a missing id or a wrongly typed
        // view throws here.
        ButterKnife.bind(this);
    }

    public TextView getViewListItem() {
        return this.viewListItem;
    }

    public TextView getListItemSubTitle() {
        return this.subTitle;
    }

    public TextView getListItemTitle() {
        return this.title;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public LinearLayout getListDeletedContainer() {
        return this.listDeletedContainer;
    }

    public LinearLayout getListItemContainer() {
        return this.listItemContainer;
    }

    public InlineImageTextView getCommentView() {
        return this.commentView;
    }
}
