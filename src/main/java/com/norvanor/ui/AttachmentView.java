/*
 * Shows an attachment as an optional thumbnail, a primary text, a secondary text in parentheses
 * and a cancel button. The image and both texts start hidden, and each becomes visible only when
 * the caller sets it or asks for the thumbnail.
 */
package com.norvanor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.util.StringUtils;

public final class AttachmentView extends SingleChildLayout {
    final ObservingImageView imageView;
    public final LinkifyTextView primaryText;
    private final ImageButton cancelButton;
    private final TextView secondaryText;

    public AttachmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_attachment, this, true);
        // The image and both texts start GONE, so an attachment without them takes up no space.
        this.imageView = (ObservingImageView) findViewById(R.id.attach_image);
        this.imageView.setVisibility(View.GONE);
        this.primaryText = (LinkifyTextView) findViewById(R.id.attach_primary_text);
        this.primaryText.setVisibility(View.GONE);
        this.secondaryText = (TextView) findViewById(R.id.attach_secondary_text);
        this.secondaryText.setVisibility(View.GONE);
        this.cancelButton = (ImageButton) findViewById(R.id.attach_cancel);
    }

    public final void setPrimaryText(String text) {
        this.primaryText.setVisibility(View.VISIBLE);
        this.primaryText.setText(StringUtils.toDisplayText(text));
    }

    public final void setSecondaryText(String text) {
        this.secondaryText.setVisibility(View.VISIBLE);
        // Wraps the value in parentheses, so "2 MB" shows as "(2 MB)".
        this.secondaryText.setText("(" + text + ")");
    }

    /**
     * Makes the thumbnail visible as a side effect, and the caller then fills the returned view;
     * this call is the only way the image becomes visible.
     */
    public final ObservingImageView getThumbnail() {
        this.imageView.setVisibility(View.VISIBLE);
        return this.imageView;
    }

    public final void setCancelButtonOnClickListener(OnClickListener onClickListener) {
        this.cancelButton.setOnClickListener(onClickListener);
    }
}
