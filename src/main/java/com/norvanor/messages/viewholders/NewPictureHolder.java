/*
 * Binds a picture-transfer message: it sizes and loads the image, shows high-quality request
 * progress or status, and places the caption. createContentView must run first, since it creates
 * every view field that bindContent uses. bindContent stores the message and the isTextMessage
 * flag; the date view, status icon and alternate-icon choices read that flag, and recycle resets
 * both and clears the Glide request. An image click waits on a condition until the picture and
 * conversation models have settled, then passes the message to the action handler.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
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
import com.norvanor.messages.view.BbmPictureMessageView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageCallbacks;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.Arrays;
import java.util.List;

public class NewPictureHolder extends MessageViewHolder {
  protected MessageCallbacks actionHandler;

  final BbmdsModel messageStore;

  Message message;
  /**
   * True when the caption is blank. The date and status then move into the picture view, and the
   * bubble's own date row is hidden.
   */
  private boolean isTextMessage = false;

  private BbmPictureMessageView pictureMessageView;
  private ObservingImageView pictureView;
  private ProgressBar progressBar;
  private TextView hdButton;

  /**
   * Reused for every load, so recycle can clear the last request through Glide.clear.
   */
  private GlideDrawableImageViewTarget glideTarget;

  private final boolean incoming;

  /**
   * Opens the context menu for the whole picture view and always consumes the long click.
   */
  @OnLongClick boolean onImageLongClick() {
    getActivity().openContextMenu(pictureMessageView);
    return true;
  }

  public NewPictureHolder(Activity activity, BbmdsModel messageStore, boolean incoming, MessageCallbacks actionHandler) {
    super(activity, incoming);

    this.incoming = incoming;
    this.messageStore = messageStore;

    this.actionHandler = actionHandler;
  }

  @Override
  public List<View> getViews() {
    return Arrays.asList(pictureView, bubble.container);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
    pictureMessageView = new BbmPictureMessageView(getActivity());

    // Binds the annotated click and long-click handlers to views inside the new picture view.
    ButterKnife.bind(this, pictureMessageView);

    pictureView = pictureMessageView.getBBMPicture();

    progressBar = pictureMessageView.getProgressBar();
    hdButton = pictureMessageView.getRequestHD();
    pictureView.setCleanupOnDetachedFromWindow(false);
    // The 2 is Glide's maximum loop count, so an animated GIF repeats at most twice.
    glideTarget = new GlideDrawableImageViewTarget(pictureView, 2);
    return pictureMessageView;
  }

  @Override
  public void bindContent(DecoratedMessage decoratedMessage) throws ObservableException {
    // Resets the button text on every bind, because later steps or earlier binds may have replaced
    // it.
    hdButton.setText(R.string.hd_button_text_new);
    message = decoratedMessage.message;

    final String caption = messageStore.getPicture(decoratedMessage.message.pictureTransferId).caption;
    bubble.setText(caption);
    isTextMessage = StringUtils.isBlank(caption);

    final Message msg = decoratedMessage.message;
    final PictureTransfer pictureTransfer = messageStore.getPicture(msg.pictureTransferId);
    // Hidden first; the progress, high-quality and status steps below may show it again. Whichever
    // step runs last decides its contents.
    pictureMessageView.getProgressContainer().setVisibility(View.GONE);

    // An incoming picture that has not arrived yet gets a square placeholder at the default width,
    // and any old drawable is removed.
    if (incoming && !pictureTransfer.pictureReceived) {
      final int defaultImageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_image_holder_width);
      final Point newSize = new Point(defaultImageSize, defaultImageSize);
      setViewSize(pictureView, newSize);
      pictureView.setImageDrawable(null);
    } else if (pictureTransfer.exists == TriState.YES) {
      final boolean isAnimatedGif = ImageUtil.isAnimatedGifFile(pictureTransfer.path);
      // Uses the full file when there is no preview, or when the file is an animated GIF, so the
      // animation is kept. Otherwise it uses the preview.
      final String filePath = TextUtils.isEmpty(pictureTransfer.previewPath) || isAnimatedGif
          ? pictureTransfer.path
          : pictureTransfer.previewPath;

      setViewSize(pictureView, MessageViewHelper.getBubbleSizeForFile(getActivity(), filePath));

      // Starts no Glide load for a destroyed activity.
      if (!ImageUtil.isActivityDestroyed(getActivity())) {
        // Do not load an image if the activity is already destroyed
        Glide.with(getActivity()).load(filePath).into(glideTarget);
      }
    }

    // Progress is shown only for incoming pictures still transferring after the first version
    // arrived. The max and progress are the byte counts cast to int.
    if (incoming && pictureTransfer.state == PictureTransfer.PictureTransferState.Progressing && pictureTransfer.pictureReceived) {
      pictureMessageView.getProgressContainer().setVisibility(View.VISIBLE);
      hdButton.setText(R.string.filetransfer_status_receivinghigherqualitypicture);
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setMax((int)pictureTransfer.totalSize);
      progressBar.setProgress((int)pictureTransfer.bytesTransferred);
    } else {
      progressBar.setVisibility(View.GONE);
    }

    // Attaches the request listener only when high quality is offered. The status steps below may
    // then remove it again.
    if (incoming && pictureTransfer.highQualityState == TriState.YES) {
      pictureMessageView.getProgressContainer().setVisibility(View.VISIBLE);

      hdButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            messageStore.sendRequest(BbmdsModel.Requests.pictureRequestHigherQuality(message.pictureTransferId));
          }
      });
    }

    // True for an outgoing transfer that the other side asked to upgrade. showStatusText still
    // does nothing unless this holder is incoming.
    final boolean receivedRequest = pictureTransfer.state == PictureTransfer.PictureTransferState.RequestHigherQuality && !pictureTransfer.incoming;

    if (receivedRequest) {
      showStatusText(R.string.new_filetransfer_status_requesthigherquality);
    }

    // Runs after the high-quality step, so a declined or cancelled transfer replaces its button
    // text and clears its click listener.
    switch (pictureTransfer.transferStatus) {
      case Declined:
        showStatusText(R.string.picture_transfer_status_requesthigherqualitypicturedenied);
        break;

      case LocalCancel:
      case RemoteCancel:
        showStatusText(R.string.filetransfer_status_requesthigherqualitypicturecanceled);
        break;
    }

    // With a blank caption, the status row inside the picture view is shown and the bubble's date
    // row is hidden; otherwise it is the reverse.
    if (isTextMessage) {
      pictureMessageView.getStatusContainer().setVisibility(View.VISIBLE);
      bubble.dateTimeStatusContainer.setVisibility(View.GONE);
    } else {
      pictureMessageView.getStatusContainer().setVisibility(View.GONE);
      bubble.dateTimeStatusContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean isDateTimeStatusHidden() {
    return isTextMessage;
  }

  @Override
  public TextView getDateView() {
    if (isTextMessage) {
      return pictureMessageView.getPictureMessageDate();
    } else {
      return super.getDateView();
    }
  }

  @Override
  public ImageView getStatusIcon() {
    if (isTextMessage) {
      return pictureMessageView.getPictureMessageStatus();
    } else {
      return super.getStatusIcon();
    }
  }

  @Override
  public boolean shouldUseAlternateIcons() {
    // Alternate icons are used whenever the caption is blank, whatever the superclass decides.
    return isTextMessage || super.shouldUseAlternateIcons();
  }

  /**
   * Does nothing for outgoing holders. For incoming ones, it shows the text and removes the
   * button's click listener, so the text cannot trigger a request.
   */
  private void showStatusText(int stringId) {
    if (incoming) {
      pictureMessageView.getProgressContainer().setVisibility(View.VISIBLE);
      hdButton.setText(stringId);
      hdButton.setOnClickListener(null);
    }
  }

  @OnClick void onImageClicked() {
    Logger.logGesture("PictureTransfer Clicked", NewPictureHolder.class);
    if (message != null) {
      // Copied so the condition keeps the clicked message even after recycle sets the field to
      // null.
      final Message clickedMessage = message;
      ConditionalMonitor.startWatching(new Condition() {
        @Override
        public boolean test() throws ObservableException {
          if (!TextUtils.isEmpty(clickedMessage.pictureTransferId)) {
            PictureTransfer picture = messageStore.getPicture(clickedMessage.pictureTransferId);
            ChatConversation conversation = messageStore.getConversation(ConversationText.conversationUri(clickedMessage.conversationId));

            // Returns false while either existence state is still MAYBE. It returns true once both
            // have settled, or when there is no transfer id. The handler is called only when both
            // have settled and the picture path is non-empty.
            if (picture.exists != TriState.MAYBE
                && conversation.exists != TriState.MAYBE) {
              if (picture.path != null && !picture.path.isEmpty()) {
                actionHandler.onMessageClicked(clickedMessage);
              }
            } else {
              return false;
            }
          }
          return true;
        }
      });
    }
  }

  @Override
  public void recycle() {
    // Clearing the message makes a click that arrives after recycle do nothing.
    message = null;
    isTextMessage = false;
    Glide.clear(glideTarget);
  }
}
