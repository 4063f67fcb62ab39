package com.norvanor.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;

/**
 * One tile of the attachment grid: an icon above its label. The icon is a resource or an
 * observed image; the label a string resource or a text.
 */
public class AttachmentTileView extends LinearLayout {
    private final ObservingImageView icon;
    private final TextView label;

    public AttachmentTileView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.icon = new ObservingImageView(context);
        this.label = new TextView(context);
        this.label.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(this.icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(this.label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setIcon(int iconRes) {
        this.icon.setObservableImage(iconRes);
    }

    public final void setIcon(Value<DrawableHolder> iconSource) {
        this.icon.setObservableImage(iconSource);
    }

    public final void setLabel(int labelRes) {
        this.label.setText(labelRes);
    }

    public final void setLabel(String labelText) {
        this.label.setText(labelText);
    }
}
