/*
 * Renders a chat message that carries a channel invitation inside a fixed-width bubble, layered on
 * the shared binding in MessageViewHolder. createContentView builds one BBMChannelInviteView with
 * its preview and body click listeners. bindContent looks up the invitation and then its channel
 * in the data model, and fills in the text, avatar, join button and status line. When either
 * lookup does not report existence, the card shows a placeholder with a default avatar and no
 * buttons, and a message with no invitation id leaves the card as the last bind left it. recycle
 * detaches the listeners and clears the avatar, and the next bind reinstalls them.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelInvite;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMChannelInviteView;
import com.norvanor.ui.messages.ChannelInviteHolder;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MessageViewHolder.createView calls createContentView before getTextViews and getDateView. So
 * inviteView is already set by the time those getters, bindContent or recycle run.
 */
public final class ChannelInviteViewHolder extends MessageViewHolder {
    /**
     * Receives the preview and join callbacks, always with the message bound at click time.
     */
    final ChannelInviteHolder.ChannelInviteListener listener;
    private final Activity activity;
    /**
     * Updated on every bind. The click listeners created in createContentView read it at click
     * time, so they always act on the currently bound message.
     */
    Message currentMessage;
    private BBMChannelInviteView inviteView;
    private View.OnClickListener previewClickListener;
    private View.OnClickListener channelBodyClickListener;

    /**
     * May be null. Body clicks then always reach the listener, and the join and preview buttons
     * keep whatever enabled state they already had.
     */
    private final Passphrases.KeyExchangeListener policyChecker;

    public ChannelInviteViewHolder(Activity activity,
                                boolean showAvatar,
                                final ChannelInviteHolder.ChannelInviteListener listener,
                                Passphrases.KeyExchangeListener policyChecker) {
        super(activity, showAvatar);
        this.activity = activity;
        this.listener = listener;
        this.policyChecker = policyChecker;
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        // The preview and body listeners are created once per view, cleared in recycle() and
        // installed again on each bind.
        inviteView = new BBMChannelInviteView(activity);
        // This listener is not gated by the policy checker. When the checker is active,
        // bindContent disables the preview view instead, so this click is not delivered.
        previewClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Logger.logGesture("Preview Clicked", ChannelInviteHolder.class);
                listener.onPreviewClicked(currentMessage);
            }
        };
        inviteView.getInvitePreview().setOnClickListener(previewClickListener);
        channelBodyClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Logger.logGesture("Channel body clicked", ChannelInviteHolder.class);
                // The body leads to the same preview action, but only while no key-exchange policy
                // is active. A null checker counts as inactive.
                if (policyChecker == null || !policyChecker.isActive()) {
                    listener.onPreviewClicked(currentMessage);
                }
            }
        };
        inviteView.getChannelBody().setOnClickListener(channelBodyClickListener);
        return inviteView;
    }

    @Override
    public final boolean usesFixedBubbleWidth() {
        // Returning true makes MessageViewHolder.createView set the bubble content to the fixed
        // maximum chat bubble width.
        return true;
    }

    @Override
    public final void bindContent(DecoratedMessage decoratedMessage) {
        currentMessage = decoratedMessage.message;
        // Both listeners are installed again because recycle() sets them to null. Without this, a
        // reused view would stop answering preview and body taps.
        inviteView.getInvitePreview().setOnClickListener(previewClickListener);
        inviteView.getChannelBody().setOnClickListener(channelBodyClickListener);
        if (!TextUtils.isEmpty(currentMessage.channelInvitationId)) {
            final ChannelInvite invitation = Alaskaki.getDataModel().getChannelInvitation(currentMessage.channelInvitationId);
            // Any value other than YES shows the placeholder instead of channel details.
            if (invitation.exists == TriState.YES) {
                // Because the recall status here is Failed, the middle branch applies to every
                // message that is neither Ping nor Broadcast. A Ping gets the ping string, and a
                // Broadcast falls through to its raw message text.
                if (currentMessage.recallStatus == Message.RecallStatus.Failed) {
                    Message message = currentMessage;
                    inviteView.getMessageBody().setText(Message.MessageType.Ping == message.type
                            ? getActivity().getResources().getString(R.string.conversation_ping)
                            : Message.MessageType.Broadcast != message.type && Message.RecallStatus.Unspecified != message.recallStatus
                            ? ConversationText.getMessageText(getActivity(), Alaskaki.getDataModel(), message)
                            : message.message);
                } else {
                    // In the normal case the body shows the invitation's own text rather than the
                    // message text.
                    inviteView.getMessageBody().setText(invitation.messageText);
                }
                final Channel channel = Alaskaki.getDataModel().getChannel(invitation.channelUri);
                if (channel.exists == TriState.YES) {
                    // Re-created on each bind so it captures this bind's channel.
                    inviteView.getInviteJoin().setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Logger.logGesture("Join Clicked", ChannelInviteHolder.class);
                            listener.onJoinClicked(currentMessage, currentMessage.id);
                        }
                    });

                    String channelName = StringUtils.isBlank(channel.name) ? channel.name : channel.name;
                    inviteView.getChannelName().setText(channelName);

                    String description = channel.description;
                    inviteView.getChannelDescription().setText(description);
                    // INVISIBLE rather than GONE, so an empty description still keeps its layout
                    // space in the card.
                    inviteView.getChannelDescription().setVisibility(TextUtils.isEmpty(description) ? View.INVISIBLE : View.VISIBLE);

                    // A loader sized to the avatar dimension is created on every bind.
                    LegacyImageLoader imageLoader = new LegacyImageLoader(activity, activity.getResources().getDimensionPixelSize(R.dimen.avatar_size));
                    imageLoader.loadImage(channel.avatarUri, inviteView.getChannelAvatar());

                    // With no checker, the enabled state is not touched here.
                    if (policyChecker != null) {
                        if (policyChecker.isActive()) {
                            inviteView.getInviteJoin().setEnabled(false);
                            inviteView.getInvitePreview().setEnabled(false);
                        } else {
                            inviteView.getInviteJoin().setEnabled(true);
                            inviteView.getInvitePreview().setEnabled(true);
                        }
                    }

                    // Incoming invites end in one of three states: restricted channel, already
                    // joined, or joinable with buttons. Outgoing invites show only a status label.
                    if (invitation.incoming) {
                        // Clears the status line first; the restricted and joined branches then
                        // set their own text.
                        setInviteStatus("");
                        if (channel.disabled) {
                            setButtonVisibility(View.GONE);
                            inviteView.getInviteStatus().setText(activity.getResources().getString(R.string.channel_restricted));
                            inviteView.getInviteStatus().setVisibility(View.VISIBLE);
                        } else {

                            // An accepted invite, a subscription and ownership all count as
                            // already being in the channel, so the join buttons are hidden.
                            boolean adminOrInChannel = invitation.status == ChannelInvite.InviteStatus.Accepted
                                    || channel.subscribed
                                    || channel.isOwner;
                            if (adminOrInChannel) {
                                setButtonVisibility(View.GONE);
                                inviteView.getInviteStatus().setText(activity.getResources().getString(R.string.invite_channel_joined));
                                inviteView.getInviteStatus().setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    // Buttons are hidden when the channel service is not allowed
                                    // or is blocked by policy, and shown for any other state.
                                    ChannelUtil.ServiceStatus channelState = Alaskaki.getDataModel().getChannelsState();
                                    boolean isBlocked = channelState == ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED
                                            || channelState == ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY;
                                    setButtonVisibility(isBlocked ? View.GONE : View.VISIBLE);
                                } catch (ObservableException ignored) {
                                    // The buttons keep their current visibility.
                                }
                                // A joinable invite shows its buttons but no status text.
                                hideInviteStatus();
                            }
                        }
                    } else {
                        int stringId;
                        // Error and Accepted get their own labels; every other status, including
                        // any not listed here, reads as pending.
                        if (invitation.status == ChannelInvite.InviteStatus.Error) {
                            stringId = R.string.channel_invite_status_error;
                        } else if (invitation.status == ChannelInvite.InviteStatus.Accepted) {
                            stringId = R.string.channel_invite_status_accepted;
                        } else {
                            stringId = R.string.channel_invite_status_pending;
                        }
                        setInviteStatus(activity.getString(stringId));
                        // Outgoing invites never show the join or preview buttons.
                        setButtonVisibility(View.GONE);
                    }
                } else {
                    // The channel is not known, so the name, description and buttons from an
                    // earlier bind are cleared.
                    showPlaceholder(Alaskaki.getDataModel());
                }
            } else {
                showPlaceholder(Alaskaki.getDataModel());
            }
        }
    }

    @Override
    public final void recycle() {
        // Removes the preview and body listeners until the next bind. The join listener stays and
        // is replaced only by a later bind that finds the channel.
        inviteView.getInvitePreview().setOnClickListener(null);
        inviteView.getChannelBody().setOnClickListener(null);
        inviteView.getChannelAvatar().clear();
    }

    @Override
    public final List<View> getViews() {
        // Only the bubble container is reported, and it holds the whole invite card.
        return Collections.singletonList(bubble.container);
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        // True makes MessageViewHolder.bind hide the bubble's own date/time/status row. The date
        // and status icon shown are the ones inside the invite view, returned by getDateView and
        // getStatusIcon.
        return true;
    }

    @Override
    public final TextView getDateView() {
        return inviteView.getMessageDate();
    }

    @Override
    public final List<TextView> getTextViews() {
        // Only the message body is scaled with the conversation text size. As the first entry, it
        // is also the view that MessageViewHolder.bind restyles for recall status.
        return Arrays.asList(inviteView.getMessageBody());
    }

    @Override
    public final ImageView getStatusIcon() {
        return inviteView.getMessageStatus();
    }

    private void hideInviteStatus() {
        // Clears the text as well as hiding it, and INVISIBLE keeps the line's space.
        inviteView.getInviteStatus().setText("");
        inviteView.getInviteStatus().setVisibility(View.INVISIBLE);
    }

    private void showPlaceholder(BbmdsModel dataModel) {
        // Shows the model's default avatar in place of a channel avatar.
        inviteView.getChannelAvatar().setImageDrawable(dataModel.avatarLoader.getDefaultAvatarDrawable());
        inviteView.getChannelName().setText("");
        inviteView.getChannelDescription().setText("");
        setButtonVisibility(View.GONE);
        hideInviteStatus();
    }

    private void setInviteStatus(String text) {
        // An empty string hides the line while keeping its space; any other text shows it.
        inviteView.getInviteStatus().setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        inviteView.getInviteStatus().setText(text);
    }

    private void setButtonVisibility(int visibility) {
        // The divider is toggled together with the button row, so it never shows above an empty
        // row.
        inviteView.getButtonContainer().setVisibility(visibility);
        inviteView.getDividerView().setVisibility(visibility);
    }
}
