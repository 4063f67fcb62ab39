/*
 * Binds fourteen ChatBubble fields to views found under source and clears them on unbind. Most
 * lookups go through Utils.findRequiredView or findRequiredViewAsType, which throw an exception
 * naming the quoted field when the id is missing. failedIcon and mMessagePhotoContainer use plain
 * findViewById instead, so they stay null when a layout lacks those ids. unbind nulls every field
 * and then target, so a second call throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.LinkifyTextView;

public class ChatBubble_ViewBinding<T extends ChatBubble> implements Unbinder {
    protected T target;

    public ChatBubble_ViewBinding(T target, View source) {
        this.target = target;
        target.cheatPadding = Utils.findRequiredView(source, R.id.cheat_padding, "field 'cheatPadding'");
        // Optional lookup: a missing view is stored as null without error, so code using
        // failedIcon must allow null.
        target.failedIcon = source.findViewById(R.id.chat_failed_icon);
        target.messageSender = Utils.findRequiredViewAsType(source, R.id.message_sender, "field 'messageSender'", InlineImageTextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", LinkifyTextView.class);
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.bubble_content, "field 'contentContainer'", ViewGroup.class);
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        // The typed lookup also checks that the view is a BBMMessageAndDateLayout and fails with
        // the field name if the layout holds another class.
        target.dateTimeStatusContainer = Utils.findRequiredViewAsType(source, R.id.message_date_status_container, "field 'dateTimeStatusContainer'", BBMMessageAndDateLayout.class);
        target.mMessagePhoto = Utils.findRequiredViewAsType(source, R.id.message_photo, "field 'mMessagePhoto'", AvatarView.class);
        // Optional like failedIcon; null is stored when the id is absent.
        target.mMessagePhotoContainer = source.findViewById(R.id.message_photo_container);
        target.contentContainerParent = Utils.findRequiredViewAsType(source, R.id.content_specific_container, "field 'contentContainerParent'", LinearLayout.class);
        target.broadcastIcon = Utils.findRequiredViewAsType(source, R.id.broadcast_icon, "field 'broadcastIcon'", ImageView.class);
        target.dateSeparator = Utils.findRequiredViewAsType(source, R.id.date_separator, "field 'dateSeparator'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A null target means this binding was already unbound.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.cheatPadding = null;
        target.failedIcon = null;
        target.messageSender = null;
        target.messageDate = null;
        target.messageStatus = null;
        target.messageBody = null;
        target.contentContainer = null;
        target.container = null;
        target.dateTimeStatusContainer = null;
        target.mMessagePhoto = null;
        target.mMessagePhotoContainer = null;
        target.contentContainerParent = null;
        target.broadcastIcon = null;
        target.dateSeparator = null;
        this.target = null;
    }
}
