/*
 * Renders a picture-transfer message as two stacked bubbles, a caption or text bubble above a
 * picture bubble, inside one vertical LinearLayout. createView builds both bubble holders, caches
 * their inner views and wires the tap and long-press handlers. bind then reads the PictureTransfer
 * for the message's transfer id from the model and decides which bubbles, status line, progress
 * bar, HD-request button and image to show. The message field is shared state: bind sets it, the
 * click listeners read it at tap time, and recycle nulls it. Images load through a single Glide
 * target created in createView.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.util.Arrays;
import java.util.List;

public final class PictureTransferHolder implements ItemBinder, BubbleViews {
    private final BbmdsModel actionHandler;
    private ChatBubbleHolder pictureHolder;
    private final MessageCallbacks pictureListener;
    ProgressBar progressBar;
    TextView transferStatus;
    private final Context context;
    /**
     * Optional. When non-null and isActive() returns true, the HD request button is never shown; a
     * null value lets it appear.
     */
    private final Passphrases.KeyExchangeListener mediaPolicy;
    /**
     * Chooses the bubble holder type in createView and decides whether tapping the text bubble
     * opens the message status.
     */
    private final boolean outgoing;
    private View bodyContainer;
    private LinkifyTextView bodyTextView;
    /**
     * Created once per view and reused by every bind; Glide cancels any earlier request on the
     * same target when a new load starts.
     */
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget glideTarget;
    private View hdRequestContainer;
    /**
     * Set by bind and nulled by recycle. The listeners read it when tapped, so they act on
     * whatever message the row shows at that moment.
     */
    private Message message;
    private ChatBubbleHolder textHolder;
    private View pictureBubble;
    private ObservingImageView pictureView;
    private View statusContainer;
    private View textBubble;

    public PictureTransferHolder(Context context, boolean outgoing, BbmdsModel actionHandler, Passphrases.KeyExchangeListener mediaPolicy, MessageCallbacks pictureListener) {
        this.context = context;
        this.outgoing = outgoing;
        this.actionHandler = actionHandler;
        this.mediaPolicy = mediaPolicy;
        this.pictureListener = pictureListener;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // Each bubble gets its own holder instance, and both holders are of the same type, picked
        // by the outgoing flag.
        if (this.outgoing) {
            this.textHolder = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
            this.pictureHolder = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.textHolder = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
            this.pictureHolder = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        this.textBubble = this.textHolder.inflateContent(inflater, R.layout.chat_bubble_text);
        this.bodyTextView = (LinkifyTextView) this.textBubble.findViewById(R.id.message_body);
        this.bodyTextView.setPenetrateContextMenuTouchEvent(true);
        this.textHolder.styleText(this.bodyTextView);
        this.pictureBubble = this.pictureHolder.inflateContent(inflater, R.layout.chat_bubble_picture);
        this.pictureView = (ObservingImageView) this.pictureBubble.findViewById(R.id.message_picture);
        // Detaching from the window leaves the image in place; clearing it is left to recycle.
        this.pictureView.setCleanupOnDetachedFromWindow(false);
        this.bodyContainer = this.pictureBubble.findViewById(R.id.message_body_container);
        this.transferStatus = (TextView) this.pictureBubble.findViewById(R.id.picture_transfer_status);
        this.statusContainer = this.pictureBubble.findViewById(R.id.status_container);
        this.progressBar = (ProgressBar) this.pictureBubble.findViewById(R.id.message_progress);
        this.hdRequestContainer = this.pictureBubble.findViewById(R.id.hd_image_request_button_container);
        // Asks the model for a higher-quality copy of the picture that is bound when the button is
        // tapped.
        this.hdRequestContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PictureTransferHolder.this.actionHandler.sendRequest(BbmdsModel.DefaultModel.pictureRequestHigherQuality(PictureTransferHolder.this.message.pictureTransferId));
            }
        });
        View.OnClickListener pictureClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("PictureTransfer Clicked", PictureTransferHolder.class);
                // The message is copied into a final local before watching starts, so a later
                // recycle or rebind of this row cannot change which message the pending check acts
                // on.
                if (PictureTransferHolder.this.message != null) {
                    final Message clickedMessage = PictureTransferHolder.this.message;
                    // Waits until the transfer and conversation states are known
                    ConditionalMonitor.startWatching(new Condition() {
                        @Override
                        public final boolean test() throws ObservableException {
                            // With no transfer id the condition returns true at once and nothing
                            // is opened.
                            if (!TextUtils.isEmpty(clickedMessage.pictureTransferId)) {
                                PictureTransfer pictureTransfer = PictureTransferHolder.this.actionHandler.getPicture(clickedMessage.pictureTransferId);
                                ChatConversation conversation = PictureTransferHolder.this.actionHandler.getConversation(ConversationText.conversationUri(clickedMessage.conversationId));
                                // Returning false keeps the monitor watching; either value still
                                // being MAYBE means the state is not yet known.
                                if (pictureTransfer.highQualityState == TriState.MAYBE || conversation.exists == TriState.MAYBE) {
                                    return false;
                                }
                                // The click is forwarded only when a local file path exists; a
                                // null or empty path ends the watch without opening anything.
                                if (!(pictureTransfer.filePath == null || pictureTransfer.filePath.isEmpty())) {
                                    PictureTransferHolder.this.pictureListener.onMessageClicked(clickedMessage);
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        };
        this.pictureBubble.setOnClickListener(pictureClickListener);
        // openContextMenu is an Activity method, so long-press is wired only when the context is
        // an Activity; otherwise neither bubble gets a long-press handler here.
        if (this.context instanceof Activity) {
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    if (view == null) {
                        return false;
                    }
                    ((Activity) PictureTransferHolder.this.context).openContextMenu(view);
                    return true;
                }
            };
            this.pictureBubble.setOnLongClickListener(longClickListener);
            this.textBubble.setOnLongClickListener(longClickListener);
        }
        // Only when outgoing is false does tapping the text bubble open the message status for the
        // bound message's id.
        if (!this.outgoing) {
            this.textBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Passphrases.openMessageStatus(PictureTransferHolder.this.context, PictureTransferHolder.this.message.getId());
                }
            });
        }
        // The wrapper holds the text holder's root first and the picture holder's root second, the
        // same order getViews returns.
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(this.textHolder.getRootView());
        linearLayout.addView(this.pictureHolder.getRootView());
        // The second argument is Glide's loop limit for animated drawables, so an animated image
        // plays at most two loops.
        this.glideTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.pictureView, 2);
        return linearLayout;
    }

    /**
     * When the message has no transfer id nothing below runs, and the views keep the state that
     * recycle or an earlier bind left.
     */
    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage dm = (DecoratedMessage) item;
        this.message = dm.message;
        if (!TextUtils.isEmpty(this.message.pictureTransferId)) {
            PictureTransfer pictureTransfer = this.actionHandler.getPicture(this.message.pictureTransferId);
            boolean captionEmpty = TextUtils.isEmpty(pictureTransfer.caption);
            float floatValue = dm.scaleFactor.get().floatValue();
            boolean hasCaption = false;
            // A recalled message shows only the text bubble, styled by MessageViewHelper with the
            // row colors and scale factor, and the picture bubble is hidden.
            if (this.message.recallStatus == Message.RecallStatus.Recalled) {
                this.textHolder.getRootView().setVisibility(View.VISIBLE);
                this.textHolder.bindMessage(dm);
                this.bodyTextView.setVisibility(View.VISIBLE);
                MessageViewHelper.setMessageTextStyle(this.message, this.bodyTextView, dm.colors, floatValue);
                this.pictureHolder.getRootView().setVisibility(View.GONE);
            } else {
                this.pictureHolder.getRootView().setVisibility(View.VISIBLE);
                // An empty caption hides the whole text bubble. Otherwise the caption is scaled
                // and shown, and hasCaption is set for the picture bubble's binding below.
                if (captionEmpty) {
                    this.bodyTextView.setVisibility(View.GONE);
                    this.textHolder.getRootView().setVisibility(View.GONE);
                } else {
                    this.textHolder.getRootView().setVisibility(View.VISIBLE);
                    this.textHolder.bindMessage(dm);
                    MessageViewHelper.setTextSizeScaled(this.bodyTextView, dm.scaleFactor.get().floatValue());
                    this.bodyTextView.setText(pictureTransfer.caption);
                    this.bodyTextView.setVisibility(View.VISIBLE);
                    hasCaption = true;
                }
                // The picture bubble is bound with a rebuilt DecoratedMessage: hasCaption goes in
                // the second slot and false in the third and last, while the conference, receipt,
                // colors and scale values come from dm.
                DecoratedMessage decoratedMessage = new DecoratedMessage(this.message, hasCaption, false, dm.isConference, dm.suppressReceiptDisplay, dm.colors, dm.scaleFactor, false);
                this.pictureHolder.bindMessage(decoratedMessage);
                // Status, HD button and progress bar are hidden first so a reused view drops the
                // previous row's state; each branch below turns on only what it needs.
                this.statusContainer.setVisibility(View.GONE);
                this.hdRequestContainer.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                // Only the first matching branch runs. A failed recall wins, then any transfer
                // status other than Unspecified, then the transfer state. For example, a Declined
                // transfer whose state is Progressing shows the denied text and no progress bar.
                if (this.message.recallStatus == Message.RecallStatus.Failed) {
                    showStatus(ConversationText.getMessageText(this.context, Alaskaki.getDataModel(), this.message));
                } else if (pictureTransfer.transferStatus != PictureTransfer.TransferStatus.Unspecified) {
                    if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.Declined) {
                        showStatus(this.context.getString(R.string.filetransfer_status_requesthigherqualitypicturedenied));
                    } else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.Expired) {
                        showStatus(this.context.getString(R.string.filetransfer_status_requesthigherqualitypictureexpired));
                    } else if (pictureTransfer.transferStatus == PictureTransfer.TransferStatus.LocalCancel || pictureTransfer.transferStatus == PictureTransfer.TransferStatus.RemoteCancel) {
                        // For a local or remote cancel, cancelled is checked before available; if
                        // neither is set, no status is shown.
                        if (pictureTransfer.cancelled) {
                            showStatus(this.context.getString(R.string.filetransfer_status_requesthigherqualitypicturecanceled));
                        } else if (pictureTransfer.available) {
                            showStatus(this.context.getString(R.string.group_conversation_picture_not_available));
                        }
                    }
                } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality && pictureTransfer.available) {
                    showStatus(FileTransferUtil.getPictureStatusText(this.context, pictureTransfer));
                } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.Idle) {
                    this.transferStatus.setTypeface(null, Typeface.NORMAL);
                    if (pictureTransfer.cancelled) {
                        // An idle, cancelled transfer shows the HD button only for an incoming
                        // message whose high-quality state is YES, and only when mediaPolicy is
                        // null or inactive. No status text is set in this case.
                        boolean canRequestHd = this.mediaPolicy == null || !this.mediaPolicy.isActive();
                        if (this.message.incoming && pictureTransfer.highQualityState == TriState.YES && canRequestHd) {
                            this.hdRequestContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showStatus(FileTransferUtil.getPictureStatusText(this.context, pictureTransfer));
                    }
                } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing && !pictureTransfer.complete) {
                    // Both sizes are cast to int so max and progress share one scale. For example,
                    // 2,000,000 total with 500,000 transferred puts the bar at a quarter.
                    this.progressBar.setMax((int) pictureTransfer.totalSize);
                    this.progressBar.setProgress((int) pictureTransfer.bytesTransferred);
                    this.transferStatus.setText(FileTransferUtil.getPictureStatusText(this.context, pictureTransfer));
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.statusContainer.setVisibility(View.VISIBLE);
                } else if (pictureTransfer.state == PictureTransfer.PictureTransferState.RequestSend && !pictureTransfer.cancelled) {
                    showStatus(this.context.getString(R.string.group_conversation_picture_not_available));
                }
                // Incoming, not-cancelled transfers load no image here: while progressing the
                // drawable is cleared, and with high quality YES the picture view is hidden. Only
                // outgoing or cancelled transfers reach the load branch below.
                if (this.message.incoming && !pictureTransfer.cancelled) {
                    if (pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing) {
                        this.pictureView.setImageDrawable(null);
                    } else if (pictureTransfer.highQualityState == TriState.YES || this.message.recallStatus == Message.RecallStatus.Recalled) {
                        this.pictureView.setVisibility(View.GONE);
                    }
                } else if (pictureTransfer.highQualityState == TriState.YES) {
                    boolean isAnimatedGifFile = ImageUtil.isAnimatedGifFile(pictureTransfer.filePath);
                    // The thumbnail is preferred. An empty thumbnail path, or a file that is an
                    // animated GIF, switches the source to the full file.
                    String imagePath = pictureTransfer.thumbnailPath;
                    if (TextUtils.isEmpty(imagePath) || isAnimatedGifFile) {
                        imagePath = pictureTransfer.filePath;
                    }
                    this.pictureView.setVisibility(View.VISIBLE);
                    // The view's layout size is set from the chosen file before loading, and the
                    // status container is then given the same width.
                    Point thumbnailSizeForFile = MessageViewHelper.getThumbnailSizeForFile(this.context, imagePath);
                    this.pictureView.getLayoutParams().width = thumbnailSizeForFile.x;
                    this.pictureView.getLayoutParams().height = thumbnailSizeForFile.y;
                    // No Glide load is started for a destroyed activity context, though the view
                    // size has already been set.
                    if (!ImageUtil.isActivityDestroyed(this.context)) {
                        Glide.with(this.context).load(imagePath).into(this.glideTarget);
                        this.statusContainer.getLayoutParams().width = thumbnailSizeForFile.x;
                    }
                }
            }
        }
    }

    /**
     * Sets the status text and shows its container, leaving the progress bar as it is.
     */
    private void showStatus(String status) {
        this.transferStatus.setText(status);
        this.statusContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final List<View> getViews() {
        return Arrays.asList(new View[]{this.textBubble, this.pictureBubble});
    }

    /**
     * Both holders are cleared, image work for the picture view is cancelled and the view is
     * cleared. message is set to null, so a picture tap does nothing until the next bind.
     */
    @Override
    public final void recycle() {
        this.pictureHolder.clear();
        this.textHolder.clear();
        ImageWorker.cancelWork(this.pictureView);
        this.pictureView.clear();
        this.transferStatus.setText(null);
        this.bodyTextView.setText(null);
        this.message = null;
    }
}
