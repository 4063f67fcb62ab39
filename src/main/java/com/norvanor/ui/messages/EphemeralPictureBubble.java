/*
 * Renders a picture message that expires after viewing. bind looks up the ephemeral metadata and
 * picture transfer named in the message's ephemeral JSON, and sets the status line from
 * getStatusText. When isOutgoing is false, it also shows the timer label and, where applicable,
 * the screenshot alert and status icon. For a complete incoming transfer, a long press hands the
 * picture to the EphemeralManager. While the manager reports a session, a progress bar registered
 * with it shows the time counter. The constructor casts the context to Activity, and createView
 * must run before bind.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.TriState;
import com.norvanor.async.ObservableException;

import java.util.Collections;
import java.util.List;

/**
 * View handler for displaying Ephemeral Picture messages.
 */
public final class EphemeralPictureBubble implements ItemBinder, BubbleViews {
    private final boolean isOutgoing;
    private final Activity activity;
    /**
     * Shared with the caller. bind asks it whether a session is in progress and registers progress
     * bars with it by metadata id, and the long press passes it the picture.
     */
    final EphemeralManager controller;

    private ChatBubbleHolder bubbleWrapper;

    private TextView durationText;
    private TextView messageText;
    private View rootView;
    private ProgressBar progressBar;
    private TextView screenshotAlert;
    private ImageView statusIcon;

    public EphemeralPictureBubble(Context context, boolean isOutgoing, EphemeralManager manager) {
        this.activity = (Activity) context;
        this.isOutgoing = isOutgoing;
        this.controller = manager;
    }

    @Override
    public void bind(Object decoratedMessage, int position) throws ObservableException {
        final DecoratedMessage decoratedMsg = (DecoratedMessage) decoratedMessage;
        Message msg = decoratedMsg.message;
        BbmdsModel dataStore = Alaskaki.getDataModel();
        // The metadata and transfer are used below without null checks, so both lookups must
        // return objects.
        final EphemeralMetaData meta = dataStore.getEphemeralMetaData(msg.ephemeral.optString("ephemeralMetaDataId"));
        final PictureTransfer transfer = dataStore.getPicture(msg.ephemeral.optString("pictureTransferId"));

        boolean textMessageFailed = Message.RecallStatus.Failed == msg.recallStatus;

        bubbleWrapper.bindMessage(decoratedMsg);
        // Hidden at the start of every bind, so a reused view shows them only when this message
        // calls for them.
        screenshotAlert.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        MessageViewHelper.setTextSizeScaled(messageText, decoratedMsg.scaleFactor.get());

        if (!textMessageFailed) {
            messageText.setText(getStatusText(activity, transfer, meta));

            if (isOutgoing) {
                durationText.setVisibility(View.GONE);

                // style for status text display
                messageText.setTextColor(activity.getResources().getColor(R.color.ephemeral_bubble_hint_color));
            } else {
                messageText.setTextColor(activity.getResources().getColor(R.color.ephemeral_bubble_hint_color_outgoing));

                // show status icon if the sender supports status receipts
                UserProfile sender = dataStore.getUser(transfer.senderUri);
                // The icon needs the sender's profile to be found and to carry the
                // FileTransferStatus capability.
                if (sender != null && sender.hasFlag(UserProfile.Capability.FileTransferStatus)) {
                    statusIcon.setVisibility(View.VISIBLE);
                }

                // show duration text for ephemeral timer set label
                durationText.setVisibility(View.VISIBLE);
                // The duration is cast to int and used both to choose the plural form and as its
                // argument. For example, a duration of 10 selects the form for 10 and prints 10.
                durationText.setText(activity.getResources().getQuantityString(R.plurals.ephemeral_timer_set_seconds,
                        (int) meta.duration,
                        (int) meta.duration));

                // show screenshot alert if screenshot was taken
                if (meta.screenshotAlert) {
                    screenshotAlert.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A failed recall uses the recall text style and hides the duration. The alert and
            // icon stay hidden from the reset above.
            MessageViewHelper.setMessageTextStyle(msg, messageText, decoratedMsg.colors, decoratedMsg.scaleFactor.get());
            durationText.setVisibility(View.GONE);
        }

        // clear any long click listener left from a previous bind
        rootView.setOnLongClickListener(null);
        // Outgoing messages and incomplete transfers get no progress bar. Their long-press
        // listener stays cleared from the line above.
        if (!transfer.complete || !msg.incoming) {
            progressBar.setVisibility(View.GONE);
        } else {
            // data transfer complete
            boolean inSession = controller.closeExisting(meta.id);
            // An expired picture with no session shows the expired text and gets no long press. An
            // expired picture that is still in session remains openable.
            if (meta.expired && !inSession) {
                progressBar.setVisibility(View.GONE);
                messageText.setText(R.string.ephemeral_picture_expired);
            } else {
                messageText.setText(R.string.ephemeral_picture_received);
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        controller.onEphemeralPressed(meta, null, transfer);
                        return true;
                    }
                });
                if (inSession) {  // display time counter only when an ephemeral session is in progress
                    progressBar.setVisibility(View.VISIBLE);
                    controller.putProgressBar(meta.id, progressBar);
                }
            }
        }
    }

    /**
     * Expiry is checked first, unless the picture has loaded (loadState YES). After that,
     * direction and transfer state pick the text. For example, an incoming transfer that is
     * Progressing and complete shows the higher-quality text. Any state not listed returns the
     * empty string.
     */
    public static String getStatusText(Context context, PictureTransfer transfer, EphemeralMetaData meta) {
        String statusText = "";

        if (meta.expired && transfer.loadState != TriState.YES) {
            statusText = context.getString(R.string.ephemeral_picture_expired);
        } else if (transfer.incoming) {
            if (transfer.state == PictureTransfer.PictureTransferState.RequestSend) {
                statusText = context.getString(R.string.filetransfer_status_picturetransferispending);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Progressing && transfer.complete) {
                statusText = context.getString(R.string.filetransfer_status_receivinghigherqualitypicture);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Progressing) {
                statusText = context.getString(R.string.filetransfer_status_receivingpicture);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Idle) {
                // For an incoming transfer in the Idle state, completion means the picture
                // arrived, but expiry is checked again. An incomplete transfer shows the abort
                // message for its abortReason.
                if (transfer.complete) {
                    // receive success without opening
                    if (meta.expired) {
                        statusText = context.getString(R.string.ephemeral_picture_expired);
                    } else {
                        statusText = context.getString(R.string.ephemeral_picture_received);
                    }
                } else {
                    statusText = FileTransferUtil.getAbortMessage(context, transfer.abortReason);
                }
            }
        } else {
            if (transfer.state == PictureTransfer.PictureTransferState.RequestSend) {
                statusText = context.getString(R.string.filetransfer_status_waitingforrecipienttoaccept);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Progressing) {
                statusText = context.getString(R.string.filetransfer_status_sendingpicture);
            } else if (transfer.state == PictureTransfer.PictureTransferState.Idle) {
                // For an outgoing transfer in the Idle state, completion shows the sent text.
                // Otherwise the abort reason is shown.
                if (transfer.complete) {
                    statusText = context.getString(R.string.ephemeral_picture_sent);
                } else {
                    statusText = FileTransferUtil.getAbortMessage(context, transfer.abortReason);
                }
            }
        }
        return statusText;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        if (isOutgoing) {
            bubbleWrapper = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            bubbleWrapper = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }

        rootView =bubbleWrapper.inflateContent(inflater,R.layout.chat_bubble_ephemeral_picture);
        // Every content view below is looked up inside the inflated ephemeral layout.
        bubbleWrapper.setFullWidth();

        messageText = (TextView) rootView.findViewById(R.id.ephemeral_message);
        durationText = (TextView) rootView.findViewById(R.id.ephemeral_duration);
        screenshotAlert = (TextView) rootView.findViewById(R.id.screenshot_alert);
        progressBar = (ProgressBar) rootView.findViewById(R.id.ephemeral_progress);
        statusIcon = (ImageView) rootView.findViewById(R.id.message_status);

        return bubbleWrapper.getRootView();
    }

    @Override
    public void recycle() {
        bubbleWrapper.clear();

        // Only the texts are cleared here. Visibility, colours and the long-press listener are
        // reset by the next bind.
        messageText.setText(null);
        durationText.setText(null);
    }

    @Override
    public List<View> getViews() {
        return Collections.singletonList(rootView);
    }
}
