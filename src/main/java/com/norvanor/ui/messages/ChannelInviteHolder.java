/*
 * Draws one channel invitation inside a chat bubble. createView picks the incoming or outgoing
 * bubble, inflates the invite content into it, looks up its views and wires the click listeners
 * once. bind and recycle use those views, so createView must run first. Each bind stores the
 * message and fills the views from the data model, looking up the invitation by the message's
 * invitation id and then the channel by the invitation's URI. The listeners read the stored
 * message at click time, and recycle clears it, so a click on a recycled view does nothing.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChannelInvite;
import com.norvanor.chat.Message;
import com.norvanor.log.Logger;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

/**
 * A channel invitation in a conversation, in the old bubble style: the invitation's text, the
 * channel's picture, name and description, and buttons to preview or join it. The new bubble
 * style draws it with com.norvanor.messages.viewholders.ChannelInviteViewHolder.
 */
public final class ChannelInviteHolder implements ItemBinder, BubbleViews {
    private final Context context;
    private final boolean incoming;
    final ChannelInviteListener listener;
    /**
     * While active, joining and previewing are disabled.
     */
    private final Passphrases.KeyExchangeListener policy;
    private ChatBubbleHolder bubble;
    private TextView bodyText;
    private ObservingImageView avatar;
    private TextView nameText;
    private TextView descriptionText;
    private TextView statusText;
    private View joinButton;
    private View previewButton;
    private View buttonContainer;
    /**
     * The message of the last bind, read when a button is pressed.
     */
    Message message;

    public ChannelInviteHolder(Context context, boolean incoming, ChannelInviteListener listener, Passphrases.KeyExchangeListener policy) {
        this.context = context;
        this.incoming = incoming;
        this.listener = listener;
        this.policy = policy;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // The direction is fixed by the constructor, so one holder only ever draws incoming
        // bubbles or only outgoing ones.
        this.bubble = this.incoming ? new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent) : new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.new_chat_bubble_channel_invite);
        this.bodyText = (TextView) content.findViewById(R.id.message_body);
        this.avatar = (ObservingImageView) content.findViewById(R.id.channel_avatar);
        this.nameText = (TextView) content.findViewById(R.id.channel_name);
        this.descriptionText = (TextView) content.findViewById(R.id.channel_description);
        this.statusText = (TextView) content.findViewById(R.id.invite_status);
        this.joinButton = content.findViewById(R.id.invite_join);
        this.previewButton = content.findViewById(R.id.invite_preview);
        this.buttonContainer = content.findViewById(R.id.button_container);
        this.bubble.styleText(this.bodyText);
        // The same preview handler serves the preview button and the channel body, so tapping the
        // card also opens the preview. bind never disables the body, which is why the policy is
        // checked again here at click time.
        View.OnClickListener preview = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Preview Clicked", ChannelInviteHolder.class);
                if (ChannelInviteHolder.this.message != null && (ChannelInviteHolder.this.policy == null || !ChannelInviteHolder.this.policy.isActive())) {
                    ChannelInviteHolder.this.listener.onPreviewClicked(ChannelInviteHolder.this.message);
                }
            }
        };
        this.previewButton.setOnClickListener(preview);
        content.findViewById(R.id.channel_body).setOnClickListener(preview);
        this.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Join Clicked", ChannelInviteHolder.class);
                // Join checks only that a message is bound; the policy reaches it through the
                // enabled state that bind sets.
                if (ChannelInviteHolder.this.message != null) {
                    // The message id is the source of the subscribe request.
                    ChannelInviteHolder.this.listener.onJoinClicked(ChannelInviteHolder.this.message, ChannelInviteHolder.this.message.id);
                }
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        // The message is stored before anything else, so the listeners act on this item even when
        // bind returns early.
        this.message = decorated.message;
        this.bubble.bindMessage(decorated);
        // The body text size follows the decorated message's current scale factor.
        MessageViewHelper.setTextSizeScaled(this.bodyText, decorated.scaleFactor.get().floatValue());
        // Both lookups may throw ObservableException, which passes to the caller and leaves the
        // views partly updated.
        ChannelInvite invitation = Alaskaki.getDataModel().getChannelInvitation(this.message.channelInvitationId);
        Channel channel = Alaskaki.getDataModel().getChannel(invitation.channelUri);
        // Until both are known the bubble shows no channel and no buttons.
        if (invitation.exists != TriState.YES || channel.exists != TriState.YES) {
            this.nameText.setText("");
            this.descriptionText.setText("");
            this.statusText.setText("");
            this.buttonContainer.setVisibility(View.GONE);
            return;
        }
        this.bodyText.setText(invitation.messageText);
        this.nameText.setText(channel.name);
        this.descriptionText.setText(channel.description);
        // INVISIBLE rather than GONE keeps the description's space, so cards with and without a
        // description have the same layout.
        this.descriptionText.setVisibility(TextUtils.isEmpty(channel.description) ? View.INVISIBLE : View.VISIBLE);
        this.avatar.setObservableImage(Alaskaki.getDataModel().getAvatarOrDefault(channel.avatarUri));
        // A null policy leaves both buttons enabled, and the policy's state is read only at bind
        // time.
        boolean enabled = this.policy == null || !this.policy.isActive();
        this.joinButton.setEnabled(enabled);
        this.previewButton.setEnabled(enabled);
        if (!invitation.incoming) {
            // The sender sees how the invitation went, and no buttons.
            int status = invitation.status == ChannelInvite.InviteStatus.Error ? R.string.channel_invite_status_error
                    : invitation.status == ChannelInvite.InviteStatus.Accepted ? R.string.channel_invite_status_accepted
                    : R.string.channel_invite_status_pending;
            // Error maps to the error string, Accepted to the accepted string, and any other
            // status to pending.
            this.statusText.setText(status);
            this.buttonContainer.setVisibility(View.GONE);
        } else if (channel.subscribed || channel.isOwner || invitation.status == ChannelInvite.InviteStatus.Accepted) {
            this.statusText.setText(R.string.invite_channel_joined);
            this.buttonContainer.setVisibility(View.GONE);
        } else {
            this.statusText.setText("");
            this.buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void recycle() {
        // Clearing message here stops the listeners from acting on a recycled view. Name,
        // description and status are left for the next bind to overwrite.
        this.bubble.clear();
        this.message = null;
        this.bodyText.setText(null);
        this.avatar.clear();
    }

    @Override
    public final List<View> getViews() {
        // Only the body text is exposed through BubbleViews.
        return Collections.singletonList((View) this.bodyText);
    }

    /**
     * Told when the user opens the invited channel's preview or joins it; timestamp is the
     * message id passed on as the source of the subscribe request.
     */
    public interface ChannelInviteListener {
        void onPreviewClicked(Message message);

        void onJoinClicked(Message message, long timestamp);
    }
}
