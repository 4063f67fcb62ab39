/*
 * Presents a timed picture message as a LinearLayout. It holds an icon, the message text, a
 * duration, time and status views, a screenshot alert, a progress bar and a show-message button.
 * The constructor inflates the layout and binds all eight children in one step. The getters return
 * those instances for callers to fill and toggle. The view stores nothing but these references.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;

public class BBMTimedPictureView extends LinearLayout {

    @BindView(R.id.timed_picture_icon)
    ImageView timedPictureIcon;
    @BindView(R.id.timed_picture_message)
    TextView timedPictureMessage;
    @BindView(R.id.timed_picture_duration)
    TextView timedPictureDuration;
    @BindView(R.id.timed_picture_time_view)
    TextView timedPictureTimeView;
    @BindView(R.id.timed_picture_status_view)
    ImageView timedPictureStatusView;
    @BindView(R.id.timed_picture_screenshot_alert)
    TextView timedPictureScreenshootAlert;
    @BindView(R.id.timed_picture_progress)
    ProgressBar timedPictureProgress;
    /**
     * The id btn_show_time_message is also required by BBMTimedTextView, so each of the two
     * layouts must contain a Button with this id.
     */
    @BindView(R.id.btn_show_time_message)
    Button btnShowMessage;

    /**
     * This is the only public constructor. It passes a null AttributeSet and a zero defStyleAttr
     * down the chain.
     */
    public BBMTimedPictureView(Context context) {
        this(context, null);
    }

    private BBMTimedPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMTimedPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated first, because binding resolves the ids among the children
        // just added and throws if any is missing.
        LayoutInflater.from(getContext()).inflate(R.layout.new_timed_picture_chat_bubble, this);
        ButterKnife.bind(this);
    }

    public ImageView getTimedPictureIcon() {
        return timedPictureIcon;
    }

    public TextView getTimedPictureMessage() {
        return timedPictureMessage;
    }

    public TextView getTimedPictureDuration() {
        return timedPictureDuration;
    }

    public TextView getTimedPictureScreenshootAlert() {
        return timedPictureScreenshootAlert;
    }

    public ProgressBar getTimedPictureProgress() {
        return timedPictureProgress;
    }

    public TextView getTimedPictureTimeView() {
        return timedPictureTimeView;
    }

    public ImageView getTimedPictureStatusView() {
        return timedPictureStatusView;
    }

    public Button getBtnShowMessage() {
        return btnShowMessage;
    }
}
