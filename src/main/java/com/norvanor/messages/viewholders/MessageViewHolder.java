/*
 * Provides the shared chat-bubble view holder that each message type extends. createView builds a
 * ChatBubble, lets the subclass add its content, and records every text view's starting size and
 * the date size as unscaled bases. Each bind then sets sender, merge state, delivery icon, scaled
 * text sizes, avatar, broadcast icon and date separator around the subclass's bindContent.
 * createView must therefore run before bind. The avatar size limits are static, so every holder in
 * the process shares them once they are read. Subclasses change behavior through overridable hooks
 * for text views, the date view, the status icon, fixed width and hidden rows.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.MessageDateFormatter;
import com.norvanor.messages.view.BbmTextMessageView;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.BubbleViews;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TimeFormatter;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class MessageViewHolder<T extends View> implements ItemBinder, BubbleViews {

    private static int avatarSizeMin;
    private static int avatarSizeMax;
    private static int avatarSize;

    /**
     * Held weakly so a holder does not keep its Activity alive. As a result, getActivity() and
     * createBubble can see null once the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Base text sizes in pixels, one for each entry of getTextViews() at creation. Each bind
     * scales from these, so scaling never compounds: a 40px base at factor 1.5 gives 60px on every
     * bind, not 90px on the second.
     */
    private float[] textSizes;
    /**
     * Stays -1 until createView reads the date view's size.
     */
    private float dateTextSize = -1;
    protected ChatBubble bubble;
    protected final boolean showAvatar;
    /**
     * The subclass's content view. createView adds it to the bubble's content container unless the
     * subclass has already attached it.
     */
    T contentView;

    public MessageViewHolder(Activity activity, boolean showAvatar) {
        this.showAvatar = showAvatar;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        bubble = createBubble();
        // Fixed-width holders overwrite the content frame's width with the maximum bubble width
        // dimension.
        if (usesFixedBubbleWidth()) {
            FrameLayout content = (FrameLayout) bubble.findViewById(R.id.bubble_content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.width = getActivity().getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_max_width);
            content.setLayoutParams(params);
        }
        contentView = createContentView(inflater, bubble.contentContainer);
        // A view that already has a parent was attached by the subclass, and adding it a second
        // time would throw.
        if (contentView != null && contentView.getParent() == null) {
            bubble.contentContainer.addView(contentView);
        }
        // This runs after createContentView, so subclasses may return views from their own content
        // here.
        List<TextView> textViews = getTextViews();
        textSizes = new float[textViews.size()];
        for (int i = 0; i < textSizes.length; i++) {
            textSizes[i] = textViews.get(i).getTextSize();
        }
        dateTextSize = getDateView().getTextSize();
        // Loaded while any of the three sizes is still zero. After that, all holders reuse the
        // static values without reading resources again.
        if (showAvatar && (avatarSize == 0 || avatarSizeMin == 0 || avatarSizeMax == 0)) {
            avatarSize = bubble.mMessagePhoto.getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size);
            avatarSizeMin = bubble.mMessagePhoto.getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size_minimum);
            avatarSizeMax = bubble.mMessagePhoto.getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size_maximum);
        }
        return bubble;
    }

    protected ChatBubble createBubble() {
        return new ChatBubble(activityRef.get(), showAvatar);
    }

    public abstract T createContentView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public final void bind(Object object, int position) throws ObservableException {
        // A null item is logged and skipped, which leaves the views from the previous bind in
        // place.
        DecoratedMessage decoratedMessage = (DecoratedMessage) object;
        if (decoratedMessage == null) {
            Logger.info("Decorated message not found at position" + position);
            return;
        }

        Message message = decoratedMessage.message;
        boolean failed = message != null && message.status == Message.MessageStatus.Failed;
        ChatBubble bubble = this.bubble;
        if (bubble.failedIcon != null) {
            bubble.failedIcon.setVisibility(failed ? View.VISIBLE : View.GONE);
        }

        UserProfile sender = Alaskaki.getDataModel().getUser(message.senderUri);
        bubble.setSender(shouldShowTail(decoratedMessage),
                ConversationText.rawName(sender),
                decoratedMessage.colors.headerColor);
        bubble.setMergeWithBubbleBefore(decoratedMessage.mergeBefore);
        // Subclass content is bound before the shared icon, text size and style steps below, so
        // those steps act on what bindContent produced. For example, the recall styling can later
        // replace body text that the subclass set.
        bindContent(decoratedMessage);

        ImageView messageStatus = getStatusIcon();
        if (messageStatus != null) {
            BbmTextMessageView.MessageIcon icon;
            // Holders that show avatars, and broadcast messages, never get a status icon.
            if (!showAvatar && message.type != Message.MessageType.Broadcast) {
                if (decoratedMessage.isConference) {
                    // Conferences only show whether the message was sent.
                    switch (decoratedMessage.message.status) {
                        case Sending:
                        case Pending:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_SENDING;
                            break;
                        case Sent:
                        case Delivered:
                        case Read:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_SENT;
                            break;
                        default:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_NONE;
                            break;
                    }
                } else {
                    // Display message delivery status for user to user messages.
                    switch (decoratedMessage.message.status) {
                        case Sending:
                        case Pending:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_SENDING;
                            break;
                        case Sent:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_SENT;
                            break;
                        case Delivered:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_DELIVERED;
                            break;
                        case Read:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_READ;
                            break;
                        default:
                            icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_NONE;
                            break;
                    }
                }
            } else {
                icon = BbmTextMessageView.MessageIcon.MESSAGE_ICON_NONE;
            }

            // NONE hides the icon entirely. Any other icon sets either the white or the regular
            // drawable, plus the icon's name as the content description.
            if (icon != BbmTextMessageView.MessageIcon.MESSAGE_ICON_NONE) {
                messageStatus.setVisibility(View.VISIBLE);

                if (shouldUseAlternateIcons()) {
                    messageStatus.setImageResource(icon.whiteIconRes);
                } else {
                    messageStatus.setImageResource(icon.iconRes);
                }
                messageStatus.setContentDescription(icon.iconName);
            } else {
                messageStatus.setVisibility(View.GONE);
            }
        }
        updateTextSizes(decoratedMessage);
        TextView dateView = getDateView();
        if (dateView != null) {
            dateView.setText(TimeFormatter.format(getActivity(), message.timestamp));
            if (!isDateTimeStatusHidden()) {
                // For example, a 30px base date size at factor 1.2 gives 36px. The int cast
                // truncates, so factor 1.25 gives 37px rather than 37.5px.
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateTextSize * decoratedMessage.scaleFactor.get().floatValue()));
            }
        }

        // isMessageBodyHidden is checked only when the date/time row is shown. Neither view is
        // made visible again here, so they stay hidden for this holder.
        if (isDateTimeStatusHidden()) {
            bubble.dateTimeStatusContainer.setVisibility(View.GONE);
        } else if (isMessageBodyHidden()) {
            bubble.messageBody.setVisibility(View.GONE);
        }

        if (showAvatar) {
            float scaleFactor = decoratedMessage.scaleFactor.get().floatValue();
            // The scaled size is clamped to the min and max. For example, a 40px avatar at factor
            // 1.5 rounds to 60 and becomes 56 if the maximum is 56px.
            int newSize = Math.max(avatarSizeMin, Math.min(avatarSizeMax, Math.round(avatarSize * scaleFactor)));
            bubble.mMessagePhotoContainer.getLayoutParams().width = newSize;
            ViewGroup.LayoutParams layoutParams = bubble.mMessagePhoto.getLayoutParams();
            layoutParams.height = newSize;
            layoutParams.width = newSize;
            // The avatar is drawn only on the last bubble of a merged run; any bubble followed by
            // a merged one hides it.
            if (decoratedMessage.mergeAfter) {
                bubble.mMessagePhoto.setVisibility(View.GONE);
            } else {
                UserProfile userProfile = Alaskaki.getDataModel().getUser(message.senderUri);
                BbmdsModel model = Alaskaki.getDataModel();
                ChatConversation conversation = model.getConversation(ConversationText.conversationUri(message.conversationId));
                // A public channel conversation shows the channel's picture when the channel
                // lookup has a uri. Private channels and all other chats show the sender's
                // profile.
                if (conversation != null && conversation.isChannel && !conversation.isPrivate) {
                    Channel channel = model.getChannel(conversation.channelUri);
                    if (!android.text.TextUtils.isEmpty(channel.uri)) {
                        bubble.mMessagePhoto.setContent(channel);
                    } else {
                        bubble.mMessagePhoto.setContent(userProfile);
                    }
                } else {
                    bubble.mMessagePhoto.setContent(userProfile);
                }
                bubble.mMessagePhoto.setVisibility(View.VISIBLE);
                bubble.mMessagePhoto.setAnimationAllowed(false);
            }
        }
        // The second argument is true for the last bubble of a run, the one not merged with the
        // next.
        bubble.setBubbleBackground(showAvatar, !decoratedMessage.mergeAfter);

        // Only the first text view gets recall styling, so getTextViews must return at least one
        // view.
        TextView textView = getTextViews().get(0);
        MessageTextStyler.applyStyle(textView, message);

        if (Message.MessageType.Broadcast == message.type) {
            bubble.broadcastIcon.setVisibility(View.VISIBLE);
        } else {
            bubble.broadcastIcon.setVisibility(View.GONE);
        }

        if (decoratedMessage.shouldShowDateSeparator) {
            // Formats the timestamp against the current time, read when bind runs.
            bubble.dateSeparator.setText(MessageDateFormatter.INSTANCE.formatMessageTime(bubble.getContext(), message.timestamp,
                    Calendar.getInstance()));
            bubble.dateSeparator.setVisibility(View.VISIBLE);
        } else {
            bubble.dateSeparator.setVisibility(View.GONE);
        }

        if (bubble.dateTimeStatusContainer != null) {
            // Layout is requested again because the date text, text size and icon set above can
            // change the row's measured size.
            bubble.dateTimeStatusContainer.requestLayout();
            bubble.dateTimeStatusContainer.invalidate();
        }
    }

    public abstract void bindContent(DecoratedMessage decoratedMessage);

    private void updateTextSizes(DecoratedMessage decoratedMessage) {
        List<TextView> textViews = getTextViews();
        if (textViews != null) {
            // Loops over the sizes recorded at creation, so the current list must hold at least
            // that many views.
            for (int i = 0; i < textSizes.length; i++) {
                TextView textView = textViews.get(i);
                float defaultSize = textSizes[i];
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (defaultSize * decoratedMessage.scaleFactor.get().floatValue()));
            }
        }
    }

    public List<TextView> getTextViews() {
        return Collections.singletonList(bubble.messageBody);
    }

    public TextView getDateView() {
        return bubble.messageDate;
    }

    public ImageView getStatusIcon() {
        return bubble.messageStatus;
    }

    public boolean isDateTimeStatusHidden() {
        return false;
    }

    public boolean isMessageBodyHidden() {
        return false;
    }

    public boolean usesFixedBubbleWidth() {
        return false;
    }

    protected boolean shouldShowTail(DecoratedMessage decoratedMessage) {
        // By default the tail and sender name appear only in conferences, and only on the first
        // bubble of a merged run.
        return !decoratedMessage.mergeBefore && decoratedMessage.isConference;
    }

    public final Activity getActivity() {
        return activityRef.get();
    }

    public boolean shouldUseAlternateIcons() {
        return false;
    }

    /**
     * Writes into the view's current layout params in place, so the view must already have layout
     * params.
     */
    protected static void setViewSize(View view, Point point) {
        view.getLayoutParams().width = point.x;
        view.getLayoutParams().height = point.y;
    }
}
