/*
 * Inflates the list-comment layout into a FrameLayout and binds its container and link-aware text
 * view, which callers reach through two getters.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMListCommentView extends FrameLayout {
    @BindView(R.id.list_comment_container)
    LinearLayout listCommentContainer;
    @BindView(R.id.list_comment_content)
    LinkifyTextView listCommentContent;

    public BBMListCommentView(Context context) {
        this(context, null, 0);
    }

    private BBMListCommentView(Context context, AttributeSet attrs, int defStyle) {
        // attrs and defStyle are ignored; the superclass gets null and 0 whatever is passed.
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.new_list_comment_layout, this);
        // Runs after the inflate so both required ids exist under this view.
        ButterKnife.bind(this);
    }

    public LinkifyTextView getListCommentContent() {
        return this.listCommentContent;
    }

    public LinearLayout getListCommentContainer() {
        return this.listCommentContainer;
    }
}
