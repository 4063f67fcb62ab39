/*
 * Inflates the group-picture update layout into a FrameLayout and binds a rounded image, a
 * link-aware text view and a date label, handing each out through a getter.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.RoundedImageView;

public class BBMGroupPictureUpdateView extends FrameLayout {
    @BindView(R.id.content_info)
    LinkifyTextView contentInfo;
    @BindView(R.id.image)
    RoundedImageView image;
    @BindView(R.id.message_date)
    TextView messageDate;

    public BBMGroupPictureUpdateView(Context context) {
        this(context, null, 0);
    }

    /**
     * The attrs and defStyle arguments are not used; the superclass always gets null and 0.
     */
    private BBMGroupPictureUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, null, 0);
        // Inflates with the constructor's context; the children join this view before bind looks
        // them up.
        LayoutInflater.from(context).inflate(R.layout.new_group_picture_update_layout, this);
        ButterKnife.bind(this);
    }

    public RoundedImageView getImage() {
        return this.image;
    }

    public LinkifyTextView getContentInfo() {
        return this.contentInfo;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }
}
