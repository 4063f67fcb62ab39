/*
 * Binds a group activity-log row. It builds an ActivityUpdate from a group message, renders the
 * update's HTML text as plain text with the changed item, list or appointment name in bold, and
 * makes the row open the updated target on tap. createView inflates log_group_holder and binds the
 * fields through ButterKnife, so it must run before bind. Only a message whose visibility is YES
 * is bound. For any other message bind changes nothing, and the row keeps what recycle or an
 * earlier bind left.
 */
package com.norvanor.messages.viewholders.group;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupMessage;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.BubbleViews;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.log.Logger;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

public class GroupLogHolder implements ItemBinder, BubbleViews {
    @BindView(R.id.chat_log_container)
    LinearLayout chatLogContainer;
    final Context context;
    @BindView(R.id.message_body)
    InlineImageTextView messageBody;
    @BindView(R.id.message_log_icon)
    ImageView messageLogIcon;

    public GroupLogHolder(Context context) {
        this.context = context;
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        final DecoratedGroupChat decoratedEvent = (DecoratedGroupChat) item;
        GroupMessage event = decoratedEvent.groupChat;
        if (event.visibility == TriState.YES) {
            // The snapshot is captured for the click handler below, which reads its type, ids and
            // uris when the row is tapped.
            final ActivityUpdate snapshot = GroupUtils.buildUpdateSnapshot(decoratedEvent.groupChat);
            CharSequence updateText;
            String updateTargetText;
            // The three list-item types bold the item name, ListItemNew and ListCommentPost bold
            // the list name, and CalendarEventChange bolds the appointment name. Every other type
            // gets an empty name, so no bold is added.
            switch (snapshot.updateType) {
                case ListItemChange:
                case ListItemCompleted:
                case ListItemDeleted:
                    updateTargetText = snapshot.listItemName;
                    break;
                case ListItemNew:
                    updateTargetText = snapshot.listName;
                    break;
                case ListCommentPost:
                    updateTargetText = snapshot.listName;
                    break;
                case CalendarEventChange:
                    updateTargetText = snapshot.appointmentName;
                    break;
                default:
                    updateTargetText = "";
                    break;
            }
            ActivityUpdate updateSnapshot = GroupUtils.buildUpdateSnapshot(decoratedEvent.groupChat);
            String updateHtml = GroupUtils.getUpdateText(this.context, updateSnapshot, decoratedEvent.colors);
            String rawUpdateText;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Flag 0 is the legacy parsing mode, matching the older single-argument call.
                // toString then drops the HTML styling, so the bold span added below is the only
                // styling.
                rawUpdateText = Html.fromHtml(updateHtml, 0).toString();
                updateText = rawUpdateText;
            } else {
                rawUpdateText = Html.fromHtml(updateHtml).toString();
                updateText = rawUpdateText;
            }
            if (updateTargetText.isEmpty()) {
                this.messageBody.setText(updateText);
            } else {
                // lastIndexOf bolds the last occurrence. For "Task done: Milk" with target "Milk",
                // the index is 11 and the span covers 11 to 15. The indexes are valid because the
                // span is applied to the same string they were found in.
                int targetIndex = rawUpdateText.lastIndexOf(updateTargetText);
                // If the name does not appear in the rendered text, the text is shown without any
                // bold.
                if (targetIndex == -1) {
                    this.messageBody.setText(updateText);
                } else {
                    SpannableString activityUpdateSpannableString = new SpannableString(updateText);
                    // The end index is exclusive: start plus the name's
                    // length.
                    activityUpdateSpannableString.setSpan(new StyleSpan(Typeface.BOLD), targetIndex, updateTargetText.length() + targetIndex, 0);
                    this.messageBody.setText(activityUpdateSpannableString);
                }
            }
            this.chatLogContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // ListItemNew and ListCommentPost get a bold name but fall to the default
                    // branch on tap, which only logs.
                    switch (snapshot.updateType) {
                        case ListItemChange:
                        case ListItemCompleted:
                        case ListItemDeleted:
                            GroupUtils.openUpdateTarget(GroupLogHolder.this.context, decoratedEvent.groupUri, snapshot.listItemId, snapshot.listUri, snapshot.updateType);
                            return;
                        case CalendarEventChange:
                            GroupUtils.openEventDetailsIfAvailable(GroupLogHolder.this.context, decoratedEvent.groupUri, snapshot.appointmentUri);
                            return;
                        default:
                            Logger.info("cannot start update activity, type is unknown", new Object[0]);
                            return;
                    }
                }
            });
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.log_group_holder, parent, false);
        ButterKnife.bind(this, view);
        // The log icon is hidden for every row this holder creates.
        this.messageLogIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public final void recycle() {
        // Only the text is cleared. The click listener from the last bind stays on the container
        // until the next visible bind replaces it.
        this.messageBody.setText("");
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.chatLogContainer);
    }
}
