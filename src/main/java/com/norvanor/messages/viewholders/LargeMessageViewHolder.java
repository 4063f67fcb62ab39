package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMLargeMessageView;
import com.norvanor.models.LargeMessage;
import com.norvanor.models.LargeMessage.LargeMessageStatus;
import com.norvanor.ui.activities.ConversationLargeMessageViewerActivity;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageListFragment;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for large messages. It shows a shortened body and a status line, and a tap opens the full
 * text in a viewer once the message is Available.
 */
public final class LargeMessageViewHolder extends MessageViewHolder {
	private BBMLargeMessageView messageView;
	String messageUri;
	BbmdsModel messageStore;

	public LargeMessageViewHolder(final Activity activity, final boolean outgoing, BbmdsModel messageStore) {
		super(activity, outgoing);
		this.messageStore = messageStore;
	}

	@Override
	public View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
		messageView = new BBMLargeMessageView(getActivity());
		messageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				if (view == null) {
					return false;
				}
				getActivity().openContextMenu(view);
				return true;
			}
		});

		return messageView;
	}

	@Override
	public void bindContent(final DecoratedMessage item) throws ObservableException {

		final Message msg = item.message;
		// Messages whose sharing is not YES are only logged. Nothing is bound for them.
		if (item.message.sharing != TriState.YES) {
			Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
		} else {

			final RichContent richContent = this.messageStore.getTextMessageContext(item.message.textMessageContextId);
			final LargeMessage largeMessage = new LargeMessage();
			// Each bind gets its own LargeMessage instance, and the click listener below captures
			// it.
			largeMessage.updateFrom(richContent.largeMessage);

			// only an available message with a path can be opened
			messageUri = null;
			messageView.setOnClickListener(null);
			if ((largeMessage.status == LargeMessageStatus.Available) && !TextUtils.isEmpty(largeMessage.path)) {
				// messageUri is a field. The listener uses a copy taken when it is attached, so a
				// later bind of this holder does not change what gets opened.
				messageUri = largeMessage.path;
				final String uri = messageUri;
				messageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						Logger.logGesture("Read Large Message Clicked", MessageListFragment.class);

						// test() returns false while the conversation is still MAYBE. Once it is
						// known it returns true, whether or not the viewer was started.
						ConditionalMonitor.startWatching(new Condition() {
							@Override
							public boolean test() throws ObservableException {
								final ChatConversation conversation = messageStore.getConversation(
										ConversationText.conversationUri(msg.conversationId));

								if (conversation.exists == TriState.MAYBE) {
									return false;
								}

								// The viewer opens only when the conversation exists, a uri
								// is set and the status is still Available.
								if ((conversation.exists == TriState.YES) &&
										!TextUtils.isEmpty(uri) &&
										(largeMessage.status == LargeMessageStatus.Available)) {

									final Intent intent = new Intent(v.getContext(),
											ConversationLargeMessageViewerActivity.class);

									// open read only when the conversation has a private chat payload
									if (PrivateChatManager.hasPayload(conversation)) {
										intent.putExtra("ConversationLargeMessageViewerActivity.extra.readonly", true);
									}

									intent.putExtra("ConversationLargeMessageViewerActivity.extra.largeMessageUri", uri);
									getActivity().startActivity(intent);
								}

								return true;
							}
						});
					}
				});
			}
			// Statuses other than Available, Pending and Failed get the download-failed text and
			// are logged with their path.
			if (largeMessage.status == LargeMessageStatus.Available) {
				messageView.getReadMessageStatus().setText(getActivity().getResources().getString(R.string.read_more));
			} else if (largeMessage.status == LargeMessageStatus.Pending) {
				messageView.getReadMessageStatus().setText(getActivity().getResources().getString(R.string.downloading_message));
			} else if (largeMessage.status == LargeMessageStatus.Failed) {
				messageView.getReadMessageStatus().setText(
						getActivity().getResources().getString(R.string.message_download_failed));
			} else {
				messageView.getReadMessageStatus().setText(
						getActivity().getResources().getString(R.string.message_download_failed));
				Logger.info("LargeMessageHolder: unknown status=%s, path=%s, cannot set the status text",
						largeMessage.status.toString(), largeMessage.path);
			}

			Message message;

			// Bodies over 150 characters are cut. For example, a 200-character body shows its
			// first 149 characters plus "…", which is 150 in all. The cut is made on a new
			// Message built from msg, not on msg itself.
			if (msg.message.length() > 150) {
				message = new Message(msg);
				message.message = message.message.substring(0, 149).concat("\u2026");

				messageView.setMessageBody(message.message);
			} else {
				messageView.setMessageBody(msg.message);
			}
		}
	}

	/**
	 * Date and status are shown inside messageView, through getDateView and getStatusIcon.
	 */
	@Override
	public boolean isDateTimeStatusHidden() {
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public List<View> getViews() {
		return Collections.singletonList(bubble.container);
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
		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add(messageView.getMessageBody());
		return textViews;
	}
}
