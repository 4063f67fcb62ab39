/*
 * Inflates the briroto chat bubble layout into a FrameLayout and exposes its seven bound child
 * views through getters for callers to fill in. Construction inflates first and binds second, and
 * each getter returns whatever the binding stored.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

/**
 * Briroto chat bubble. It can only be created in code, because the constructor taking attributes
 * is private and XML inflation needs that one.
 */
public class BBMBrirotoView extends FrameLayout {
    @BindView(R.id.message_realtime_location_expire_time)
    TextView expireTime;
    @BindView(R.id.briroto_button)
    TextView brirotoButton;
    @BindView(R.id.briroto_divider)
    View brirotoDivider;
    @BindView(R.id.message_realtime_location_briroto_icon)
    ImageView brirotoIcon;
    @BindView(R.id.message_realtime_location_label)
    TextView locationLabel;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;

    public BBMBrirotoView(Context context) {
        // Delegates with null attributes and a default style of 0, so no XML styling applies.
        this(context, null, 0);
    }

    private BBMBrirotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the inflated children to this FrameLayout, which lets
        // the next step find them by id under this view.
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_briroto, this);
        // Fills the @BindView fields; it must follow the inflate, or the required ids would be
        // absent and the lookup would throw.
        ButterKnife.bind(this);
    }

    public TextView getLocationLabel() {
        return this.locationLabel;
    }

    public TextView getExpireTime() {
        return this.expireTime;
    }

    public TextView getBrirotoButton() {
        return this.brirotoButton;
    }

    public ImageView getBrirotoIcon() {
        return this.brirotoIcon;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public ImageView getMessageStatus() {
        return this.messageStatus;
    }

    public View getBrirotoDivider() {
        return this.brirotoDivider;
    }
}
