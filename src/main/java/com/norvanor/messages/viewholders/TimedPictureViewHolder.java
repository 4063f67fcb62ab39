/*
 * Binds a timed, self-expiring picture message into a BBMTimedPictureView. bindContent uses ids
 * from the message's ephemeral JSON to fetch an EphemeralMetaData and a PictureTransfer from the
 * global data model. It chooses a status text from their expiry, transfer and hold state. For held
 * incoming pictures it wires a long-press button that hands the picture to the EphemeralManager,
 * which also receives the progress bar while a view is in progress. The holder supplies its own
 * date and status views and returns true from isDateTimeStatusHidden.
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
import com.norvanor.chat.PictureTransfer;
import com.norvanor.chat.UserProfile;
import com.norvanor.messages.view.BBMTimedPictureView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.EphemeralManager;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.TriState;

import java.util.Arrays;
import java.util.List;

/**
 *The TimedPictureViewHolder creates the container that holds the timed picture bubbles.
 */
public final class TimedPictureViewHolder extends MessageViewHolder {

    /**
     * Null until createContentView runs; bindContent and both view getters depend on it.
     */
    private BBMTimedPictureView timedPictureView = null;
    private final Activity activity;
    /**
     * Holds the same flag passed to the superclass; when false, the sender icon, timer length and
     * screenshot alert are shown.
     */
    private final boolean outgoing;
    /**
     * Receives long-presses and progress bars for held pictures, keyed by metadata id.
     */
    final EphemeralManager listener;

    public TimedPictureViewHolder(final Activity activity, final boolean incoming, final EphemeralManager listener) {
        super(activity, incoming);
        this.activity = activity;
        this.outgoing = incoming;
        this.listener = listener;
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        timedPictureView = new BBMTimedPictureView(inflater.getContext());
        return timedPictureView;
    }

    @Override
    public final List<View> getViews() {
        return Arrays.asList(bubble.container);
    }

    /**
     * Resets nothing, so view state from an earlier bind stays unless bindContent sets it again.
     */
    @Override
    public final void recycle() {}

    @Override
    public final void bindContent(final DecoratedMessage decoratedMessage) {

        // Reads from the global data model rather than a store passed to the constructor.
        final BbmdsModel model = Alaskaki.getDataModel();
        final Message message = decoratedMessage.message;
        // Both ids come from the message's ephemeral JSON; optString yields an empty string for a
        // missing key.
        final EphemeralMetaData metaData = model.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
        final PictureTransfer transfer = model.getPicture(message.ephemeral.optString("pictureTransferId"));
        // Shown when the transfer is neither expired-and-unloaded nor available and idle.
        final String content = "";

        // A failed recall styles the message text and hides the duration line.
        if (Message.RecallStatus.Failed == message.recallStatus) {
            MessageViewHelper.setMessageTextStyle(decoratedMessage.message,
                    timedPictureView.getTimedPictureMessage(),
                    decoratedMessage.colors,
                    decoratedMessage.scaleFactor.get());
            timedPictureView.getTimedPictureDuration().setVisibility(View.GONE);
        } else {

            // Order of checks: expired and not ready gives "expired". Otherwise a viewable, idle
            // transfer gives "expired" or "hold and view" when held, or the abort message for its
            // abort reason when not held. Anything else shows the empty content.
            final String timedPictureDuration = (metaData.expired && TriState.YES != transfer.loadState)
                                                ? activity.getString(R.string.timed_expired)
                                                : transfer.available && transfer.state == PictureTransfer.PictureTransferState.Idle
                    ? transfer.held
                                                    ? metaData.expired
                            ? activity.getString(R.string.timed_expired)
                            : activity.getString(R.string.timed_hold_and_view)
                            : FileTransferUtil.getAbortMessage(activity, transfer.abortReason)
                                                    : content;

            timedPictureView.getTimedPictureDuration().setText(timedPictureDuration);
            timedPictureView.getTimedPictureDuration().setVisibility(View.VISIBLE);
            // When the flag is false, the status text just set is replaced by the timer length.
            if (!outgoing) {

                // The icon appears only when the sender's profile is found and has the
                // FileTransferStatus capability.
                final UserProfile user = model.getUser(transfer.senderUri);

                if (user != null && user.hasFlag(UserProfile.Capability.FileTransferStatus)) {
                    timedPictureView.getTimedPictureIcon().setVisibility(View.VISIBLE);
                } else {
                    timedPictureView.getTimedPictureIcon().setVisibility(View.GONE);
                }

                timedPictureView.getTimedPictureDuration().setVisibility(View.VISIBLE);
                // The duration, cast to int, serves both as the plural selector and as the format
                // argument, so a duration of 10 picks the plural form for 10 and shows 10.
                timedPictureView.getTimedPictureDuration().setText
                        (activity.getResources().getQuantityString(R.plurals.ephemeral_timer_set_seconds, (int) metaData.duration, (int) metaData.duration));

                if (metaData.screenshotAlert) {
                    timedPictureView.getTimedPictureScreenshootAlert().setVisibility(View.VISIBLE);
                } else {
                    timedPictureView.getTimedPictureScreenshootAlert().setVisibility(View.GONE);
                }
            }
        }

        // Hidden by default; only a held incoming transfer can show it again below.
        timedPictureView.getBtnShowMessage().setVisibility(View.GONE);
        if (transfer.held && message.incoming) {
            // The boolean closeExisting returns is treated as in progress and decides between the
            // expired text and the hold-and-view button.
            final boolean inProgress = listener.closeExisting(metaData.id);
            // Expired and not in progress: the progress bar is hidden, and the expired text
            // overrides any duration text set earlier.
            if (metaData.expired && !inProgress) {
                timedPictureView.getTimedPictureProgress().setVisibility(View.GONE);
                timedPictureView.getTimedPictureDuration().setText(R.string.timed_expired);
            } else {
                timedPictureView.getBtnShowMessage().setVisibility(View.VISIBLE);
                timedPictureView.getTimedPictureDuration().setText(R.string.timed_hold_and_view);
                timedPictureView.getBtnShowMessage().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        // The long-press passes the metadata and the transfer, with no decorated
                        // message.
                        listener.onEphemeralPressed(metaData, null, transfer);
                        return true;
                    }
                });
                if (inProgress) {
                    timedPictureView.getTimedPictureProgress().setVisibility(View.VISIBLE);
                    // While in progress, the progress bar is handed to the listener under the
                    // metadata id.
                    listener.putProgressBar(metaData.id, timedPictureView.getTimedPictureProgress());
                }
            }
        } else {
            // Not held or not incoming: no progress bar.
            timedPictureView.getTimedPictureProgress().setVisibility(View.GONE);
        }
    }

    /**
     * True because time and status appear in the picture view's own widgets returned below.
     */
    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return timedPictureView.getTimedPictureTimeView();
    }

    @Override
    public final ImageView getStatusIcon() {
        return timedPictureView.getTimedPictureStatusView();
    }
}
