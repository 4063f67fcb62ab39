/*
 * Builds and binds one chat-bubble row for a group conversation message, leaving the
 * message-specific inner view to subclasses. createView must run first. It builds the ChatBubble,
 * inserts the subclass content view, and records the unscaled text sizes of getTextViews() and of
 * the bubble date. bind then sets merging, delegates to bindContent, and scales text and avatar by
 * the item's scaleFactor from those stored originals. It also fills in the sender, date and date
 * separator and picks the bubble background. Subclasses steer the layout through hook methods for
 * fixed width, hidden date/status and hidden body.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.MessageDateFormatter;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.BubbleViews;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.image.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class BaseGroupMessageHolder<T extends View> implements ItemBinder, BubbleViews {
    /**
     * Avatar pixel sizes shared by every holder instance. The first createView that shows an
     * avatar reads them from resources, and a zero in any of them triggers a reload.
     */
    private static int avatarSize;
    private static int avatarSizeMaximum;
    private static int avatarSizeMinimum;
    /**
     * Held weakly so a holder kept by a list does not keep the Activity alive; getActivity()
     * returns null once the Activity is collected.
     */
    private final WeakReference<Activity> activityRef;
    ChatBubble bubble;
    private T contentView;
    /**
     * Unscaled pixel size of the bubble date text, captured in createView; it is -1 until then.
     */
    private float dateTextSize = -1.0f;
    private ImageFetcher imageLoader;
    /**
     * Unscaled pixel sizes of the views returned by getTextViews(), in the same order as that list
     * had in createView.
     */
    private float[] textSizes;
    protected final boolean showAvatar;

    /**
     * Fills the subclass content view for one message. bind calls it before applyTextSizes, so any
     * text size set here on a view in getTextViews() is replaced by the scaled original.
     */
    public abstract void bindContent(DecoratedGroupChat decoratedGroupChat);

    /**
     * Builds the view placed in the bubble's content container; a null result, or a view that
     * already has a parent, is not added.
     */
    public abstract T createContentView();

    public BaseGroupMessageHolder(Activity activity, boolean showAvatar, ImageFetcher imageLoader) {
        this.showAvatar = showAvatar;
        this.activityRef = new WeakReference<>(activity);
        this.imageLoader = imageLoader;
    }

    protected ChatBubble createBubble() {
        return new ChatBubble(this.activityRef.get(), this.showAvatar);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup parent) {
        this.bubble = createBubble();
        if (this.bubble.messageStatus != null) {
            this.bubble.messageStatus.setVisibility(View.GONE);
        }
        // Fixed-width subclasses get the content container widened to the bubble maximum-width
        // dimension.
        if (hasFixedWidth()) {
            FrameLayout contentContainer = (FrameLayout) this.bubble.findViewById(R.id.bubble_content);
            ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
            layoutParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_max_width);
            contentContainer.setLayoutParams(layoutParams);
        }
        // The content view is created before getTextViews() is read, because subclass overrides
        // return views that live inside the content view.
        this.contentView = createContentView();
        if (this.contentView != null && this.contentView.getParent() == null) {
            this.bubble.contentContainer.addView(this.contentView);
        }
        // Sizes are recorded once from the fresh views so each bind scales from the original
        // value. For example, 14px at factor 1.5 gives 21px on every bind instead of growing to
        // 21px and then 31px.
        List<TextView> textViews = getTextViews();
        this.textSizes = new float[textViews.size()];
        for (int i = 0; i < this.textSizes.length; i++) {
            this.textSizes[i] = textViews.get(i).getTextSize();
        }
        this.dateTextSize = this.bubble.messageDate.getTextSize();
        // Loaded once per process when avatars are shown; later holders reuse the static values.
        if (this.showAvatar && (avatarSize == 0 || avatarSizeMinimum == 0 || avatarSizeMaximum == 0)) {
            Resources resources = this.bubble.getResources();
            avatarSize = resources.getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size);
            avatarSizeMinimum = resources.getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size_minimum);
            avatarSizeMaximum = resources.getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_avatar_size_maximum);
        }
        return this.bubble;
    }

    /**
     * Copies the size into the view's existing layout params without calling setLayoutParams or
     * requestLayout.
     */
    protected static void setViewSize(View view, Point viewSize) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = viewSize.x;
        layoutParams.height = viewSize.y;
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        int i = 0;
        DecoratedGroupChat decorated = (DecoratedGroupChat) item;
        if (decorated == null) {
            Logger.warn("Decorated message not found at position" + position, new Object[0]);
            return;
        }
        this.bubble.setMergeWithBubbleBefore(decorated.mergeBefore);
        bindContent(decorated);
        applyTextSizes(decorated);
        TextView dateTextView = getDateView();
        if (dateTextView != null) {
            dateTextView.setText(TimeFormatter.formatTime(getActivity(), decorated.groupChat.timestamp));
            // The date size is scaled from the stored original unless the subclass hides the
            // date/status area; for example, 12px at factor 1.25 gives 15px.
            if (!hidesDateTimeStatus()) {
                dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (decorated.scaleFactor.get().floatValue() * this.dateTextSize));
            }
        }
        // Hiding the date/status area takes precedence; the body is hidden only when the
        // date/status area stays visible.
        if (hidesDateTimeStatus()) {
            this.bubble.dateTimeStatusContainer.setVisibility(View.GONE);
        } else if (hidesMessageBody()) {
            this.bubble.messageBody.setVisibility(View.GONE);
        }
        GroupMessage msg = decorated.groupChat;
        Contact contact = Alaskaki.getUiModels().getGroupContact(msg.senderUri);
        com.google.common.base.Optional<UserProfile> profile = ConversationText.loadContactForPresence(contact);
        // The sender header is shown for the first message of a run, with a name derived from the
        // contact and its profile.
        this.bubble.setSender(isFirstInRun(decorated), ConversationText.getContactName(profile, contact), decorated.colors.headerColor);
        if (this.showAvatar) {
            ImageFetcher imageLoader = this.imageLoader;
            float floatValue = decorated.scaleFactor.get().floatValue();
            // The avatar side is the scaled base size clamped to the minimum and maximum. For
            // example, base 40, factor 1.5 and a range of 32 to 56 gives round(60) = 60, which is
            // clamped to 56.
            int max = Math.max(avatarSizeMinimum, Math.min(avatarSizeMaximum, Math.round(floatValue * avatarSize)));
            this.bubble.mMessagePhotoContainer.getLayoutParams().width = max;
            ViewGroup.LayoutParams layoutParams = this.bubble.mMessagePhoto.getLayoutParams();
            layoutParams.height = max;
            layoutParams.width = max;
            // Only the message that does not merge with the next one shows the photo; the others
            // hide it, but the container keeps its width.
            if (decorated.mergeAfter) {
                this.bubble.mMessagePhoto.setVisibility(View.GONE);
            } else {
                GroupMessage groupChat = decorated.groupChat;
                Contact sender = Alaskaki.getUiModels().getGroupContact(groupChat.senderUri);
                this.bubble.mMessagePhoto.setVisibility(View.VISIBLE);
                this.bubble.mMessagePhoto.setGroupContent(sender, imageLoader);
            }
        }
        this.bubble.setBubbleBackground(this.showAvatar, !decorated.mergeAfter);
        // Text size and visibility changes made above can change this area's size, so it is laid
        // out and redrawn again.
        if (this.bubble.dateTimeStatusContainer != null) {
            this.bubble.dateTimeStatusContainer.requestLayout();
            this.bubble.dateTimeStatusContainer.invalidate();
        }
        TextView textView = this.bubble.dateSeparator;
        MessageDateFormatter messageDateFormatter = MessageDateFormatter.INSTANCE;
        // The separator text is computed on every bind against the current time; whether it shows
        // depends only on shouldShowDateSeparator.
        textView.setText(MessageDateFormatter.formatMessageTime(this.bubble.getContext(), decorated.groupChat.timestamp, Calendar.getInstance()));
        this.bubble.dateSeparator.setVisibility(!decorated.shouldShowDateSeparator ? View.GONE : i);
    }

    /**
     * Rescales each view from its recorded original size. The list is fetched again from
     * getTextViews(), so it must keep the count and order it had in createView.
     */
    private void applyTextSizes(DecoratedGroupChat decorated) {
        List<TextView> textViews = getTextViews();
        if (textViews != null) {
            for (int i = 0; i < this.textSizes.length; i++) {
                textViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (decorated.scaleFactor.get().floatValue() * this.textSizes[i]));
            }
        }
    }

    /**
     * By default only the bubble's message body is scaled; subclasses return their own views
     * instead.
     */
    public List<TextView> getTextViews() {
        return Collections.singletonList(this.bubble.messageBody);
    }

    /**
     * The view that receives the formatted time in bind; when it is null, no time is set.
     */
    public TextView getDateView() {
        return this.bubble.messageDate;
    }

    public boolean hidesDateTimeStatus() {
        return false;
    }

    public boolean hidesMessageBody() {
        return false;
    }

    /**
     * A message starts a run when it does not merge with the one before it.
     */
    protected boolean isFirstInRun(DecoratedGroupChat decorated) {
        return !decorated.mergeBefore;
    }

    public boolean hasFixedWidth() {
        return false;
    }

    public final Activity getActivity() {
        return this.activityRef.get();
    }

    @Override
    public void recycle() {
        this.bubble.setText(null);
        this.bubble.messageDate.setText(null);
    }
}
