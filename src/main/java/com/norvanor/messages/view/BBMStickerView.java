/*
 * Builds a sticker message bubble inside a FrameLayout. Construction inflates the layout into this
 * view and binds three children: the sticker image, the date text and the status icon. The getters
 * return those same instances every time, so callers fill them in directly.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

public class BBMStickerView extends FrameLayout {

    @BindView(R.id.sticker_image)
    ImageView stickerImage;
    @BindView(R.id.message_date)
    TextView messagedate;
    @BindView(R.id.message_status)
    ImageView messageStatus;

    /**
     * This is the only public constructor. It passes a null AttributeSet and a zero defStyleAttr
     * down the chain to the three-argument constructor.
     */
    public BBMStickerView(Context context) {
        this(context, null);
    }

    private BBMStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before ButterKnife.bind, because binding looks up the children by id
        // and throws if a required one is missing.
        LayoutInflater.from(getContext()).inflate(R.layout.new_sticker_holder, this);
        ButterKnife.bind(this);
    }

    public ImageView getStickerImage() {
        return stickerImage;
    }

    public TextView getMessagedate() {
        return messagedate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }
}
