/*
 * Chat bubble view for a file transfer. It inflates the file transfer layout, binds fifteen child
 * views and exposes them through getters: file name, extension and size, transfer status, progress
 * bar, message body, date and status, the decline, accept and cancel buttons with their container
 * and divider, the title container and the root container. setMargin is the only method with
 * logic: it picks a horizontal margin for the root container depending on whether the message is
 * incoming.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMFileTransferView extends FrameLayout {
    @BindView(R.id.accept)
    TextView accept;
    @BindView(R.id.button_decline_accept_container)
    LinearLayout buttonContainer;
    @BindView(R.id.file_transfer_button_divider)
    View buttonDivider;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.decline)
    TextView decline;
    @BindView(R.id.file_extension)
    TextView fileExtension;
    @BindView(R.id.file_name)
    TextView fileName;
    @BindView(R.id.file_size)
    TextView fileSize;
    @BindView(R.id.message_body)
    LinkifyTextView messageBody;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.file_transfer_root_container)
    LinearLayout rootContainer;
    @BindView(R.id.title_container)
    View titleContainer;
    @BindView(R.id.transfer_status)
    ImageView transferStatus;

    public BBMFileTransferView(Context context) {
        this(context, (byte) 0);
    }

    private BBMFileTransferView(Context context, byte b) {
        this(context, '\0');
    }

    /**
     * The working constructor; inflation happens before ButterKnife.bind so the fifteen ids can be
     * found.
     */
    private BBMFileTransferView(Context context, char c) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.new_file_transfer, this);
        ButterKnife.bind(this);
    }

    public TextView getFileExtension() {
        return this.fileExtension;
    }

    public ImageView getTransferStatus() {
        return this.transferStatus;
    }

    public TextView getFileName() {
        return this.fileName;
    }

    public TextView getFileSize() {
        return this.fileSize;
    }

    public LinkifyTextView getMessageBody() {
        return this.messageBody;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public ImageView getMessageStatus() {
        return this.messageStatus;
    }

    public TextView getDecline() {
        return this.decline;
    }

    public TextView getAccept() {
        return this.accept;
    }

    public TextView getCancel() {
        return this.cancel;
    }

    public LinearLayout getButtonContainer() {
        return this.buttonContainer;
    }

    public LinearLayout getRootContainer() {
        return this.rootContainer;
    }

    public View getButtonDivider() {
        return this.buttonDivider;
    }

    public View getTitleContainer() {
        return this.titleContainer;
    }

    public void setMargin(boolean isIncoming) {
        // The cast assumes the root container's layout params are FrameLayout.LayoutParams, the
        // type the LayoutParams name resolves to inside this FrameLayout subclass; any other type
        // throws ClassCastException.
        LayoutParams fileTransferLayoutParams = (LayoutParams) this.rootContainer.getLayoutParams();
        // getDimension returns pixels as a float and the cast truncates, so 12.75px becomes 12.
        // Incoming and outgoing messages read different dimension resources, and the variable
        // holds whichever one was chosen.
        int marginTailIncomingSize = isIncoming ? (int) getContext().getResources().getDimension(R.dimen.new_margin_tail_incoming_right_left_file) : (int) getContext().getResources().getDimension(R.dimen.new_margin_tail_outgoing_right_left_file);
        // The same value is applied to both the left and right margins.
        fileTransferLayoutParams.rightMargin = marginTailIncomingSize;
        fileTransferLayoutParams.leftMargin = marginTailIncomingSize;
    }
}
