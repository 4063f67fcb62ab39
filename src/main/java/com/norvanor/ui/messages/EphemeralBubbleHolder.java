/*
 * EphemeralBubbleHolder renders one ephemeral message row by wrapping a ChatBubbleHolder.
 * createView picks the incoming or outgoing holder, inflates the ephemeral body inside a priority
 * wrapper, and keeps references to its child views. bind shows a hint text instead of the message,
 * and on incoming rows it adds a long press that asks the shared EphemeralManager to open the
 * viewer. Incoming rows register their countdown bar with the manager, so a running timer updates
 * whichever row is currently bound to that id. createView must run before bind and recycle,
 * because it sets the fields they use.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.Message;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;

import java.util.Collections;
import java.util.List;

public final class EphemeralBubbleHolder implements ItemBinder, BubbleViews {
    /**
     * Set at construction; timerDurationView and screenshotAlert are only found for outgoing rows
     * and stay null for incoming ones.
     */
    private final boolean incoming;
    private final Context context;
    /**
     * Shared by the rows of the list, so countdowns continue while rows are rebound.
     */
    final EphemeralManager manager;
    private InlineImageTextView bodyText;
    private ProgressBar countdownProgress;
    private View bubbleView;
    private ImageView statusIcon;
    private TextView timerDurationView;
    private TextView screenshotAlert;
    private ChatBubbleHolder bubbleHolder;

    public EphemeralBubbleHolder(Context context, boolean incoming, EphemeralManager manager) {
        this.incoming = incoming;
        this.context = context;
        this.manager = manager;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        if (this.incoming) {
            this.bubbleHolder = new ChatBubbleHolder.IncomingBubbleHolder(inflater, container);
            this.bubbleView = this.bubbleHolder.inflateContent(inflater, R.layout.chat_bubble_ephemeral_incoming, true);
        } else {
            this.bubbleHolder = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, container);
            this.bubbleView = this.bubbleHolder.inflateContent(inflater, R.layout.chat_bubble_ephemeral_outgoing, true);
            this.timerDurationView = (TextView) this.bubbleView.findViewById(R.id.timer_duration);
            this.screenshotAlert = (TextView) this.bubbleView.findViewById(R.id.screenshot_alert);
        }
        // The ephemeral bubble spans the full row width.
        this.bubbleHolder.setFullWidth();
        this.countdownProgress = (ProgressBar) this.bubbleView.findViewById(R.id.countdown_progress);
        this.statusIcon = (ImageView) this.bubbleView.findViewById(R.id.message_status);
        this.bodyText = (InlineImageTextView) this.bubbleView.findViewById(R.id.message_body);
        // Removes any movement method from the body, so the hint text does not handle link
        // navigation or scrolling itself.
        this.bodyText.setMovementMethod(null);
        // Returns the whole row, while getViews returns only the bubble body.
        return this.bubbleHolder.getRootView();
    }

    @Override
    public final void bind(Object data, int position) throws ObservableException {
        final DecoratedMessage decoratedMessage = (DecoratedMessage) data;
        BbmdsModel model = Alaskaki.getDataModel();
        Message message = decoratedMessage.message;
        // The metadata is found through the id stored in the message's ephemeral JSON under
        // "ephemeralMetaDataId".
        final EphemeralMetaData ephemeralMetaData = model.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
        Message.RecallStatus recallStatus = message.recallStatus;
        // The base bind runs first, then the status icon is replaced by the ephemeral status icon.
        this.bubbleHolder.bindMessage(decoratedMessage);
        MessageViewHelper.setStatusIcon(ephemeralMetaData, message, this.statusIcon);
        if (this.incoming) {
            this.bodyText.setTextColor(this.context.getResources().getColor(R.color.ephemeral_bubble_hint_color));
        } else {
            // The screenshot alert is hidden by default and shown further down only when the
            // metadata asks for it.
            this.screenshotAlert.setVisibility(View.GONE);
            this.bodyText.setTextColor(this.context.getResources().getColor(R.color.ephemeral_bubble_hint_color_outgoing));
        }
        // Drops any long-press listener from a previous binding before this row decides whether it
        // needs one.
        this.bubbleView.setOnLongClickListener(null);
        // A message whose recall failed is shown with normal message text styling and no timer;
        // incoming rows have no timer view, so the null check keeps them safe.
        if (Message.RecallStatus.Failed == recallStatus) {
            MessageViewHelper.setMessageTextStyle(decoratedMessage.message, this.bodyText, decoratedMessage.colors, ((Float) decoratedMessage.scaleFactor.get()).floatValue());
            if (this.timerDurationView != null) {
                this.timerDurationView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        MessageViewHelper.setTextSizeScaled(this.bodyText, ((Float) decoratedMessage.scaleFactor.get()).floatValue());
        if (!this.incoming) {
            this.bodyText.setText(R.string.ephemeral_hint_sent);
            this.timerDurationView.setVisibility(View.VISIBLE);
            // The duration is cast to int to pick the plural form and fill the text; a duration of
            // 10 selects the form for 10 and shows 10.
            this.timerDurationView.setText(this.context.getResources().getQuantityString(R.plurals.ephemeral_timer_set_seconds, (int) ephemeralMetaData.duration, new Object[]{Integer.valueOf((int) ephemeralMetaData.duration)}));
            if (ephemeralMetaData.screenshotAlert) {
                this.screenshotAlert.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // A true result means a countdown is already running for this id; its bar is then
        // registered, replacing any bar an earlier row left under the same id.
        boolean active = this.manager.closeExisting(ephemeralMetaData.id);
        if (active) {
            this.countdownProgress.setVisibility(View.VISIBLE);
            this.manager.putProgressBar(ephemeralMetaData.id, this.countdownProgress);
        } else {
            this.countdownProgress.setVisibility(View.GONE);
        }
        // Pressing stays possible while the message is unviewed or its countdown is still running;
        // once viewed with no countdown, the row shows the viewed hint and ignores presses.
        if (!ephemeralMetaData.viewed || active) {
            this.bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    // Text rows pass a null picture, so the manager opens the text viewer.
                    EphemeralBubbleHolder.this.manager.onEphemeralPressed(ephemeralMetaData, decoratedMessage, null);
                    return true;
                }
            });
            this.bodyText.setText(this.context.getString(R.string.ephemeral_hint_received));
            return;
        }
        this.bubbleView.setOnLongClickListener(null);
        this.bodyText.setText(R.string.ephemeral_hint_viewed);
    }

    @Override
    public final void recycle() {
        // Resets the wrapped holder and every text and image this row sets, so a rebind starts
        // from empty views.
        this.bubbleHolder.clear();
        if (this.timerDurationView != null) {
            this.timerDurationView.setText(null);
        }
        if (this.statusIcon != null) {
            this.statusIcon.setImageDrawable(null);
        }
        this.bodyText.setText(null);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubbleView);
    }
}
