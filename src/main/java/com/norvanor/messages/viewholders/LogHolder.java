/*
 * Renders a system or call-log line in a conversation as text plus an icon. bind casts the item to
 * DecoratedMessage. A call event that is not deleted and has Unspecified recall status gets text
 * built from its CallInfo state; the protected string variants are used when the call was
 * protected and the video service is enabled. Every other message is rendered through
 * ConversationText. After that, for every message, the call event is looked up again by
 * callEventId to choose the icon. createView must run first, because it binds messageBody and
 * messageLogIcon.
 */
package com.norvanor.messages.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.CallInfo;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.messages.BubbleViews;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;

import java.util.List;

public class LogHolder implements ItemBinder, BubbleViews {
    private final Context context;
    private final BbmdsModel dataManager;
    /**
     * Both views are assigned by ButterKnife.bind in createView.
     */
    @BindView(R.id.message_body) InlineImageTextView messageBody;
    @BindView(R.id.message_log_icon) ImageView messageLogIcon;

    @Override
    public final List<View> getViews() {
        return null;
    }


    public LogHolder(Context context, BbmdsModel dataManager) {
        this.context = context;
        this.dataManager = dataManager;
    }

    @Override
    public final View createView(LayoutInflater inflateService, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the layout its parameters without attaching
        // it.
        View view = inflateService.inflate(R.layout.log_chat_holder, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public final void recycle() {
        // Restores the default text color; the icon is not reset here because bind sets or hides
        // it every time.
        messageBody.setText("");
        messageBody.setTextColor(ContextCompat.getColor(context, R.color.message));
    }

    @Override
    public final void bind(Object messageObject, int position) throws ObservableException {
        // Throws ClassCastException for any item that is not a DecoratedMessage.
        DecoratedMessage decorated = (DecoratedMessage) messageObject;

        Message message = decorated.message;
        if (message.type == Message.MessageType.CallEvent && !message.deleted && message.recallStatus == Message.RecallStatus.Unspecified) {
            CallInfo callEvent = dataManager.getCallEvent(message.callEventId);

            CallInfo.CallState state = callEvent.state;
            String attributedText;
            // Protected strings need both flags; a protected call with the video service disabled
            // uses the plain strings.
            boolean protectedCall = callEvent.protectedCall && MediaCallManager.getInstance(context).isVideoServiceEnabled();

            // Disconnected and Ended format the call duration, Missed, Declined and Cancelled
            // format the message time, ConnectionError uses fixed text, and Busy and Unavailable
            // insert the peer's name. Any other state yields empty text.
            switch (callEvent.state) {
                case Disconnected:
                    attributedText = context.getString(protectedCall ?
                            R.string.protected_chat_history_disconnected_voice_chat :
                            R.string.chat_history_disconnected_voice_chat, UiUtils.formatDuration(callEvent.duration));
                    break;
                case Ended:
                    attributedText = context.getString(protectedCall ?
                            R.string.protected_chat_history_ended_voice_chat :
                            R.string.chat_history_ended_voice_chat, UiUtils.formatDuration(callEvent.duration));
                    break;
                case Missed:
                    attributedText = context.getString(protectedCall ?
                            R.string.new_protected_chat_history_missed_voice_chat :
                            R.string.new_chat_history_missed_voice_chat,
                            TimeFormatter.formatTime(context, message.timestamp));
                    break;
                case Declined:
                    attributedText = context.getString(protectedCall ?
                            R.string.new_protected_chat_history_declined_voice_chat :
                            R.string.new_chat_history_declined_voice_chat,
                            TimeFormatter.formatTime(context, message.timestamp));
                    break;
                case Cancelled:
                    attributedText = context.getString(protectedCall ?
                            R.string.new_protected_chat_history_canceled_voice_chat :
                            R.string.new_chat_history_canceled_voice_chat,
                            TimeFormatter.formatTime(context, message.timestamp));
                    break;
                case ConnectionError:
                    attributedText = context.getString(R.string.chat_history_connection_error);
                    break;
                case Busy:
                    // The template is HTML-decoded and turned back into a plain String before the
                    // name is inserted, so this text is later set without a second HTML pass.
                    attributedText = String.format(StringUtils.fromHtml(context.getString(R.string.chat_history_contact_busy)).toString(),
                            ConversationText.rawName(dataManager.getUser(callEvent.peerId)));
                    break;
                case Unavailable:
                    attributedText = String.format(StringUtils.fromHtml(
                            context.getString(R.string.chat_history_contact_unavailable)).toString(),
                            ConversationText.rawName(dataManager.getUser(callEvent.peerId)));
                    break;
                default:
                    attributedText = "";
            }

            // For Declined and Missed, a SpannableString is set first and then replaced by the
            // setText below.
            if (state == CallInfo.CallState.Declined || state == CallInfo.CallState.Missed) {
                SpannableString spannable = new SpannableString(attributedText);
                messageBody.setText(spannable);
            }

            // Busy and Unavailable text is set as plain text. Every other state is parsed as HTML;
            // for example, Ended uses chat_history_ended_voice_chat with the formatted duration,
            // and the result then goes through fromHtml.
            if (state == CallInfo.CallState.Busy || state == CallInfo.CallState.Unavailable) {
                messageBody.setText(attributedText);
            } else {
                messageBody.setText(StringUtils.fromHtml(attributedText));
            }
        } else {
            messageBody.setText(ConversationText.getMessageSpanned(context, dataManager, message));
        }

        // Runs for every message, not only call events, and uses the message's callEventId.
        CallInfo callEvent = dataManager.getCallEvent(message.callEventId);
        CallInfo.CallState state = callEvent.state;
        messageLogIcon.setVisibility(View.VISIBLE);

        // Ended and Disconnected show a received or outgoing icon by call direction. Declined and
        // Cancelled share the declined icon, and Missed gets its own.
        if (state == CallInfo.CallState.Ended || state == CallInfo.CallState.Disconnected) {
            if (callEvent.incoming) {
                messageLogIcon.setImageResource(R.drawable.ic_received_call);
            } else {
                messageLogIcon.setImageResource(R.drawable.ic_outgoing_call);
            }
        } else if (state == CallInfo.CallState.Declined) {
            messageLogIcon.setImageResource(R.drawable.ic_declined_call);
        } else if (state == CallInfo.CallState.Cancelled) {
            messageLogIcon.setImageResource(R.drawable.ic_declined_call);
        } else if (state == CallInfo.CallState.Missed) {
            messageLogIcon.setImageResource(R.drawable.ic_missed_call);
        } else {
            // Any other state clears and hides the icon, so a reused row never keeps an icon from
            // an earlier call.
            messageLogIcon.setImageDrawable(null);
            messageLogIcon.setVisibility(View.GONE);
        }
    }
}
