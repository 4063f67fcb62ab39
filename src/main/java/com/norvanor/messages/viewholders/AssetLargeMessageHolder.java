/*
 * Shows a large asset message as a short preview with a status line. The holder creates a
 * BodyLoader tied to itself, and bindContent uses that loader to find the conversation and asset
 * model. When the adapter has the message selected, bindContent asks the loader to load the full
 * body. When it is not selected, or the load does not start, it falls back to the truncated text
 * and status. A click starts watching an AssetBodyCondition, and recycle cancels the loader and
 * any running expand animation.
 */
package com.norvanor.messages.viewholders;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMLargeMessageView;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.ui.adapters.MessageListAdapter;
import com.norvanor.ui.messages.ChatCallbacks;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.attachments.BodyLoader;
import com.norvanor.ui.messages.attachments.AssetBodyCondition;
import com.norvanor.ui.messages.attachments.InstantBodyLoadCallback;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AssetLargeMessageHolder extends MessageViewHolder {
  public BBMLargeMessageView messageView;

  /**
   * Holds the running expand animation, if any. recycle cancels it and clears it to null.
   */
  public ValueAnimator animator;

  /**
   * Created once per holder with this holder as its view holder. The expand end listener reads it
   * to send content-changed and to cancel a load.
   */
  BodyLoader assetController;

  /**
   * The adapter that owns this holder. Its isSelected(message.id) decides whether a bound message
   * is shown expanded.
   */
  public MessageListAdapter contentPolicy;

  public AssetLargeMessageHolder(final Activity activity,
                                 final boolean incoming,
                                 final BbmdsModel messageStore,
                                 final ChatCallbacks chatCallbacks,
                                 final MessageListAdapter parent) {
    super(activity, incoming);
    assetController = new BodyLoader(this, messageStore, chatCallbacks);
    contentPolicy = parent;
  }

  @Override
  public List<View> getViews() {
    return Collections.singletonList(bubble.container);
  }

  @Override
  public boolean isDateTimeStatusHidden() {
    // The date, time and status row is always hidden; the status text inside the message view is
    // used instead.
    return true;
  }

  @Override
  public View createContentView(final LayoutInflater inflater, final ViewGroup container) {
    messageView = new BBMLargeMessageView(getActivity());
    messageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Opens the context menu only for a non-null view and reports the long click as consumed;
        // otherwise it returns false so the event is not treated as handled.
        if (view != null) {
          getActivity().openContextMenu(view);
          return true;
        }
        return false;
      }
    });
    return messageView;
  }

  @Override
  public void bindContent(final DecoratedMessage decoratedMessage) throws ObservableException {
    final Message message = decoratedMessage.message;

    // Only existing messages are bound. For others, nothing is set, only a warning is logged.
    if (message.getExists() == TriState.YES) {
      messageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final BodyLoader loader = assetController;
          Logger.logGesture("Asset Large Message Clicked", BodyLoader.class);
          // Reads assetController when clicked, not when bound, and hands the loader, message and
          // showAvatar flag to a condition that the monitor watches.
          ConditionalMonitor.startWatching(new AssetBodyCondition(loader, message, showAvatar));
        }
      });

      final BodyLoader loader = assetController;
      // Expansion comes from the adapter's selection, so the same message can bind expanded or
      // collapsed on different passes.
      final boolean expanded = contentPolicy.isSelected(message.id);
      final ChatConversation conversation = loader.findMessage(message.conversationId);
      final AssetLargeMessage asset = loader.getMessageModel(message.textMessageContextId);
      if (expanded) {
        // When tryLoadBody returns false, the expanded path falls back to the same short text and
        // status as the collapsed path.
        if (!loader.tryLoadBody(conversation, asset, new InstantBodyLoadCallback(loader))) {
          loader.viewHolder.setStatusText(asset);
          loader.viewHolder.setMessageText(asset);
        }
      } else {
        loader.viewHolder.setStatusText(asset);
        loader.viewHolder.setMessageText(asset);
      }
    } else {
      Logger.warn("Shouldn't ever get here. Nonexistent messages have their own item type.");
    }
  }

  @Override
  public TextView getDateView() {
    return messageView.getMessageDate();
  }

  @Override
  public ImageView getStatusIcon() {
    return messageView.getMessageStatus();
  }

  @Override
  public List<TextView> getTextViews() {
    List<TextView> textViews = new ArrayList<>();
    textViews.add(messageView.getMessageBody());
    return textViews;
  }

  private void setMessageText(AssetLargeMessage asset) {
    final String message;
    // Texts longer than 150 characters keep their first 149 characters plus one ellipsis, so the
    // result is 150. For example, a 200-character text becomes characters 0 to 148 followed by
    // "…". A text of exactly 150 characters is shown whole.
    if (asset.shortText.length() > 150) {
      message = asset.shortText.substring(0, 149) + "\u2026";
    } else {
      message = asset.shortText;
    }

    messageView.setMessageBody(message);

    // Resets any fixed height left over from an earlier animation, so the short text measures to
    // its own size.
    messageView.getMessageBody().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    messageView.getReadMessageStatus().setVisibility(View.VISIBLE);

    final int width = messageView.getMessageBody().getWidth();
    // A width of 0 means the body has not been laid out yet, so no maximum width is set then.
    // Otherwise the current width is fixed as the maximum width, so the new text cannot widen the
    // bubble.
    if (width != 0) {
      messageView.getMessageBody().setMaxWidth(width);
    }
  }

  private void setStatusText(AssetLargeMessage asset) {
    final Context context = getActivity();
    TextView readMessageStatus = messageView.getReadMessageStatus();

    // showAvatar picks the wording: download strings when true, upload strings when false. The
    // in-progress and failed cases both follow this rule.
    switch (asset.status) {
      case InProgress:
        readMessageStatus.setText(context.getString(
            showAvatar ? R.string.downloading_message : R.string.uploading_message));
        break;
      case Available:
        readMessageStatus.setText(context.getString(R.string.read_more));
        break;
      // Pending and Failed share the failed wording.
      case Pending:
      case Failed:
        readMessageStatus.setText(context.getString(
            showAvatar ? R.string.message_download_failed : R.string.message_upload_failed));
        break;
      case NotDownloaded:
        readMessageStatus.setText(context.getString(R.string.message_not_downloaded));
        break;
      default:
        // An unrecognised status leaves the previous status text unchanged and only logs the
        // status and path.
        Logger.error("AssetLargeMessageHolder: unknown status=%s, path=%s, cannot set the status text", asset.status.toString(), asset.path);
    }
  }

  @Override
  public void recycle() {
    // Cancels the body load first, so a reused holder gets no late results from its previous
    // message.
    assetController.cancelLoad();

    // Cancel any animation in progress
    if (animator != null) {
      // Cancelling the animator can still fire its listeners. Clearing the field afterwards lets
      // the next bind start fresh.
      animator.cancel();
      animator = null;
    }
  }
}
