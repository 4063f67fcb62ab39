/*
 * Builds a bubble for a file request by inflating its layout into a FrameLayout and binding twelve
 * views. These are an image, the file and description texts, the accept, decline and cancel
 * buttons with their containers and divider, a progress bar and a date. Callers reach each view
 * through a getter once the public constructor returns. The class holds no other logic or state.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.AdaptableCornerObservingImageView;

public class BBMRequestHdView extends FrameLayout {
    /**
     * Field and getter names do not always match; getImage returns this field. Search by id when
     * changing the layout.
     */
    @BindView(R.id.file_picture)
    AdaptableCornerObservingImageView filePicture;
    @BindView(R.id.message_file)
    TextView textMessageFile;
    @BindView(R.id.btn_accept)
    TextView btnAccept;
    @BindView(R.id.file_description)
    TextView fileDescription;
    @BindView(R.id.btn_decline)
    TextView btnDecline;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.button_cancel_container)
    View buttonCancelContainer;
    @BindView(R.id.button_container)
    View containerButton;
    @BindView(R.id.message_progress)
    ProgressBar progressBar;
    @BindView(R.id.button_divider)
    View buttonDivider;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.progress_bar_date_container)
    View containerDateProgressBar;

    public BBMRequestHdView(Context context) {
        // The byte value only selects the private overload and is never read.
        this(context, (byte) 0);
    }

    // Chained overloads; the last one inflates and binds the layout.
    private BBMRequestHdView(Context context, byte overload) {
        this(context, '\0');
    }

    private BBMRequestHdView(Context context, char overload) {
        // No attribute set and a default style attribute of 0 are passed, so appearance comes only
        // from the inflated layout.
        super(context, null, 0);

        // Must precede bind, which searches the children this call adds.
        LayoutInflater.from(context).inflate(R.layout.new_request_hd, this);
        ButterKnife.bind(this);
    }

    /**
     * Like every getter here, this returns null after unbind.
     */
    public AdaptableCornerObservingImageView getImage() {
        return filePicture;
    }

    public TextView getTextMessageFile() {
        return textMessageFile;
    }

    public TextView getBtnAccept() {
        return btnAccept;
    }

    public TextView getBtnDecline() {
        return btnDecline;
    }

    public View getContainerButton() {
        return containerButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getFileDescription() {
        return fileDescription;
    }

    public View getButtonDivider() {
        return buttonDivider;
    }

    public TextView getBtnCancel() {
        return btnCancel;
    }

    public View getButtonCancelContainer() {
        return buttonCancelContainer;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public View getContainerDateProgressBar() {
        return containerDateProgressBar;
    }
}
