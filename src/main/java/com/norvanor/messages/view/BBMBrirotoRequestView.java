/*
 * Chat bubble view for a briroto request. It inflates its own layout, gives itself the
 * message_view id and binds its children, then exposes the accept button, location label, sent
 * label, divider, date and status icon through getters for outside code to fill.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

public class BBMBrirotoRequestView extends FrameLayout {
    @BindView(R.id.accept_request_of_briroto)
    TextView acceptButton;
    @BindView(R.id.briroto_divider)
    View divider;
    @BindView(R.id.message_request_realtime_location_label)
    TextView locationLabel;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatusIcon;
    @BindView(R.id.request_sent)
    TextView requestSent;

    public BBMBrirotoRequestView(Context context) {
        this(context, (byte) 0);
    }

    /**
     * The byte and char overloads only chain to the working constructor; all three pass no
     * attributes and default style 0.
     */
    private BBMBrirotoRequestView(Context context, byte b) {
        this(context, '\0');
    }

    private BBMBrirotoRequestView(Context context, char c) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.new_chat_bubble_request_briroto, this);
        // The id is set after inflate and lands on this FrameLayout itself, not on any inflated
        // child.
        setId(R.id.message_view);
        ButterKnife.bind(this);
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public ImageView getMessageStatusIcon() {
        return this.messageStatusIcon;
    }

    public TextView getAcceptButton() {
        return this.acceptButton;
    }

    public TextView getLocationLabel() {
        return this.locationLabel;
    }

    public TextView getRequestSent() {
        return this.requestSent;
    }

    public View getDivider() {
        return this.divider;
    }
}
