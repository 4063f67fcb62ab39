/*
 * Shows a shared link as a chat bubble in a FrameLayout. The constructor inflates the layout and
 * binds seven views, and callers fill them through the getters. Unlike the other bubbles in this
 * package, it calls the one-argument super constructor directly, with no chain of overloads.
 */
package com.norvanor.messages.view;

import com.norvanor.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.Context;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.ui.LinkifyTextView;

/**
 * Bubble for a shared link: the message text, then the link's picture, name and size.
 */
public class BBMSharedUrlView extends FrameLayout {
    /**
     * Each id must exist in the layout with a compatible type, or binding throws while the
     * constructor runs.
     */
    @BindView(R.id.message_body)
    LinkifyTextView messageBody;
    @BindView(R.id.message_context_photo)
    ImageView contextPhoto;
    @BindView(R.id.message_context_label)
    TextView label;
    @BindView(R.id.message_context_sublabel)
    TextView subLabel;
    @BindView(R.id.message_context_divider)
    View divider;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;

    /**
     * Getters return the bound views and return null after unbind.
     */
    public LinkifyTextView getMessageBody() {
        return messageBody;
    }

    public ImageView getContextPhoto() {
        return contextPhoto;
    }

    public TextView getLabel() {
        return label;
    }

    public TextView getSubLabel() {
        return subLabel;
    }

    public View getDivider() {
        return divider;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }

    /**
     * Inflates the shared link layout into this frame and binds its views.
     */
    public BBMSharedUrlView(Context context) {
        super(context);
        // The order matters: bind finds ids only among the children attached by this inflate.
        LayoutInflater.from(context).inflate(R.layout.new_chat_bubble_shared_url, this);
        ButterKnife.bind(this);
    }
}
