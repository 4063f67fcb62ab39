/*
 * Holds a single ObservingImageView for a channel picture inside a FrameLayout. Construction
 * inflates the layout and binds the image, and getImageView returns it.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BbmChannelPictureView extends FrameLayout {
    @BindView(R.id.message_channel_picture)
    ObservingImageView imageView;
    public BbmChannelPictureView(Context context) {
        this(context, null);
    }

    private BbmChannelPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BbmChannelPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses the constructor's context argument instead of getContext(). After super, both refer
        // to the same Context.
        LayoutInflater.from(context).inflate(R.layout.new_chat_bubble_channel_picture, this);
        // Must run after inflation, or message_channel_picture is not found and binding throws.
        ButterKnife.bind(this);
    }

    public ObservingImageView getImageView() {
        return imageView;
    }
}
