/*
 * Shows audio progress as a bar between two time labels, in either record or playback mode, chosen
 * by a styled XML attribute that decides which layout is inflated. Times arrive in milliseconds;
 * the bar counts in 100 ms steps and labels show whole seconds as m:ss. setTotalTime sets the
 * bar's maximum and the total used for the remaining-time label that setCurrentTime writes in
 * playback mode. Only playback mode turns the bar into a draggable seek bar and reports user drags
 * as a fraction of the total.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvanor.R;

public class AudioProgressBar extends SingleChildLayout {

    /**
     * Integer constants used like an enum; the order of values() maps attribute index 0 to RECORD
     * and 1 to PLAYBACK.
     */
    static final class ProgressMode {
        public static final int RECORD = 1;
        public static final int PLAYBACK = 2;

        private static final int[] modes = new int[]{
                RECORD,
                PLAYBACK,
        };

        public static int[] values() {
            // A clone is returned so callers cannot alter the shared table.
            return modes.clone();
        }
    }

    private final TextView startLabel;
    private final TextView endLabel;
    private final ProgressBar progressBar;
    private int mode = ProgressMode.PLAYBACK;

    public interface ProgressTimeListener {
        void onFractionChanged(float timeFraction);
    }

    /**
     * Total duration in milliseconds; stays zero until setTotalTime is called.
     */
    private long totalTime = 0;
    private ProgressTimeListener timeListener = null;

    public AudioProgressBar(Context context) {
        this(context, null);
    }

    public AudioProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioProgressBar(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.AudioProgressBar,
                defStyle, 0);
        int modeIndex;

        try {
            // Reads the first attribute of the styleable as an index into ProgressMode.values();
            // when absent, 0 selects RECORD.
            modeIndex = a.getInt(0, 0);
            mode = ProgressMode.values()[modeIndex];

            switch (mode) {
                case ProgressMode.RECORD:
                    LayoutInflater.from(context).inflate(R.layout.view_audio_record_progress_bar, this, true);
                    break; //prevent the fall-through
                case ProgressMode.PLAYBACK:
                    LayoutInflater.from(context).inflate(R.layout.view_audio_playback_progress_bar, this, true);
                    break; //prevent the fall-through
                default:
                    LayoutInflater.from(context).inflate(R.layout.view_audio_record_progress_bar, this, true);
                    break; //prevent the fall-through
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if inflation throws.
            a.recycle();
        }

        // Both layouts must provide these ids, since the lookups run whichever layout was
        // inflated.
        startLabel = ((TextView) findViewById(R.id.startLabel));
        endLabel = ((TextView) findViewById(R.id.endLabel));
        progressBar = ((ProgressBar) findViewById(R.id.playback_progress));

        if (mode == ProgressMode.PLAYBACK) {
            ((SeekBar) progressBar)
                    .setThumb(getResources().getDrawable(R.drawable.audio_progress_bar_playback_knob));
            ((SeekBar) progressBar)
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }


                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // fromUser filters out changes made by setCurrentTime, so programmatic
                            // updates are not echoed back to the listener.
                            if (fromUser && timeListener != null) {
                                // Progress 615 on a max of 1250 reports 0.492.
                                timeListener.onFractionChanged((float) progress
                                        / progressBar.getMax());
                            }
                        }
                    });
        }
    }

    /**
     * value is in milliseconds; the bar moves in 100 ms steps, so 61500 sets progress 615.
     */
    public void setCurrentTime(long value) {
        String formattedValue = formatTime(value);
        startLabel.setText(formattedValue);
        progressBar.setProgress((int) (value / 100));
        if (mode == ProgressMode.PLAYBACK) {
            // Works in whole seconds: total 125000 and value 61500 give 125 - 61 = 64, shown as
            // "-1:04".
            long reversedValue = totalTime / 1000 - value / 1000;
            String formattedReversedValue = "-" + formatTime(reversedValue * 1000);

            endLabel.setText(formattedReversedValue);
        }
    }

    public void setOnAudioProgressBarTimeListener(
            ProgressTimeListener listener) {
        timeListener = listener;
    }

    /**
     * Max uses the same 100 ms units as setCurrentTime: 125000 gives 1250 and the label "2:05".
     */
    public void setTotalTime(long value) {
        String formattedValue = formatTime(value);
        endLabel.setText(formattedValue);
        progressBar.setMax((int) (value / 100));
        totalTime = value;
    }

    /**
     * Truncates to whole seconds with unpadded minutes, so 61999 gives "1:01" and 3600000 gives
     * "60:00".
     */
    private static String formatTime(long timeMillis) {
        int time = (int) (timeMillis / 1000);
        return String.format("%01d:%02d", time / 60, time % 60);
    }
}
