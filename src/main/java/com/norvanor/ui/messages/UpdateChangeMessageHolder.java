/*
 * Shows a group update, such as a list item or calendar event change, as a row whose body is HTML
 * built from a snapshot of the message. Each bind rebuilds the snapshot and installs a click
 * listener that captures it, so a tap opens the target for the message now bound. A long press
 * opens the Activity's context menu.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MessageView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

public final class UpdateChangeMessageHolder implements ItemBinder, BubbleViews {
    final Context context;
    private View sectionView;
    private TextView bodyView;
    private MessageView messageView;

    public UpdateChangeMessageHolder(Context context) {
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.group_chat_bubble_update_change_message, parent, false);
        this.bodyView = (InlineImageTextView) rowView.findViewById(R.id.message_body);
        this.sectionView = rowView.findViewById(R.id.message_section);
        this.messageView = (MessageView) rowView;
        this.sectionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (v == null) {
                    return false;
                }
                ((Activity) UpdateChangeMessageHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return rowView;
    }

    @Override
    public final void bind(Object value, int position) throws ObservableException {
        final DecoratedGroupChat chat = (DecoratedGroupChat) value;
        GroupMessage message = chat.groupChat;
        if (message.visibility == TriState.YES) {
            final ActivityUpdate buildUpdateSnapshot = GroupUtils.buildUpdateSnapshot(message);
            this.messageView.setDateText(message.timestamp);
            // Only Update messages get body text; other types keep the empty text that recycle
            // left.
            if (message.type == GroupMessage.MessageType.Update) {
                this.bodyView.setText(Html.fromHtml(GroupUtils.getUpdateText(this.context, buildUpdateSnapshot, chat.colors)));
            }
            MessageViewHelper.setTextSizeScaled(this.bodyView, chat.scaleFactor.get().floatValue());
            // Replaced on every bind rather than set once in createView, because it must capture
            // this bind's snapshot and chat, and an earlier listener would open the previous
            // message's target.
            this.sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switch (buildUpdateSnapshot.updateType) {
                        // The three list item types share one path that opens the item by its id
                        // and list URI; calendar changes pass the appointment URI instead.
                        case ListItemChange:
                        case ListItemCompleted:
                        case ListItemDeleted:
                            GroupUtils.openUpdateTarget(UpdateChangeMessageHolder.this.context, chat.groupUri, buildUpdateSnapshot.listItemId, buildUpdateSnapshot.listUri, buildUpdateSnapshot.updateType);
                            return;
                        case CalendarEventChange:
                            GroupUtils.openEventDetailsIfAvailable(UpdateChangeMessageHolder.this.context, chat.groupUri, buildUpdateSnapshot.appointmentUri);
                            return;
                        default:
                            Logger.error("cannot start update activity, type is unknown", new Object[0]);
                            return;
                    }
                }
            });
        }
    }

    @Override
    public final void recycle() {
        // Only the body text is cleared; the section's click listener stays until the next visible
        // bind replaces it.
        this.bodyView.setText(null);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.sectionView);
    }
}
