/*
 * Shows a location message as a rounded image inside a FrameLayout, and sets the image's side
 * margins from dimension resources according to whether the message is incoming.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.RoundedImageView;

public class BBMLocationView extends FrameLayout {
    @BindView(R.id.location_image)
    RoundedImageView locationImage;

    public BBMLocationView(Context context) {
        this(context, null, 0);
    }

    private BBMLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.view_location_message, this);
        ButterKnife.bind(this);
    }

    public void setMargin(boolean isIncoming) {
        // The cast requires the image's params to be FrameLayout.LayoutParams, so the image must
        // sit directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.locationImage.getLayoutParams();
        // getDimension returns pixels as a float and the cast truncates, so for example 12.75
        // becomes 12.
        int margin = isIncoming ? (int) getContext().getResources().getDimension(R.dimen.new_margin_tail_incoming_right_left) : (int) getContext().getResources().getDimension(R.dimen.new_margin_tail_outgoing_right_left);
        params.rightMargin = margin;
        // The same value goes to both sides, and the params object is edited in place.
        params.leftMargin = margin;
    }

    public RoundedImageView getLocationImage() {
        return this.locationImage;
    }
}
