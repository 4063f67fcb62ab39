/*
 * Builds a bubble for a shared contact by inflating its layout into a FrameLayout and binding
 * thirteen views. These include the picture, name and type, add and message buttons, an
 * invitation-sent label, dividers, a progress bar and a cancel control. Callers use the getters to
 * fill and show these after construction. Two getters, getMessageDate and getTimedPictureTimeView,
 * return the same date view, so a change made through either shows in both.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class BBMShareContactView extends FrameLayout {
    @BindView(R.id.file_picture)
    RoundedObservingImageView filePicture;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.contact_type)
    TextView contactType;
    /**
     * The getter for this field is getBtnAddContact, and messageButton's is getBtnMessage; field
     * and getter names differ.
     */
    @BindView(R.id.btn_add_contact)
    TextView addToContact;
    @BindView(R.id.btn_message)
    TextView messageButton;
    @BindView(R.id.button_divider)
    View buttonDivider;
    @BindView(R.id.button_container)
    View containerButton;
    @BindView(R.id.invitation_sent)
    TextView invitationSent;
    @BindView(R.id.content_divider)
    View contentDivider;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.cancel_share_contact)
    TextView cancelShareContact;

    public BBMShareContactView(final Context context) {
        // The byte value only selects the private overload and is never read.
        this(context, (byte) 0);
    }

    // Chained overloads; the last one inflates and binds the layout.
    private BBMShareContactView(Context context, byte overload) {
        this(context, '\0');
    }

    private BBMShareContactView(Context context, char overload) {
        // No attribute set and a default style attribute of 0 are passed, so appearance comes only
        // from the inflated layout.
        super(context, null, 0);

        // Must precede bind, which searches the children this call adds.
        LayoutInflater.from(getContext()).inflate(R.layout.new_share_contact_bubble, this);
        ButterKnife.bind(this);
    }

    public RoundedObservingImageView getImage() {
        return filePicture;
    }

    public TextView getContactName() {
        return contactName;
    }

    public TextView getContactType() {
        return contactType;
    }

    public View getButtonDivider() {
        return buttonDivider;
    }

    public TextView getBtnAddContact() {
        return addToContact;
    }

    public TextView getBtnMessage() {
        return messageButton;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }

    /**
     * Returns messageDate, the same object as getMessageDate.
     */
    public TextView getTimedPictureTimeView() {
        return messageDate;
    }

    public TextView getInvitationSent() {
        return invitationSent;
    }

    public View getContainerButton() {
        return containerButton;
    }

    public View getContentDivider() {
        return contentDivider;
    }

    /**
     * Like every getter here, this returns null after unbind.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getCancelShareContact() {
        return cancelShareContact;
    }
}
