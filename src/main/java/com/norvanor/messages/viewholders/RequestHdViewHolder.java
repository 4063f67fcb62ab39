/*
 * Shows a request for a higher-quality version of a shared picture. createContentView builds the
 * request view and an HdRequestBinder around it, and both are reused for every bind. bindContent
 * fetches the PictureTransfer and resets the view to the default request layout. It then overrides
 * that layout for a Progressing transfer (progress bar, sizes, cancel button) or an Idle one
 * (final status text, no buttons). Last, it attaches the binder's click handlers and fresh accept,
 * decline and cancel listeners. Because views are reused, each property one state changes must be
 * reset by the defaults.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.messages.view.BBMRequestHdView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.ui.messages.attachments.HdRequestBinder;
import com.norvanor.ui.messages.attachments.HdRequestAcceptClickListener;
import com.norvanor.ui.messages.attachments.HdRequestDeclineClickListener;
import com.norvanor.ui.messages.attachments.HdRequestCancelClickListener;
import com.norvanor.util.FileUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.List;

public final class RequestHdViewHolder extends MessageViewHolder {
	private BbmdsModel messageStore;
	private ImageWorker imageLoader;
	private HdRequestBinder controller;
	private FileTransferListener actionListener;
	private BBMRequestHdView requestView;
	private boolean outgoing;
	/**
	 * Holds the message from the latest bind; the button listeners are built from it.
	 */
	Message message;

	public RequestHdViewHolder(Activity activity, boolean outgoing, BbmdsModel messageStore,
							   ImageWorker imageLoader, FileTransferListener actionListener) {
		super(activity, outgoing);
		this.messageStore = messageStore;
		this.imageLoader = imageLoader;
		this.outgoing = outgoing;
		this.actionListener = actionListener;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent) {
		requestView = new BBMRequestHdView(inflater.getContext());
		controller = new HdRequestBinder(getActivity(), messageStore, imageLoader, actionListener, requestView);
		return requestView;
	}

	@Override
	public void bindContent(final DecoratedMessage item) {
		final Message msg = item.message;
		final PictureTransfer picture = messageStore.getPicture(msg.pictureTransferId);
		message = item.message;

		// Only the first view from getTextViews is used, and it is blanked on every bind.
		final List<TextView> views = getTextViews();
		views.get(0).setText("");

		// This block restores the default request layout: progress hidden, accept and decline
		// shown, cancel hidden, and the image clipped at the bottom.
		controller.message = item.message;
		controller.setProgressVisible(false);
		controller.view.getImage().setClipBottom(true);
		controller.view.getContainerButton().setVisibility(View.VISIBLE);
		controller.view.getButtonDivider().setVisibility(View.VISIBLE);
		controller.view.getButtonCancelContainer().setVisibility(View.GONE);
		controller.view.getFileDescription().setVisibility(View.VISIBLE);
		controller.view.getTextMessageFile();
		// When the picture has no size, the description keeps whatever text it last showed.
		if (picture.hasFileSize) {
			controller.view.getFileDescription().setText(FileUtils.formatFileSize(controller.context, picture.fileSize));
		}
		final String requestText = controller.context.getResources()
				.getString(R.string.new_filetransfer_status_requesthigherquality);
		controller.view.getTextMessageFile().setText(requestText);
		// Black is the default color here; only the Idle branch may switch it to red.
		controller.view.getTextMessageFile().setTextColor(ContextCompat.getColor(controller.context, R.color.black));

		// show a generic picture icon instead of the thumbnail where needed
		controller.isTiff = ImageUtil.isTiffImage(picture);
		// The flag is stored on the binder as well as used for the thumbnail choice.
		if (controller.isTiff) {
			controller.view.getImage().setImageResource(R.drawable.filetype_pic);
		} else {
			controller.callback.loadImage(picture.path, controller.view.getImage());
		}

		// Progressing and Idle are different values of one field, so at most one of these two
		// blocks runs; any other status keeps the default layout.
		if (picture.status == PictureTransfer.TransferStatus.Progressing) {
			controller.setProgressVisible(true);
			// Byte counts are narrowed to int for the bar, whose fill is transferred over total,
			// e.g. 512000 of 2048000 bytes fills a quarter.
			controller.view.getProgressBar().setMax((int) picture.totalBytes);
			controller.view.getProgressBar().setProgress((int) picture.transferredBytes);
			controller.view.getFileDescription().setVisibility(View.VISIBLE);
			// The description reads as transferred over total, each side formatted by
			// FileUtils.formatFileSize.
			controller.view.getFileDescription().setText(
					FileUtils.formatFileSize(controller.context, picture.transferredBytes) + " / "
							+ FileUtils.formatFileSize(controller.context, picture.totalBytes));
			controller.view.getTextMessageFile().setVisibility(View.VISIBLE);
			controller.view.getTextMessageFile().setText(HdRequestBinder.getStatusText(picture));
			// While transferring, the accept and decline row gives way to the cancel button.
			controller.view.getContainerButton().setVisibility(View.GONE);
			controller.view.getButtonCancelContainer().setVisibility(View.VISIBLE);
			controller.view.getImage().setClipBottom(true);
		}

		if (picture.status == PictureTransfer.TransferStatus.Idle) {
			controller.setProgressVisible(false);
			controller.view.getContainerButton().setVisibility(View.GONE);
			controller.view.getButtonCancelContainer().setVisibility(View.GONE);
			controller.view.getTextMessageFile().setVisibility(View.VISIBLE);
			final int statusText = HdRequestBinder.getStatusText(picture);
			// Only the denied and canceled results turn the text red; other Idle statuses stay
			// black.
			if (statusText == R.string.new_filetransfer_status_requesthigherqualitypicturedenied
					|| statusText == R.string.new_filetransfer_status_requesthigherqualitypicturecanceled) {
				controller.view.getTextMessageFile().setTextColor(ContextCompat.getColor(controller.context, R.color.red));
			}
			controller.view.getTextMessageFile().setText(statusText);
			controller.view.getFileDescription().setVisibility(View.VISIBLE);
			controller.view.getButtonDivider().setVisibility(View.INVISIBLE);
			if (picture.hasFileSize) {
				controller.view.getFileDescription().setText(FileUtils.formatFileSize(controller.context, picture.fileSize));
			}
			// These later settings are the ones that take effect: the progress bar, the button
			// row, the divider and the cancel button all end up gone, and the image is no longer
			// clipped at the bottom.
			controller.setProgressVisible(false);
			controller.view.getContainerButton().setVisibility(View.GONE);
			controller.view.getButtonDivider().setVisibility(View.GONE);
			controller.view.getButtonCancelContainer().setVisibility(View.GONE);
			controller.view.getFileDescription().setVisibility(View.VISIBLE);
			controller.view.getImage().setClipBottom(false);
		}

		// The binder supplies the click and long-click handlers for the whole view.
		controller.view.setOnClickListener(controller.clickListener);
		controller.view.setOnLongClickListener(controller.longClickListener);

		// bind the accept, decline and cancel buttons to the current message
		controller.view.getBtnAccept().setOnClickListener(new HdRequestAcceptClickListener(controller, message));
		// New listener objects are made on each bind so that each one carries the message now
		// shown.
		controller.view.getBtnDecline().setOnClickListener(new HdRequestDeclineClickListener(controller, message));
		controller.view.getBtnCancel().setOnClickListener(new HdRequestCancelClickListener(controller, message));

		// Styles the bubble body from the current message after everything else is bound.
		MessageTextStyler.applyStyle(bubble.messageBody, message);
	}

	@Override
	public boolean isDateTimeStatusHidden() {
		return true;
	}

	@Override
	public TextView getDateView() {
		return requestView.getMessageDate();
	}

	@Override
	public void recycle() {
	}

	@Override
	public List<View> getViews() {
		// The request view itself is the only view returned.
		return Collections.singletonList(requestView);
	}
}
