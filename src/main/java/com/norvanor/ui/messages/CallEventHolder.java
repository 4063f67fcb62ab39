/*
 * Binds one call-log row. createView inflates the log layout and keeps its text and icon views,
 * which bind and recycle then use, so createView must run first. bind casts the item to
 * DecoratedMessage and takes its line from the static getCallEventText, which other code can call
 * without a holder. It then picks the icon from the same call event's state. Every lookup goes
 * through the data model by the message's call event id, and any ObservableException it raises
 * passes to the caller.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.CallInfo;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;

/**
 * Renders a call event of a chat as one line of text, for the old bubbles.
 */
public final class CallEventHolder implements ItemBinder {
    private final Context context;
    private final BbmdsModel dataManager;
    private TextView messageBody;
    private ImageView messageLogIcon;

    public CallEventHolder(Context context, BbmdsModel dataManager) {
        this.context = context;
        this.dataManager = dataManager;
    }

    /**
     * The line for a call event: the duration for ended calls, the time for missed, declined and
     * cancelled ones, the peer's name for busy and unavailable; "" for any other state. The
     * string resources are HTML-decoded; the peer's name is inserted after decoding, so it is never
     * parsed as HTML.
     */
    public static String getCallEventText(Context context, BbmdsModel dataManager, Message message) throws ObservableException {
        CallInfo callEvent = dataManager.getCallEvent(message.callEventId);
        // The protected wording is used only when the call is marked protected and the video
        // service is enabled; a protected call with the service off gets the ordinary strings.
        boolean protectedCall = callEvent.protectedCall && MediaCallManager.getInstance(context).isVideoServiceEnabled();
        switch (callEvent.state) {
            // Disconnected is treated like Ended, showing the formatted duration, but with its own
            // string.
            case Disconnected:
                return decoded(context.getString(protectedCall ? R.string.protected_chat_history_disconnected_voice_chat
                        : R.string.chat_history_disconnected_voice_chat, UiUtils.formatDuration(callEvent.duration)));
            case Ended:
                return decoded(context.getString(protectedCall ? R.string.protected_chat_history_ended_voice_chat
                        : R.string.chat_history_ended_voice_chat, UiUtils.formatDuration(callEvent.duration)));
            case Missed:
                return decoded(context.getString(protectedCall ? R.string.new_protected_chat_history_missed_voice_chat
                        : R.string.new_chat_history_missed_voice_chat, TimeFormatter.formatTime(context, message.timestamp)));
            case Declined:
                return decoded(context.getString(protectedCall ? R.string.new_protected_chat_history_declined_voice_chat
                        : R.string.new_chat_history_declined_voice_chat, TimeFormatter.formatTime(context, message.timestamp)));
            case Cancelled:
                return decoded(context.getString(protectedCall ? R.string.new_protected_chat_history_canceled_voice_chat
                        : R.string.new_chat_history_canceled_voice_chat, TimeFormatter.formatTime(context, message.timestamp)));
            case Busy:
                return String.format(StringUtils.fromHtml(context.getString(R.string.chat_history_contact_busy)).toString(),
                        ConversationText.rawName(dataManager.getUser(callEvent.peerId)));
            case Unavailable:
                return String.format(StringUtils.fromHtml(context.getString(R.string.chat_history_contact_unavailable)).toString(),
                        ConversationText.rawName(dataManager.getUser(callEvent.peerId)));
            default:
                // An unrecognised state yields an empty line, and bind pairs it with a hidden
                // icon.
                return "";
        }
    }

    /**
     * Turns the HTML of a filled-in string resource into plain text.
     */
    private static String decoded(String html) {
        return StringUtils.fromHtml(html).toString();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.log_chat_holder, parent, false);
        this.messageBody = (TextView) view.findViewById(R.id.message_body);
        this.messageLogIcon = (ImageView) view.findViewById(R.id.message_log_icon);
        return view;
    }

    @Override
    public final void bind(Object value, int position) throws ObservableException {
        Message message = ((DecoratedMessage) value).message;
        this.messageBody.setText(getCallEventText(this.context, this.dataManager, message));
        // The call event is fetched again here, and once more for Ended and Disconnected calls to
        // read their direction.
        CallInfo.CallState state = this.dataManager.getCallEvent(message.callEventId).state;
        // Visibility is reset first because a reused view may still be hidden by an earlier bind
        // whose state had no icon.
        this.messageLogIcon.setVisibility(View.VISIBLE);
        if (state == CallInfo.CallState.Missed) {
            this.messageLogIcon.setImageResource(R.drawable.ic_missed_call);
        } else if (state == CallInfo.CallState.Declined || state == CallInfo.CallState.Cancelled) {
            this.messageLogIcon.setImageResource(R.drawable.ic_declined_call);
        } else if (state == CallInfo.CallState.Ended || state == CallInfo.CallState.Disconnected) {
            // Finished calls show their direction: incoming calls get the received icon, all
            // others the outgoing one.
            this.messageLogIcon.setImageResource(this.dataManager.getCallEvent(message.callEventId).incoming
                    ? R.drawable.ic_received_call : R.drawable.ic_outgoing_call);
        } else {
            // Busy, Unavailable and every other state show no icon.
            this.messageLogIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final void recycle() {
        // Visibility is not reset here, because every branch of the next bind sets it.
        this.messageBody.setText("");
        this.messageLogIcon.setImageDrawable(null);
    }
}
