/*
 * Binds a timed, self-expiring text message into a BBMTimedTextView. bindContent fetches the
 * message's EphemeralMetaData from the global data model and takes one of three exclusive
 * branches. It either styles a failed recall, shows the timer length and screenshot alert, or,
 * when the outgoing flag is true, shows expired text or a hold-and-view button whose long-press
 * hands the message to the EphemeralManager. The holder provides its own date and status views.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.Message;
import com.norvanor.messages.view.BBMTimedTextView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.EphemeralManager;
import com.norvanor.ui.messages.MessageViewHelper;

import java.util.Arrays;
import java.util.List;

/**
 *The TimedTextViewHolder creates the container that holds the timed text bubbles.
 */
public final class TimedTextViewHolder extends MessageViewHolder {

    /**
     * Null until createContentView runs; bindContent and both view getters depend on it.
     */
    private BBMTimedTextView timedTextView = null;
    private final Activity activity;
    /**
     * Same flag passed to the superclass; it selects between the timer display and the
     * hold-and-view branch.
     */
    private final boolean outgoing;
    final EphemeralManager listener;

    public TimedTextViewHolder(final Activity activity, final boolean incoming, final EphemeralManager listener) {
        super(activity, incoming);
        this.activity = activity;
        this.outgoing = incoming;
        this.listener = listener;
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup parent) {

        timedTextView = new BBMTimedTextView(inflater.getContext());
        return timedTextView;
    }

    @Override
    public final List<View> getViews() {
        return Arrays.asList(bubble.container);
    }

    /**
     * Resets nothing; bindContent hides the show button at the start of each bind instead.
     */
    @Override
    public final void recycle() {}

    @Override
    public final void bindContent(final DecoratedMessage decoratedMessage) {

        final BbmdsModel model = Alaskaki.getDataModel();
        final Message message = decoratedMessage.message;
        final EphemeralMetaData metaData = model.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
        final Message.RecallStatus recallStatus = message.recallStatus;

        // Hidden first so that only the last branch can reveal it on a reused view.
        timedTextView.getBtnShowMessage().setVisibility(View.GONE);

        if (Message.RecallStatus.Failed == recallStatus) {
            MessageViewHelper.setMessageTextStyle(decoratedMessage.message,
                    timedTextView.getTimedTextMessage(),
                    decoratedMessage.colors,
                    decoratedMessage.scaleFactor.get());
            // Hiding is skipped when the view has no duration line.
            if (timedTextView.getTimedTextDuration() != null) {
                timedTextView.getTimedTextDuration().setVisibility(View.GONE);
            }
        } else if (!outgoing) {
            timedTextView.getTimedTextDuration().setVisibility(View.VISIBLE);
            // For example, a duration of 5 picks the plural form for 5 and shows 5 in it.
            timedTextView.getTimedTextDuration().setText(activity.getResources().getQuantityString(R.plurals.ephemeral_timer_set_seconds, (int) metaData.duration, (int) metaData.duration));

            if (metaData.screenshotAlert) {
                timedTextView.getTimedTextScreenshootAlert().setVisibility(View.VISIBLE);
            } else {
                timedTextView.getTimedTextScreenshootAlert().setVisibility(View.GONE);
            }
        } else {
            timedTextView.getTimedTextDuration().setVisibility(View.VISIBLE);

            // The boolean closeExisting returns decides whether the progress bar shows and is
            // registered with the listener under the metadata id.
            final boolean inProgress = listener.closeExisting(metaData.id);
            if (inProgress) {
                timedTextView.getTimedTextProgress().setVisibility(View.VISIBLE);
                listener.putProgressBar(metaData.id, timedTextView.getTimedTextProgress());
            } else {
                timedTextView.getTimedTextProgress().setVisibility(View.GONE);
            }

            // Expired text shows only when not in progress; otherwise a long-press button passes
            // the metadata and decorated message, with no transfer.
            if (metaData.expired && !inProgress) {
                timedTextView.getTimedTextDuration().setText(R.string.timed_expired);
            } else {
                timedTextView.getBtnShowMessage().setVisibility(View.VISIBLE);
                timedTextView.getBtnShowMessage().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        listener.onEphemeralPressed(metaData, decoratedMessage, null);
                        return true;
                    }
                });
                timedTextView.getTimedTextDuration().setText(activity.getString(R.string.timed_hold_and_view));
            }
        }
    }

    /**
     * True because time and status appear in the text view's own widgets returned below.
     */
    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return timedTextView.getTimedTextTimeView();
    }

    @Override
    public final ImageView getStatusIcon() {
        return timedTextView.getTimedTextStatusView();
    }
}
