/*
 * A FrameLayout that renders one chat message bubble, inflating the incoming or the outgoing
 * layout chosen at construction and binding its child views with ButterKnife. Callers then fill it
 * through setters for sender, time, status icon and text. They can pick a background drawable from
 * direction, tail and right-to-left settings, and briefly flash the pressed state. inflateLayout
 * is public and overridable and runs from the constructor, so a subclass can adjust views right
 * after binding, as PlainChatBubble does.
 */
package com.norvanor.messages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.util.StringUtils;

/**
 * The lint suppression covers the missing standard (Context, AttributeSet) constructor, so this
 * view can only be created in code, not inflated from XML.
 */
@SuppressLint({"ViewConstructor"})
public class ChatBubble extends FrameLayout {
    @BindView(R.id.container)
    public View container;
    @BindView(R.id.bubble_content)
    public ViewGroup contentContainer;
    @BindView(R.id.content_specific_container)
    public LinearLayout contentContainerParent;
    @BindView(R.id.message_body)
    public LinkifyTextView messageBody;
    @BindView(R.id.broadcast_icon)
    public ImageView broadcastIcon;
    @BindView(R.id.message_photo_container)
    public View mMessagePhotoContainer;
    @BindView(R.id.message_photo)
    public AvatarView mMessagePhoto;
    @BindView(R.id.cheat_padding)
    View cheatPadding;
    @BindView(R.id.chat_failed_icon)
    public View failedIcon;
    @BindView(R.id.message_sender)
    InlineImageTextView messageSender;
    @BindView(R.id.message_date)
    public TextView messageDate;
    @BindView(R.id.message_status)
    public ImageView messageStatus;
    @BindView(R.id.date_separator)
    public TextView dateSeparator;
    @BindView(R.id.message_date_status_container)
    public BBMMessageAndDateLayout dateTimeStatusContainer;

    public ChatBubble(Context context, boolean isIncomingMessage) {
        super(context);
        inflateLayout(context, isIncomingMessage);
    }

    public void inflateLayout(Context context, boolean isIncomingMessage) {
        if (isIncomingMessage) {
            LayoutInflater.from(context).inflate(R.layout.new_incoming_chat_bubble, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.new_outgoing_chat_bubble, this);
        }
        // Sets this bubble's own layout params so its parent gives it full width and a height that
        // wraps its content.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Binding follows inflation so the views exist; this bubble serves both as binding target
        // and as the view tree searched.
        ButterKnife.bind(this, this);
    }

    public void setMergeWithBubbleBefore(boolean shouldMerge) {
        // Merged bubbles drop the padding view entirely.
        this.cheatPadding.setVisibility(shouldMerge ? View.GONE : View.VISIBLE);
    }

    // Does nothing when messageSender is null. Hiding also clears the text, so a reused bubble
    // keeps no earlier sender name.
    public final void setSender(boolean show, String sender, int color) {
        if (this.messageSender != null) {
            if (show) {
                this.messageSender.setVisibility(View.VISIBLE);
                this.messageSender.setText(sender);
                InlineImageTextView inlineImageTextView = this.messageSender;
                Resources resources = this.messageSender.getResources();
                // color is a color resource id, not a color value; API 23 and up use the overload
                // that takes a theme, here null, and older versions use the one-argument form.
                inlineImageTextView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(color, null) : resources.getColor(color));
                return;
            }
            this.messageSender.setVisibility(View.GONE);
            this.messageSender.setText("");
        }
    }

    public void setTime(String time) {
        this.messageDate.setText(time);
    }

    public void setStatus(int statusResId) {
        // -1, as carried by MessageIcon.MESSAGE_ICON_NONE, leaves the previous image in place
        // instead of clearing it.
        if (this.messageStatus != null && statusResId != -1) {
            this.messageStatus.setImageResource(statusResId);
        }
    }

    public void setText(String messageText) {
        this.messageBody.setText(StringUtils.prepareForDisplay(messageText));
    }

    public void setText(int messageTextRes) {
        // Resolves the string resource from this view's context and passes it on to
        // setText(String).
        setText(StringUtils.prepareForDisplay(getContext().getResources().getString(messageTextRes)));
    }

    public void setBubbleBackground(boolean isIncomingMessage, boolean showTail) {
        int bg;
        // The right-to-left flag is read from resources on each call, not cached.
        boolean isRtl = getContext().getResources().getBoolean(R.bool.is_right_to_left);
        if (isIncomingMessage) {
            // The nested ternaries pick one of four drawables, first tail or no tail, then RTL or
            // LTR; for example incoming with showTail true and isRtl false gives
            // incoming_tail_selector.
            bg = showTail ? isRtl ? R.drawable.incoming_tail_rtl_selector : R.drawable.incoming_tail_selector : isRtl ? R.drawable.incoming_notail_rtl_selector : R.drawable.incoming_notail_selector;
        } else {
            bg = showTail ? isRtl ? R.drawable.outgoing_tail_rtl_selector : R.drawable.outgoing_tail_selector : isRtl ? R.drawable.outgoing_notail_rtl_selector : R.drawable.outgoing_notail_selector;
        }
        // The background goes on contentContainerParent, the same view whose pressed state
        // flashPressed toggles.
        this.contentContainerParent.setBackgroundResource(bg);
    }

    // Briefly shows the bubble in its pressed state.
    public final void flashPressed() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread; the pressed state is reset 100 ms later.
        this.contentContainerParent.setPressed(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChatBubble.this.contentContainerParent.setPressed(false);
            }
        }, 100);
    }
}
