/*
 * Shows a voice note bubble inside a FrameLayout. It holds a play-button icon, a duration label, a
 * linear progress bar, a separate circular progress view, and the message date and status. All six
 * children are inflated and bound at construction, and the getters return those instances.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class BBMVoiceNoteView extends FrameLayout {

    @BindView(R.id.audio_btn_icon)
    ImageView audioBtnIcon;
    /**
     * getVoiceDuration returns this field; there is no getter named after the field itself.
     */
    @BindView(R.id.voice_duration)
    TextView duration;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    /**
     * A circular indicator from the cpv library, returned by getBtnProgressBar. It is distinct
     * from progressBar.
     */
    @BindView(R.id.infinite_progress)
    CircularProgressView btnProgressBar;

    /**
     * This is the only public constructor. It chains with a null AttributeSet and a zero
     * defStyleAttr.
     */
    public BBMVoiceNoteView(Context context) {
        this(context, null);
    }

    private BBMVoiceNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMVoiceNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate first so the voice-note ids exist when bind searches for them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_voice_note, this);
        ButterKnife.bind(this);
    }

    public ImageView getAudioBtnIcon() {
        return audioBtnIcon;
    }

    public TextView getVoiceDuration() {
        return duration;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public CircularProgressView getBtnProgressBar() {
        return btnProgressBar;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }
}
