/*
 * Renders a file transfer that carries a contact card in the chat list, reusing one view per
 * holder. createContentView builds that view once and wires its buttons, which read the message
 * and PIN fields only when clicked. bindContent fills those fields and derives the card's status,
 * progress and buttons from the transfer state, and recycle clears them again. createContentView
 * must therefore run before bindContent or recycle. A click after recycle finds no message and
 * does nothing.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.invite.InviteHelper;
import com.norvanor.messages.view.BBMShareContactView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.ui.messages.attachments.FileTransferBinder;
import com.norvanor.ui.messages.attachments.FileTransferOpener;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.vcard.VCardEntry;
import com.norvanor.util.vcard.VCardUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A shared contact card in the new bubble style: the contact's name and the card's state. An
 * offered card can be accepted or declined and a card in transfer cancelled; a received card
 * carrying a PIN can be invited, and a tap on it opens the card.
 */
public final class ContactShareViewHolder extends MessageViewHolder {
    /**
     * Looks up the transfer record named by each message and is passed to the opener.
     */
    private final BbmdsModel messageStore;
    /**
     * May be null; each button checks it, and for a card without a PIN the add button then does
     * nothing.
     */
    final FileTransferListener listener;
    private final com.norvanor.util.image.ImageWorker imageLoader;
    private BBMShareContactView contactView;
    /**
     * Created with the view's bubble; binds the tap that opens a received card.
     */
    private FileTransferOpener opener;
    /**
     * The message and the card's PIN of the last bind, read when a button is pressed.
     */
    Message message;
    /**
     * Empty means no PIN; it is reset before each parse so one card's PIN never carries over to
     * another card.
     */
    String pin = "";
    /**
     * Derived from the file name in bindContent and sent along with invites.
     */
    String contactName = "";

    public ContactShareViewHolder(Activity activity, BbmdsModel messageStore, boolean showAvatar, com.norvanor.util.image.ImageWorker imageLoader, FileTransferListener listener) {
        super(activity, showAvatar);
        this.messageStore = messageStore;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.contactView = new BBMShareContactView(getActivity());
        this.opener = new FileTransferOpener(getActivity(), this.messageStore, this.imageLoader, this.bubble);
        this.contactView.getBtnAddContact().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onAddClicked();
            }
        });
        // This button is the decline action; bindContent labels it and shows it only for offered
        // cards.
        this.contactView.getBtnMessage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ContactShareViewHolder.this.message != null && ContactShareViewHolder.this.listener != null) {
                    ContactShareViewHolder.this.listener.onDecline(ContactShareViewHolder.this.message);
                }
            }
        });
        this.contactView.getCancelShareContact().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ContactShareViewHolder.this.message != null && ContactShareViewHolder.this.listener != null) {
                    ContactShareViewHolder.this.listener.cancelTransfer(ContactShareViewHolder.this.message);
                }
            }
        });
        this.contactView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning true consumes the long press, so no tap follows it.
                getActivity().openContextMenu(v);
                return true;
            }
        });
        return this.contactView;
    }

    /**
     * Accepts an offered card; for a received card with a PIN, invites that PIN.
     */
    void onAddClicked() {
        // Before the first bind or after recycle there is no message, so a tap does nothing.
        if (this.message == null) {
            return;
        }
        // A PIN takes precedence over accepting; the sent label lasts only until the next bind
        // hides it and recomputes the buttons.
        if (!this.pin.isEmpty()) {
            InviteHelper.sendInvites(getActivity().getString(R.string.invite_message_default), Collections.singletonList(this.pin), this.contactName);
            this.contactView.getInvitationSent().setVisibility(View.VISIBLE);
            this.contactView.getContainerButton().setVisibility(View.GONE);
        } else if (this.listener != null) {
            this.listener.onAccept(this.message);
        }
    }

    @Override
    public final void bindContent(DecoratedMessage item) {
        this.message = item.message;
        FileTransfer file = this.messageStore.getFileTransfer(this.message.fileTransferId);
        // The name is the file name without its last extension: contact.vcf gives contact and
        // a.b.vcf gives a.b, while .vcf or a name with no dot stays whole.
        String fileName = FileTransferBinder.fileNameOf(file);
        int dot = fileName.lastIndexOf('.');
        this.contactName = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.contactView.getContactName().setText(this.contactName);
        this.contactView.getContactType().setText(FileTransferUtil.getTransferStatusText(getActivity(), file));
        this.contactView.getImage().setImageResource(R.drawable.default_avatar);
        this.contactView.getInvitationSent().setVisibility(View.GONE);
        this.pin = "";
        // At most one of moving, offered and received holds; an outgoing Request matches none of
        // them, so it shows no progress and no buttons.
        boolean moving = file.state == FileTransfer.TransferState.Progressing || file.state == FileTransfer.TransferState.InProgress;
        boolean offered = file.state == FileTransfer.TransferState.Request && this.message.incoming;
        boolean received = file.state == FileTransfer.TransferState.Done || file.state == FileTransfer.TransferState.Success;
        // A received card whose local file is missing gets no PIN and no tap, the same as any
        // other state.
        if (received && new File(file.localPath).exists()) {
            VCardEntry card = VCardUtils.parseVCard(new File(file.localPath));
            this.pin = card == null ? "" : card.pin;
            this.opener.bind(this.contactView, this.message);
        } else {
            // Clearing the listener keeps a recycled view from opening the previous message's
            // card.
            this.contactView.setOnClickListener(null);
        }
        this.contactView.getProgressBar().setVisibility(moving ? View.VISIBLE : View.GONE);
        if (moving) {
            // Both values are in bytes, so 40,000 of 100,000 transferred fills 40% of the bar.
            this.contactView.getProgressBar().setMax((int) file.size);
            this.contactView.getProgressBar().setProgress((int) file.bytesTransferred);
        }
        this.contactView.getCancelShareContact().setVisibility(moving ? View.VISIBLE : View.GONE);
        // Offered cards can be accepted or declined; received cards with a PIN can be invited.
        boolean buttons = offered || (received && this.message.incoming && !this.pin.isEmpty());
        this.contactView.getContainerButton().setVisibility(buttons ? View.VISIBLE : View.GONE);
        this.contactView.getButtonDivider().setVisibility(buttons ? View.VISIBLE : View.GONE);
        // Offered cards show accept; received cards with a PIN keep the add label, which sends an
        // invite.
        this.contactView.getBtnAddContact().setText(offered ? R.string.received_pending_invite_accept : R.string.add);
        this.contactView.getBtnMessage().setVisibility(offered ? View.VISIBLE : View.GONE);
        this.contactView.getBtnMessage().setText(R.string.decline);
    }

    @Override
    public final void recycle() {
        this.message = null;
        this.pin = "";
        this.contactView.getContactName().setText(null);
        this.contactView.getContactType().setText(null);
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.contactView.getMessageDate();
    }

    @Override
    public final ImageView getStatusIcon() {
        return this.contactView.getMessageStatus();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList((View) this.contactView);
    }
}
