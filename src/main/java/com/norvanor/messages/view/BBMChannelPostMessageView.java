/*
 * Chat bubble view for a shared channel post. It inflates the channel post layout into itself,
 * binds the image, channel name, title and body views, and hands them out through getters. The
 * name and title are InlineImageTextViews and the body is a LinkifyTextView, so callers get those
 * subclasses rather than plain TextViews.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;

public class BBMChannelPostMessageView extends FrameLayout {
    @BindView(R.id.channel_post_body)
    LinkifyTextView channelPostBody;
    @BindView(R.id.channel_post_channel_name)
    InlineImageTextView channelPostChannelName;
    @BindView(R.id.channel_post_image)
    ObservingImageView channelPostImage;
    @BindView(R.id.channel_post_title)
    InlineImageTextView channelPostTitle;

    public BBMChannelPostMessageView(Context context) {
        this(context, (byte) 0);
    }

    private BBMChannelPostMessageView(Context context, byte b) {
        // Only chains to the char constructor, which does the inflating and binding; binding has
        // to follow inflate because the ids exist only afterwards.
        this(context, (char) 0);
    }

    private BBMChannelPostMessageView(Context context, char c) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_channel_post, this);
        ButterKnife.bind(this);
    }

    public ObservingImageView getChannelPostImage() {
        return this.channelPostImage;
    }

    public InlineImageTextView getChannelPostChannelName() {
        return this.channelPostChannelName;
    }

    public InlineImageTextView getChannelPostTitle() {
        return this.channelPostTitle;
    }

    public LinkifyTextView getChannelPostBody() {
        return this.channelPostBody;
    }
}
