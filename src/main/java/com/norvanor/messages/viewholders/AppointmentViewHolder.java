/*
 * Shows a shared file transfer as an appointment card. createContentView builds the card view and
 * one FileTransferBinder tied to the bubble, and both are reused for every later bind. bindContent
 * looks up the FileTransfer by the message's id and fills in its name and size. It also sets the
 * status icon's visibility and points the open-calendar button at the binder's open listener.
 * recycle detaches that listener.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.messages.view.BBMShareAppointmentView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.attachments.FileTransferBinder;
import com.norvanor.util.FileUtils;

import java.util.Collections;
import java.util.List;

public final class AppointmentViewHolder extends MessageViewHolder {

	private final BbmdsModel messageStore;
	private final boolean outgoing;
	private BBMShareAppointmentView appointmentView;
	private FileTransferBinder appointmentController;
	private Activity activity;

	public AppointmentViewHolder(final Activity activity, final BbmdsModel messageStore, final boolean outgoing) {
		super(activity, outgoing);

		this.messageStore = messageStore;
		this.outgoing = outgoing;
		this.activity = activity;
	}

	@Override
	public View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
		appointmentView = new BBMShareAppointmentView(getActivity());
		// Both fields are set only here, so createContentView must run before bindContent or
		// recycle, which dereference them.
		appointmentController = new FileTransferBinder(getActivity(), messageStore, null, null, bubble);
		return appointmentView;
	}

	@Override
	public void bindContent(final DecoratedMessage item) {
		// The transfer is fetched on every bind, so the size and name always follow the store's
		// current state for this message.
		final FileTransfer file = messageStore.getFileTransfer(item.message.fileTransferId);

		appointmentController.resolveFile(file);

		appointmentView.getAppointmentName().setText(FileTransferBinder.fileNameOf(file));
		appointmentView.getAppointmentSize().setText(FileUtils.formatFileSize(activity, file.size));
		// The status icon is hidden for outgoing messages and shown for incoming ones.
		appointmentView.getMessageStatus().setVisibility(outgoing ? View.GONE : View.VISIBLE);

		final View openCalendarButton = appointmentView.getOpenCalendarButton();
		// The binder is shared across binds, so it is pointed at this item's message before its
		// listener is attached to the button.
		appointmentController.message = item.message;
		openCalendarButton.setOnClickListener(appointmentController.openFileListener);
	}

	@Override
	public void recycle() {
		// Clearing the listener leaves the button inert until the next bindContent attaches it
		// again.
		appointmentView.getOpenCalendarButton().setOnClickListener(null);
	}

	@Override
	public boolean isDateTimeStatusHidden() {
		return true;
	}

	@Override
	public List<View> getViews() {
		return Collections.singletonList(bubble.container);
	}

	@Override
	public TextView getDateView() {
		return appointmentView.getMessageDate();
	}

	@Override
	public ImageView getStatusIcon() {
		return appointmentView.getMessageStatus();
	}
}
