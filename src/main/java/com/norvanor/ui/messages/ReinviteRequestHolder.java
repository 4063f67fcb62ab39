/*
 * Shows a row that asks the user to reinvite a contact, with Accept and Reject buttons. bind looks
 * up the sender's profile, chooses one of two HTML texts and shows or hides the button bar. Accept
 * stores the bound message as pendingMessage and starts reinviteTask, a ConditionalMonitor that
 * waits for the sender's profile and pin before sending its requests. message, pendingMessage and
 * the cached views are shared by bind, the listeners and the monitor, so the monitor checks that
 * the row still shows the same message before it changes any view.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.adapters.ItemBinder;

public final class ReinviteRequestHolder implements ItemBinder {
    private final Context context;
    /**
     * Package-visible and set by bind; the click listeners read it when tapped.
     */
    Message message;
    private Button acceptButton;
    private LinkifyTextView bodyView;
    private View buttonBar;
    private TextView dateView;
    /**
     * Keeps returning false while the sender's profile is missing or has no pins. Once a pin is
     * present, it requests the profile, invites the first pin with the default message and, while
     * the row still shows the message Accept was tapped on, hides both buttons and shows the sent
     * text.
     */
    private final ConditionalMonitor reinviteTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() {
            // Reads pendingMessage, not message, so a rebind between the tap and success still
            // invites the sender whose row was tapped.
            Message pending = ReinviteRequestHolder.this.pendingMessage;
            UserProfile user = ReinviteRequestHolder.this.service.getUser(pending.senderUri);
            // A null profile or an empty pin list returns false so the monitor keeps waiting;
            // nothing is sent until a pin exists.
            if (user == null || user.pins.size() <= 0) {
                return false;
            }
            ReinviteRequestHolder.this.service.sendRequest(BbmdsModel.DefaultModel.requestListElements(java.util.Collections.singletonList(new org.json.JSONObject(java.util.Collections.singletonMap("uri", pending.senderUri))), "user"));
            // Only the first pin is invited, with the default invite string as greeting.
            ReinviteRequestHolder.this.service.sendRequest(new ApiClient.Requests.ContactInvitation().pin(user.pins.get(0)).greeting(ReinviteRequestHolder.this.context.getString(R.string.invite_message_default)));
            // Reference equality: if the row has been rebound to another message, the requests are
            // still sent but this row's views are left alone.
            if (ReinviteRequestHolder.this.message == pending) {
                ReinviteRequestHolder.this.acceptButton.setVisibility(View.GONE);
                ReinviteRequestHolder.this.rejectButton.setVisibility(View.GONE);
                ReinviteRequestHolder.this.bodyView.setText(ReinviteRequestHolder.this.context.getString(R.string.conversation_activity_reinvite_sent));
            }
            return true;
        }
    };
    private Button rejectButton;
    private Message pendingMessage;
    final BbmdsModel service;

    public ReinviteRequestHolder(Context context, BbmdsModel service) {
        this.service = service;
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.chat_bubble_reinvite_request, parent, false);
        this.dateView = (TextView) rowView.findViewById(R.id.message_date);
        this.bodyView = (LinkifyTextView) rowView.findViewById(R.id.message_body);
        this.buttonBar = rowView.findViewById(R.id.message_accept_reject_bar);
        this.acceptButton = (Button) rowView.findViewById(R.id.message_accept_invite_button);
        this.rejectButton = (Button) rowView.findViewById(R.id.message_reject_invite_button);
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Accept Clicked", ReinviteRequestHolder.class);
                // Captured before start so the monitor works on the message that was shown when
                // Accept was tapped.
                ReinviteRequestHolder.this.pendingMessage = ReinviteRequestHolder.this.message;
                ReinviteRequestHolder.this.reinviteTask.start();
            }
        });
        this.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Reject Clicked", ReinviteRequestHolder.class);
                // Reject sends only the list-element request for the sender's uri, the same
                // request Accept sends first, and changes no view.
                ReinviteRequestHolder.this.service.sendRequest(BbmdsModel.DefaultModel.requestListElements(java.util.Collections.singletonList(new org.json.JSONObject(java.util.Collections.singletonMap("uri", ReinviteRequestHolder.this.message.senderUri))), "user"));
            }
        });
        return rowView;
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage dm = (DecoratedMessage) item;
        this.message = dm.message;
        UserProfile user = this.service.getUser(dm.message.senderUri);
        // When isNotSelf is true the buttons are hidden and the text offers the contact-add
        // action; otherwise the bar is shown with the must-reinvite text.
        boolean isNotSelf = ConversationText.isNotSelf(user.uri);
        MessageViewHelper.setTextSizeScaled(this.bodyView, dm.scaleFactor.get().floatValue());
        String string;
        if (isNotSelf) {
            this.buttonBar.setVisibility(View.GONE);
            // The name is HTML-escaped because the finished string goes to setHtmlText, so a name
            // containing markup characters is not read as markup.
            string = this.context.getString(R.string.phone_contact_reinvite_message, TextUtils.htmlEncode(ConversationText.rawName(user)), this.context.getString(R.string.phone_contact_add));
        } else {
            this.buttonBar.setVisibility(View.VISIBLE);
            string = this.context.getString(R.string.conversation_must_reinvite, TextUtils.htmlEncode(ConversationText.rawName(user)));
        }
        this.bodyView.setHtmlText(string);
        // The date is always blank for this row.
        this.dateView.setText("");
    }

    @Override
    public final void recycle() {
        // Only the body is cleared. message stays set until the next bind; the monitor reads the
        // message that was shown when Accept was tapped.
        this.bodyView.setText(null);
    }
}
