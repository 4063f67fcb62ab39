/*
 * ChatBubbleHolder builds the outer frame of one chat row. The constructor inflates a root layout
 * and finds the date header and the content container. A caller then adds the type-specific body
 * through inflateContent, fills the row with bindMessage or bindSummary, and calls clear before
 * the row is reused. The incoming and outgoing subclasses choose the root layout and give the body
 * its default bubble background and text colors. The incoming subclass also shows a sender name
 * and an avatar sized by the row's scale factor. statusIcon and priorityIcon are only set by
 * inflateContent, so the status and priority steps in the bind methods do nothing until content
 * has been inflated.
 */
package com.norvanor.ui.messages;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.SendEditText;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;

public abstract class ChatBubbleHolder {
    /**
     * Parent that inflateContent adds body views to; its layout params decide the body's width
     * and, for outgoing rows, its gravity.
     */
    private final ViewGroup contentContainer;
    private final TextView dateText;
    private final View headerView;
    /**
     * Points to the view most recently added by inflateContent; with a priority wrapper this is
     * the wrapper, not the inner layout.
     */
    protected View contentView;
    ImageView statusIcon;
    /**
     * Stays null unless content was inflated with hasPriority true, and bindMessage and clear test
     * it before use.
     */
    private ImageView priorityIcon;
    protected final View rootView;

    /**
     * Adds a sender avatar and name to the row; merged rows hide the avatar but keep its
     * container, which holds its scaled width.
     */
    public static final class IncomingBubbleHolder extends ChatBubbleHolder {
        /**
         * These sizes are shared by every incoming holder and read from dimension resources the
         * first time one is built; a value of 0 means it has not been loaded yet.
         */
        private static int avatarSize;
        private static int minAvatarSize;
        private static int maxAvatarSize;
        private final View avatarContainer;
        /**
         * Field initializers run after the super constructor returns, so rootView is already
         * inflated when this lookup runs.
         */
        private final AvatarView avatarView = ((AvatarView) this.rootView.findViewById(R.id.message_photo));
        private final TextView senderName;

        public IncomingBubbleHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater, container, R.layout.chat_bubble_generic_incoming);
            // A long press on an avatar puts a quote of that user's name at the start of the
            // message input.
            this.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    // The input is found from the window's root view because the holder keeps no
                    // reference to it; if the view is not a SendEditText, false is returned and
                    // the press is not consumed.
                    View textInput = v.getRootView().findViewById(R.id.message_input_text);
                    if (textInput instanceof SendEditText) {
                        SendEditText view = (SendEditText) textInput;
                        String currentText = view.getText().toString();
                        String at = v.getContext().getString(R.string.quote_at_user_name, new Object[]{IncomingBubbleHolder.this.avatarView.getUserName()});
                        // The quote is added only when the text does not already start with it, so
                        // repeated presses do not stack it; "hello" becomes the quote, a space,
                        // then "hello".
                        if (!currentText.startsWith(at)) {
                            view.setText(at + " " + currentText);
                        }
                        // The cursor is always moved to the end, even when the text was left
                        // unchanged.
                        view.setSelection(view.getText().length());
                        return true;
                    }
                    return false;
                }
            });
            this.senderName = (TextView) this.rootView.findViewById(R.id.message_sender);
            this.avatarContainer = this.rootView.findViewById(R.id.message_photo_container);
            if (avatarSize == 0 || minAvatarSize == 0 || maxAvatarSize == 0) {
                avatarSize = this.avatarView.getResources().getDimensionPixelSize(R.dimen.conversation_chat_bubble_avatar_size);
                minAvatarSize = this.avatarView.getResources().getDimensionPixelSize(R.dimen.conversation_chat_bubble_avatar_size_minimum);
                maxAvatarSize = this.avatarView.getResources().getDimensionPixelSize(R.dimen.conversation_chat_bubble_avatar_size_maximum);
            }
        }

        @Override
        public final void bindSummary(DecoratedGroupChat decoratedGroupChat, ImageFetcher imageFetcher) {
            super.bindSummary(decoratedGroupChat, imageFetcher);
            // The scale is applied first, so the avatar's size is right before it becomes visible.
            applyAvatarScale(((Float) decoratedGroupChat.scaleFactor.get()).floatValue());
            com.norvanor.group.GroupMessage groupMessage = decoratedGroupChat.groupChat;
            Contact contact;
            if (decoratedGroupChat.mergeBefore) {
                this.avatarView.setVisibility(View.GONE);
            } else {
                // The sender is looked up only for rows that start a run; a merged row shows just
                // the bubble, under the name of the row above it.
                contact = Alaskaki.getUiModels().getGroupContact(groupMessage.senderUri);
                com.google.common.base.Optional<UserProfile> userProfile = ConversationText.loadContactForPresence(contact);
                this.senderName.setVisibility(View.VISIBLE);
                this.senderName.setText(ConversationText.getContactName(userProfile, contact));
                this.avatarView.setVisibility(View.VISIBLE);
                this.avatarView.setGroupContent(contact, imageFetcher);
            }
            this.avatarContainer.setVisibility(View.VISIBLE);
            BubbleStyle bubbleStyle = decoratedGroupChat.colors;
            // When colors is null, the body keeps the incoming background that inflateContent set.
            if (bubbleStyle != null) {
                applyStyle(this.contentView, bubbleStyle);
            }
        }

        @Override
        public final void bindMessage(DecoratedMessage decoratedMessage) {
            super.bindMessage(decoratedMessage);
            applyAvatarScale(((Float) decoratedMessage.scaleFactor.get()).floatValue());
            if (decoratedMessage.mergeBefore) {
                this.avatarView.setVisibility(View.GONE);
            } else {
                Channel channel;
                Message message = decoratedMessage.message;
                UserProfile user = Alaskaki.getDataModel().getUser(message.senderUri);
                // The sender name is shown only in conferences and is left untouched otherwise.
                if (decoratedMessage.isConference) {
                    this.senderName.setVisibility(View.VISIBLE);
                    this.senderName.setText(ConversationText.rawName(user));
                }
                BbmdsModel dataModel = Alaskaki.getDataModel();
                ChatConversation conversation = dataModel.getConversation(ConversationText.conversationUri(message.conversationId));
                // The channel avatar is used only for channel conversations  that are not
                // private and whose channel has an avatar URL. Otherwise the sender's avatar is
                // shown.
                if (conversation == null || !conversation.isChannel || conversation.isPrivate) {
                    this.avatarView.setContent(user);
                } else {
                    channel = dataModel.getChannel(conversation.channelUri);
                    if (android.text.TextUtils.isEmpty(channel.avatarUri)) {
                        this.avatarView.setContent(user);
                    } else {
                        this.avatarView.setContent(channel);
                    }
                }
                this.avatarView.setVisibility(View.VISIBLE);
                this.avatarView.setAnimationAllowed(false);
            }
            this.avatarContainer.setVisibility(View.VISIBLE);
            // The per-message colors replace the default incoming background and set the sender
            // name's color.
            applyStyle(this.contentView, decoratedMessage.colors);
        }

        @Override
        public final void styleText(TextView text) {
            // Always uses the incoming palette, whatever per-message colors a row is later given.
            text.setTextColor(text.getResources().getColor(BubbleStyle.INCOMING.textColor));
            text.setLinkTextColor(text.getResources().getColor(BubbleStyle.INCOMING.highlightColor));
        }

        @Override
        public final View inflateContent(LayoutInflater inflater, int layoutId) {
            // Goes through the three-argument override so the default incoming background is set
            // on every path.
            return inflateContent(inflater, layoutId, false);
        }

        @Override
        public final View inflateContent(LayoutInflater inflater, int layoutId, boolean hasPriority) {
            // With hasPriority, the returned view is the priority wrapper, so the background is
            // set on the wrapper.
            View view = super.inflateContent(inflater, layoutId, hasPriority);
            view.setBackgroundResource(BubbleStyle.INCOMING.backgroundRes);
            return view;
        }

        private void applyStyle(View contentView, BubbleStyle bubbleStyle) {
            contentView.setBackgroundResource(bubbleStyle.backgroundRes);
            this.senderName.setTextColor(contentView.getResources().getColor(bubbleStyle.headerColor));
        }

        private void applyAvatarScale(float scaleFactor) {
            // Scales the base size and clamps it to the minimum and maximum; with a base of 40, a
            // minimum of 24 and a maximum of 56, a factor of 1.5 gives 60, which is clamped to 56,
            // and a factor of 0.5 gives 20, which is raised to 24.
            int size = Math.max(minAvatarSize, Math.min(maxAvatarSize, Math.round(((float) avatarSize) * scaleFactor)));
            // Only the container's width is set; the avatar itself gets the same size for both
            // width and height, so it stays square.
            this.avatarContainer.getLayoutParams().width = size;
            ViewGroup.LayoutParams params = this.avatarView.getLayoutParams();
            params.height = size;
            params.width = size;
        }

        @Override
        public final void clear() {
            // Recycles the avatar and clears the sender name on top of the base reset, so a reused
            // row does not show the previous sender.
            super.clear();
            this.avatarView.recycle();
            this.senderName.setText(null);
        }
    }

    /**
     * Has no avatar or sender name and right-aligns its body inside the content container.
     */
    public static final class OutgoingBubbleHolder extends ChatBubbleHolder {
        public OutgoingBubbleHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater, container, R.layout.chat_bubble_generic_outgoing);
        }

        @Override
        public final void styleText(TextView text) {
            text.setLinkTextColor(text.getResources().getColor(BubbleStyle.OUTGOING.highlightColor));
            text.setTextColor(text.getResources().getColor(BubbleStyle.OUTGOING.textColor));
        }

        @Override
        public final View inflateContent(LayoutInflater inflater, int layoutId) {
            return inflateContent(inflater, layoutId, false);
        }

        @Override
        public final View inflateContent(LayoutInflater inflater, int layoutId, boolean hasPriority) {
            View view = super.inflateContent(inflater, layoutId, hasPriority);
            view.setBackgroundResource(BubbleStyle.OUTGOING.backgroundRes);
            ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.RIGHT;
            return view;
        }
    }

    public ChatBubbleHolder(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // The view is inflated with attachToRoot false; the caller gets it from getRootView and
        // adds it to its own parent.
        this.rootView = inflater.inflate(layoutId, container, false);
        this.dateText = (TextView) this.rootView.findViewById(R.id.message_date);
        this.contentContainer = (ViewGroup) this.rootView.findViewById(R.id.content_specific_container);
        this.headerView = this.rootView.findViewById(R.id.message_header);
    }

    public View inflateContent(LayoutInflater inflater, int layoutId) {
        return inflateContent(inflater, layoutId, false);
    }

    /**
     * Adds a new child to the content container on each call and points contentView and statusIcon
     * at the newest one. With hasPriority, the body is nested inside a priority wrapper that holds
     * the priority icon. The status icon is searched for inside the wrapper, so it is found in
     * either layout.
     */
    public View inflateContent(LayoutInflater inflater, int layoutId, boolean hasPriority) {
        if (hasPriority) {
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.priority_message_content_view, this.contentContainer, false);
            this.contentContainer.addView(container);
            container.addView(inflater.inflate(layoutId, container, false));
            this.contentView = container;
            this.priorityIcon = (ImageView) this.contentView.findViewById(R.id.priority);
        } else {
            this.contentView = inflater.inflate(layoutId, this.contentContainer, false);
            this.contentContainer.addView(this.contentView);
        }
        this.statusIcon = (ImageView) this.contentView.findViewById(R.id.message_status);
        return this.contentView;
    }

    /**
     * Fills the header and icons from a message; the subclasses call this first and then add their
     * own parts.
     */
    public void bindMessage(DecoratedMessage decoratedMessage) {
        Message message = decoratedMessage.message;
        Logger.debug("Update view for message: " + message.id + ", status: " + message.status + String.valueOf(ChatBubbleHolder.class));
        // A row merged with the one before it hides its whole header, so runs of messages show a
        // single date.
        if (decoratedMessage.mergeBefore) {
            this.headerView.setVisibility(View.GONE);
        } else {
            this.headerView.setVisibility(View.VISIBLE);
            this.dateText.setText(TimeFormatter.formatMessageTime(this.rootView.getContext(), message.timestamp));
        }
        float scaleFactor = ((Float) decoratedMessage.scaleFactor.get()).floatValue();
        if (this.statusIcon != null) {
            applyStatusScale(scaleFactor);
            MessageViewHelper.setMessageIcon(decoratedMessage.suppressReceiptDisplay, message, this.statusIcon);
        }
        if (this.priorityIcon != null) {
            // The priority mark is shown only when the message has not been recalled and is either
            // high priority or a ping; a recalled high-priority message therefore hides it.
            boolean showPriority = message.recallStatus != Message.RecallStatus.Recalled
                    && (message.priority == Message.Priority.High || message.type == Message.MessageType.Ping);
            if (showPriority) {
                boolean isRtl = UiUtils.isRtlConfiguration(Alaskaki.getInstance().getResources().getConfiguration());
                // The border goes on the right in right-to-left layouts and on the left otherwise.
                this.priorityIcon.setBackgroundResource(isRtl ? R.drawable.priority_border_right : R.drawable.priority_border_left);
                this.priorityIcon.setImageResource(R.drawable.priority);
                MessageViewHelper.setImageWidthScaled(this.priorityIcon, scaleFactor);
                this.priorityIcon.setVisibility(View.VISIBLE);
                // Returning here skips the GONE step below, which works as the else branch.
                return;
            }
            this.priorityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Like bindMessage, but takes its time from the group message and uses the recalled-state
     * status icon instead of the delivery icon; it never touches the priority icon.
     */
    public void bindSummary(DecoratedGroupChat decoratedGroupChat, ImageFetcher imageFetcher) {
        com.norvanor.group.GroupMessage groupMessage = decoratedGroupChat.groupChat;
        if (decoratedGroupChat.mergeBefore) {
            this.headerView.setVisibility(View.GONE);
        } else {
            this.headerView.setVisibility(View.VISIBLE);
            this.dateText.setText(TimeFormatter.formatMessageTime(this.rootView.getContext(), groupMessage.timestamp));
        }
        float scaleFactor = ((Float) decoratedGroupChat.scaleFactor.get()).floatValue();
        if (this.statusIcon != null) {
            applyStatusScale(scaleFactor);
            MessageViewHelper.setRecalledStatusIcon(groupMessage, this.statusIcon);
        }
    }

    public abstract void styleText(TextView textView);

    public final View getRootView() {
        return this.rootView;
    }

    public final void setFullWidth() {
        // The content spans the row.
        this.contentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void applyStatusScale(float scaleFactor) {
        MessageViewHelper.setImageHeightScaled(this.statusIcon, scaleFactor);
    }

    /**
     * Resets only the date and the icon images; visibility is set again on each bind.
     */
    public void clear() {
        this.dateText.setText(null);
        if (this.statusIcon != null) {
            this.statusIcon.setImageDrawable(null);
        }
        if (this.priorityIcon != null) {
            this.priorityIcon.setImageDrawable(null);
            // A resource id of 0 removes the border drawable that bindMessage set.
            this.priorityIcon.setBackgroundResource(0);
        }
    }
}
