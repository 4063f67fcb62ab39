/*
 * Shows a picture message inside a FrameLayout. It holds an observing image, a progress bar within
 * a progress container, a request-HD text, and a date-and-status group. The constructor inflates
 * the layout, gives this container its own id and then binds the children. The getters expose the
 * bound views, including the status group and its date and status children separately.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

/**
 * BBM picture
 */
public class BbmPictureMessageView extends FrameLayout {

    @BindView(R.id.message_picture_attachment)
    ObservingImageView BBMPicture;
    @BindView(R.id.message_progress)
    ProgressBar progressBar;
    @BindView(R.id.date_status_container)
    ViewGroup statusContainer;
    @BindView(R.id.request_hd)
    TextView requestHD;
    @BindView(R.id.picture_message_date)
    TextView pictureMessageDate;
    @BindView(R.id.picture_message_status)
    ImageView pictureMessageStatus;
    @BindView(R.id.progress_container)
    View progressContainer;

    /**
     * This is the only public constructor. It passes a null AttributeSet and a zero defStyleAttr
     * along.
     */
    public BbmPictureMessageView(Context context) {
        this(context, null);
    }

    private BbmPictureMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BbmPictureMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_picture_message, this);
        // Gives this container the id message_picture, so it can be found by that id from an
        // ancestor. The children bound next keep their own ids.
        setId(R.id.message_picture);
        // Binding comes last so that every inflated child exists when it is looked up.
        ButterKnife.bind(this);
    }

    public ObservingImageView getBBMPicture() {
        return BBMPicture;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getRequestHD() {
        return requestHD;
    }

    public ViewGroup getStatusContainer() {
        return statusContainer;
    }

    public TextView getPictureMessageDate() {
        return pictureMessageDate;
    }

    public ImageView getPictureMessageStatus() {
        return pictureMessageStatus;
    }

    public View getProgressContainer() {
        return progressContainer;
    }
}
