/*
 * Presents a timed text message as a LinearLayout. It holds an icon, the message text, a duration,
 * time and status views, a screenshot alert, a progress bar and a show-message button. All eight
 * children are inflated and bound in the constructor. The getters return the bound instances, and
 * the caller sets text, visibility and progress on them.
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

public class BBMTimedTextView extends LinearLayout {

    @BindView(R.id.timed_text_icon)
    ImageView timedTextIcon;
    @BindView(R.id.timed_text_message)
    TextView timedTextMessage;
    @BindView(R.id.timed_text_duration)
    TextView timedTextDuration;
    @BindView(R.id.timed_text_time_view)
    TextView timedTextTimeView;
    @BindView(R.id.timed_text_status_view)
    ImageView timedTextStatusView;
    @BindView(R.id.timed_text_screenshot_alert)
    TextView timedTextScreenshootAlert;
    @BindView(R.id.timed_text_progress)
    ProgressBar timedTextProgress;
    /**
     * Shares the id btn_show_time_message with BBMTimedPictureView. Only the inflated
     * new_timed_text_chat_bubble children are searched here.
     */
    @BindView(R.id.btn_show_time_message)
    Button btnShowMessage;

    /**
     * This is the only public constructor. It hands a null AttributeSet and a zero defStyleAttr to
     * the full constructor.
     */
    public BBMTimedTextView(Context context) {
        this(context, null);
    }

    private BBMTimedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMTimedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate before bind, because the lookups run over the children added here and fail if
        // any required id is absent.
        LayoutInflater.from(getContext()).inflate(R.layout.new_timed_text_chat_bubble, this);
        ButterKnife.bind(this);
    }

    public ImageView getTimedTextIcon() {
        return timedTextIcon;
    }

    public TextView getTimedTextMessage() {
        return timedTextMessage;
    }

    public TextView getTimedTextDuration() {
        return timedTextDuration;
    }

    public TextView getTimedTextScreenshootAlert() {
        return timedTextScreenshootAlert;
    }

    public ProgressBar getTimedTextProgress() {
        return timedTextProgress;
    }

    public TextView getTimedTextTimeView() {
        return timedTextTimeView;
    }

    public ImageView getTimedTextStatusView() {
        return timedTextStatusView;
    }

    public Button getBtnShowMessage() {
        return btnShowMessage;
    }
}
