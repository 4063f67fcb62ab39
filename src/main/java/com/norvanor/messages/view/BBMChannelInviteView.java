/*
 * Chat bubble view for a channel invitation. Its constructor inflates the invite layout into
 * itself and binds twelve child views: the channel avatar, name, description and body, the message
 * text, date and status icon, the invite status, join and preview texts, a divider and the button
 * container. The getters hand each one to outside code to fill in.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BBMChannelInviteView extends FrameLayout {
    @BindView(R.id.button_container)
    ViewGroup buttonContainer;
    @BindView(R.id.channel_avatar)
    ObservingImageView channelAvatar;
    @BindView(R.id.channel_body)
    ViewGroup channelBody;
    @BindView(R.id.channel_description)
    TextView channelDescription;
    @BindView(R.id.channel_name)
    TextView channelName;
    @BindView(R.id.channel_invite_divider)
    View dividerView;
    @BindView(R.id.invite_join)
    TextView inviteJoin;
    @BindView(R.id.invite_preview)
    TextView invitePreview;
    @BindView(R.id.invite_status)
    TextView inviteStatus;
    @BindView(R.id.message_body)
    TextView messageBody;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;

    public BBMChannelInviteView(Context context) {
        this(context, (byte) 0);
    }

    private BBMChannelInviteView(Context context, byte b) {
        // Chains to the working constructor; the byte and char parameters only tell the overloads
        // apart.
        this(context, (char) 0);
    }

    private BBMChannelInviteView(Context context, char c) {
        super(context, null, 0);
        // Inflation uses getContext(), which by now is the context passed to super. Binding must
        // follow inflation, since the bound ids exist only after inflate.
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_channel_invite, this);
        ButterKnife.bind(this);
    }

    public ObservingImageView getChannelAvatar() {
        return this.channelAvatar;
    }

    public TextView getChannelName() {
        return this.channelName;
    }

    public TextView getMessageBody() {
        return this.messageBody;
    }

    public TextView getInviteStatus() {
        return this.inviteStatus;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public ImageView getMessageStatus() {
        return this.messageStatus;
    }

    public View getDividerView() {
        return this.dividerView;
    }

    public TextView getInviteJoin() {
        return this.inviteJoin;
    }

    public TextView getInvitePreview() {
        return this.invitePreview;
    }

    public ViewGroup getButtonContainer() {
        return this.buttonContainer;
    }

    public ViewGroup getChannelBody() {
        return this.channelBody;
    }

    public TextView getChannelDescription() {
        return this.channelDescription;
    }
}
