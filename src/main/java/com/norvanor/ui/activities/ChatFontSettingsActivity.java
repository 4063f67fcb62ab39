/*
 * Lets the user choose the chat font size with a seek bar or a pinch, and previews the result on a
 * sample incoming bubble. The zoom factor is an ObservableValue clamped between the minimum and
 * maximum font sizes divided by the default size. Seek-bar progress equals the font size in pixels
 * minus the minimum size. The reset button and the pinch both work by setting progress, so
 * onProgressChanged is the one place the factor changes. A monitor rebinds the bubble while the
 * activity is resumed, and onDestroy stores the factor under "conversation_zoom_factor".
 */
package com.norvanor.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.Message;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.ui.messages.TextBubbleHolder;
import com.norvanor.util.ObservableValue;

import javax.inject.Inject;

public final class ChatFontSettingsActivity extends BaliChildActivity {

    @Inject
    com.norvanor.messages.store.SafeValidator validator;

    /**
     * Current zoom relative to the default font size, where 1.0 means the default. The sample
     * message reads it too.
     */
    private ObservableValue<Float> zoomFactor;
    private ObservableMonitor monitor;
    private ScaleGestureDetector scaleDetector;

    private ToolbarStyler toolbarStyler = null;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_chat_font_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.settings_activity_chat_font_size));
        toolbarStyler = new com.norvanor.ui.ToolbarStyler(this, toolbar);
        toolbarStyler.applyToolbarTheme();

        final TextBubbleHolder bubble = new TextBubbleHolder(this, true);
        LinearLayout bubbleContainer = (LinearLayout) findViewById(R.id.sample_container);
        bubbleContainer.addView(bubble.createView(getLayoutInflater(), bubbleContainer));

        final int defaultFontSize = getResources().getDimensionPixelSize(R.dimen.fontSizeDefault);
        // Passes the default size in pixels to MessageViewHelper before any preview is bound.
        MessageViewHelper.setSizeScale(defaultFontSize);
        final int maxFontSize = getResources().getDimensionPixelSize(R.dimen.fontSizeMaximum);
        final int minFontSize = getResources().getDimensionPixelSize(R.dimen.fontSizeMinimum);
        // For example, with a default of 16px, a minimum of 12px and a maximum of 24px, maxZoom is
        // 1.5 and minZoom is 0.75.
        final float maxZoom = (float) maxFontSize / defaultFontSize;
        final float minZoom = (float) minFontSize / defaultFontSize;

        // Falls back to 1.0 when no factor has been stored yet.
        final float savedZoomFactor =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getFloat("conversation_zoom_factor", 1.0f);
        // Use an ObservableValue that clamps zoom values to the allowed range
        zoomFactor = new ObservableValue<Float>(savedZoomFactor) {
            @Override
            public final void setValue(final Float newValue) {
                // Every later write is clamped. With the example limits, 2.0 becomes 1.5 and 0.5
                // becomes 0.75.
                super.setValue(Math.max(minZoom, Math.min(maxZoom, newValue)));
            }
        };

        final SeekBar bar = (SeekBar) findViewById(R.id.chat_font_zoom);
        // Progress spans one pixel per step from the minimum to the maximum size; the example
        // gives a range of 0 to 12.
        bar.setMax(maxFontSize - minFontSize);
        bar.setProgress(
                Math.max(0, Math.round(zoomFactor.get() * defaultFontSize) - minFontSize));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Maps progress back to a factor. For example, progress 8 gives (12 + 8) / 16 =
                // 1.25.
                ChatFontSettingsActivity.this.zoomFactor.setValue(
                        (float) (minFontSize + progress) / defaultFontSize);
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        View resetButton = findViewById(R.id.chat_font_reset);
        if (resetButton != null) {
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Puts the bar at the default size, which maps back to a factor of exactly 1.0
                    // through onProgressChanged.
                    bar.setProgress(defaultFontSize - minFontSize);
                }
            });
        }

        scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public final boolean onScale(final ScaleGestureDetector detector) {
                        // Applies the gesture's step scale to the current factor and converts the
                        // result to progress. For example, 1.0 * 1.1 * 16 = 17.6, which rounds to
                        // 18, giving progress 6. SeekBar keeps progress within 0 to max, and the
                        // factor is clamped too.
                        bar.setProgress(Math.round(zoomFactor.get() * detector.getScaleFactor() *
                                defaultFontSize) - minFontSize);
                        return true;
                    }

                    @Override
                    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
                        // Returning true lets the detector go on reporting this pinch.
                        return true;
                    }

                    @Override
                    public final void onScaleEnd(final ScaleGestureDetector detector) {
                    }
                });

        // These flags describe a lone incoming bubble with no date or dot. Passing zoomFactor lets
        // the preview follow the current zoom.
        final boolean continuedMessage = false;
        final boolean lastFromSender = false;
        final boolean shouldShowDate = false;
        final boolean shouldShowDot = false;
        final ChatBubbleStyleProvider.BubbleStyle bubbleStyle = ChatBubbleStyleProvider.BubbleStyle.INCOMING;
        Message sample = new Message();
        sample.message = getResources().getString(R.string.settings_activity_chat_font_sample);
        // The timestamp is stored in seconds, not milliseconds.
        sample.timestamp = System.currentTimeMillis() / 1000L;
        sample.senderUri = Alaskaki.getDataModel().getLocalUri();
        final DecoratedMessage decoratedSample = new DecoratedMessage(sample, continuedMessage, lastFromSender,
                shouldShowDate, shouldShowDot, bubbleStyle, zoomFactor, false);

        monitor = new ObservableMonitor() {
            @Override
            public final void evaluate() throws ObservableException {
                // Rebinds the sample bubble at position 0 each time the monitor evaluates.
                bubble.bind(decoratedSample, 0);
            }
        };
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        // Every touch goes to the scale detector first. While a pinch is in progress the event is
        // consumed, so the seek bar and other views do not receive it.
        scaleDetector.onTouchEvent(ev);
        if (scaleDetector.isInProgress()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        monitor.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        monitor.stop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The factor is written on destroy, after any pause; apply commits it to disk in the
        // background.
        final SharedPreferences.Editor sharedPreferences = Alaskaki.getDefaultPreferences().edit();
        sharedPreferences.putFloat("conversation_zoom_factor", zoomFactor.get());
        sharedPreferences.apply();
    }
}
