/*
 * Inflates the group-update chat bubble into a FrameLayout and binds eight of its views: a subject
 * and subtitle, a comment, an image, a divider and three LinearLayouts. Callers fill and arrange
 * the bubble only through the getters, which return the bound references as stored.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class BBMGroupUpdateView extends FrameLayout {
    @BindView(R.id.chat_update_bubble_comment_textview)
    InlineImageTextView comment;
    /**
     * The divider here is an ImageView. The Briroto bubbles bind theirs as a plain View.
     */
    @BindView(R.id.message_body_divider)
    ImageView divider;
    @BindView(R.id.chat_update_bubble_imageView)
    ImageView image;
    @BindView(R.id.chat_update_bubble_lower_layer)
    LinearLayout lowerLayout;
    @BindView(R.id.chat_update_bubble_subject)
    TextView subject;
    @BindView(R.id.chat_update_bubble_subject_layout)
    LinearLayout subjectLayout;
    @BindView(R.id.chat_update_bubble_subtitle)
    InlineImageTextView subtitle;
    @BindView(R.id.chat_update_bubble_upper_layer)
    LinearLayout upperLayout;

    public BBMGroupUpdateView(Context context) {
        // Passes null attributes and style 0; the three-argument constructor is private, so code
        // is the only way to create this view.
        this(context, null, 0);
    }

    private BBMGroupUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root makes the layout's children part of this view, so bind can
        // find them.
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_update, this);
        // Needs every one of the eight ids present, or binding throws.
        ButterKnife.bind(this);
    }

    public InlineImageTextView getComment() {
        return this.comment;
    }

    public InlineImageTextView getSubtitle() {
        return this.subtitle;
    }

    public ImageView getImage() {
        return this.image;
    }

    public TextView getSubject() {
        return this.subject;
    }

    public LinearLayout getUpperLayout() {
        return this.upperLayout;
    }

    public LinearLayout getLowerLayout() {
        return this.lowerLayout;
    }

    public ImageView getDivider() {
        return this.divider;
    }

    public LinearLayout getSubjectLayout() {
        return this.subjectLayout;
    }
}
