/*
 * Fills a group chat system row with either the expired-message notice or a screenshot notice
 * naming the sender. It also sets the date and the recalled status icon and scales both to the
 * chat's scale factor. Only messages whose visibility is YES are drawn; otherwise bind leaves the
 * row as recycle left it.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupMessage;
import com.norvanor.ui.ProtectedSystemMessageView;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.ui.adapters.ItemBinder;

public final class SystemMessageHolder implements ItemBinder {
    private final Context context;
    private TextView bodyView;
    private ImageView statusView;
    private ProtectedSystemMessageView messageView;

    public SystemMessageHolder(Context context) {
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_bubble_system_message, parent, false);
        this.statusView = (ImageView) view.findViewById(R.id.message_status);
        this.bodyView = (TextView) view.findViewById(R.id.message_body);
        // The inflated root must itself be a ProtectedSystemMessageView, or this cast throws
        // ClassCastException.
        this.messageView = (ProtectedSystemMessageView) view;
        return view;
    }

    @Override
    public final void bind(Object value, int position) throws ObservableException {
        DecoratedGroupChat chat = (DecoratedGroupChat) value;
        GroupMessage message = chat.groupChat;
        if (message.visibility == TriState.YES) {
            this.messageView.setDateText(message.timestamp);
            MessageViewHelper.setRecalledStatusIcon(message, this.statusView);
            // Only the Expired and Screencap types set a body. Other types get only the date, the
            // status icon and the scaling.
            if (message.systemType == GroupMessage.SystemType.Expired) {
                this.messageView.setProtectedSystemMessage(Passphrases.getExpiredMessageBody(this.context));
            } else if (message.systemType == GroupMessage.SystemType.Screencap) {
                Contact contact = Alaskaki.getUiModels().getGroupContact(message.senderUri);
                // When the sender contact is not visible, no notice is written and the body stays
                // as recycle left it.
                if (contact.visibility == TriState.YES) {
                    this.messageView.setBodyText(this.context.getString(R.string.screenshot_detected, contact.displayName));
                }
            }
            MessageViewHelper.setTextSizeScaled(this.bodyView, chat.scaleFactor.get().floatValue());
            MessageViewHelper.setImageHeightScaled(this.statusView, chat.scaleFactor.get().floatValue());
        }
    }

    @Override
    public final void recycle() {
        this.bodyView.setText(null);
        this.statusView.setImageDrawable(null);
        // Clears the message view's body as well as bodyView, because the notices are written
        // through the message view.
        this.messageView.setBodyText("");
    }
}
