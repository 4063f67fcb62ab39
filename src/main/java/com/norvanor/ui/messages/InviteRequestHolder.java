package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TimeFormatter;

/**
 * A request of a chat member to bring someone into the group chat, with buttons to allow or deny
 * it. Answering hides the buttons.
 */
public final class InviteRequestHolder implements ItemBinder {
    private final Context context;
    final BbmdsModel service;
    private final ChatBubbleStyleProvider styleProvider;
    private TextView dateView;
    private TextView bodyView;
    View buttonBar;
    /**
     * The message of the last bind, read when a button is pressed.
     */
    Message message;

    public InviteRequestHolder(Context context, BbmdsModel service, ChatBubbleStyleProvider styleProvider) {
        this.context = context;
        this.service = service;
        this.styleProvider = styleProvider;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_bubble_reinvite_request, parent, false);
        this.dateView = (TextView) view.findViewById(R.id.message_date);
        this.bodyView = (TextView) view.findViewById(R.id.message_body);
        this.buttonBar = view.findViewById(R.id.message_accept_reject_bar);
        Button accept = (Button) view.findViewById(R.id.message_accept_invite_button);
        Button reject = (Button) view.findViewById(R.id.message_reject_invite_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Accept Clicked", InviteRequestHolder.class);
                respond(ApiClient.Requests.ConferenceInvitationResponse.Response.Accept);
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Reject Clicked", InviteRequestHolder.class);
                respond(ApiClient.Requests.ConferenceInvitationResponse.Response.Deny);
            }
        });
        return view;
    }

    void respond(ApiClient.Requests.ConferenceInvitationResponse.Response response) {
        if (this.message == null) {
            return;
        }
        this.service.sendRequest(BbmdsModel.DefaultModel.conferenceInvitationResponse(this.message.confInviteRequestId, response));
        this.buttonBar.setVisibility(View.GONE);
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        this.message = decorated.message;
        MessageViewHelper.setTextSizeScaled(this.bodyView, decorated.scaleFactor.get().floatValue());
        this.bodyView.setText(ConversationText.getMessageSpannedForScreen(this.context, this.service, this.message, this.styleProvider));
        this.dateView.setText(TimeFormatter.formatMessageTime(this.context, this.message.timestamp));
        // Only a request the user received can be answered.
        this.buttonBar.setVisibility(this.message.incoming ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void recycle() {
        this.message = null;
        this.bodyView.setText(null);
        this.dateView.setText(null);
    }
}
