/*
 * Builds a control bar in code and adds it, hidden, to the anchor at construction. onPlayerCreated
 * attaches the player that the play/pause button toggles. handleError swaps that button for an
 * error line, and tapping the line swaps back and calls the retry callback. onDetached removes the
 * bar and drops the player. show and hide share one delayed Runnable on the bar, so each call
 * cancels any pending auto-hide before scheduling again.
 */
package com.jalsafen.videoplayer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsafen.videoplayer.PlayerWrapper;

import java.io.IOException;

/**
 * Controls laid over the video in the view's controller anchor: a play/pause button, an optional
 * fullscreen button and an error line that retries when tapped.
 */
public abstract class PlaybackController {
    public interface OnRetry {
        void execute();
    }

    /**
     * Used for every auto-hide that show(true) posts.
     */
    private static final long AUTO_HIDE_MS = 3000L;

    private final ViewGroup anchor;
    private final LinearLayout bar;
    private final ImageButton playPause;
    private final ImageButton fullscreen;
    private final TextView message;
    /**
     * Null until onPlayerCreated and again after onDetached. The click handler and updatePlayPause
     * both check for that.
     */
    private PlayerWrapper player;
    private OnRetry onRetry;
    /**
     * Null until setErrorMessages is called. handleError then falls back to the throwable's own
     * message.
     */
    private String networkErrorMessage;
    private String fatalErrorMessage;

    /**
     * A single instance, so removeCallbacks can find and cancel the one posted earlier.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected PlaybackController(ViewGroup anchor, Context context) {
        this.anchor = anchor;
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        playPause = new ImageButton(context);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a player exists do nothing.
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    updatePlayPause();
                    show(true);
                }
            }
        });
        fullscreen = new ImageButton(context);
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreen.setVisibility(View.GONE);
        message = new TextView(context);
        message.setVisibility(View.GONE);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setVisibility(View.GONE);
                playPause.setVisibility(View.VISIBLE);
                // The retry callback decides how to reload. Without one, the tap only restores the
                // button.
                if (onRetry != null) onRetry.execute();
            }
        });
        bar.addView(playPause);
        bar.addView(message);
        bar.addView(fullscreen);
        bar.setVisibility(View.GONE);
        // No player yet, so this sets the play icon.
        updatePlayPause();
        // The bar fills the anchor. It is added once here and removed in onDetached.
        anchor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnRetry(OnRetry onRetry) {
        this.onRetry = onRetry;
    }

    void setErrorMessages(String networkErrorMessage, String fatalErrorMessage) {
        this.networkErrorMessage = networkErrorMessage;
        this.fatalErrorMessage = fatalErrorMessage;
    }

    void setFullscreenListener(View.OnClickListener listener) {
        fullscreen.setOnClickListener(listener);
        fullscreen.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void show() {
        show(true);
    }

    /**
     * Shows the controls; with autoHide they hide again after three seconds.
     */
    public void show(boolean autoHide) {
        // Cancelling first means a show(false) after a show(true) keeps the bar up instead of
        // letting a stale hide fire.
        bar.removeCallbacks(this.autoHide);
        bar.setVisibility(View.VISIBLE);
        if (autoHide) bar.postDelayed(this.autoHide, AUTO_HIDE_MS);
    }

    public void hide() {
        bar.removeCallbacks(autoHide);
        bar.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return bar.getVisibility() == View.VISIBLE;
    }

    public void onPlayerCreated(PlayerWrapper player) {
        this.player = player;
        message.setVisibility(View.GONE);
        playPause.setVisibility(View.VISIBLE);
        updatePlayPause();
    }

    /**
     * Shows the error (the network message for an I/O failure) in place of the play button, and
     * keeps the controls up so the user can tap to retry.
     */
    public void handleError(Throwable throwable) {
        // For example, an IOException shows networkErrorMessage, and any other throwable shows
        // fatalErrorMessage.
        String text = throwable instanceof IOException ? networkErrorMessage : fatalErrorMessage;
        // String.valueOf turns a null message into the text null.
        message.setText(text != null ? text : String.valueOf(throwable.getMessage()));
        message.setVisibility(View.VISIBLE);
        playPause.setVisibility(View.GONE);
        // No auto-hide, so the error stays until tapped or hidden.
        show(false);
    }

    public void onDetached() {
        bar.removeCallbacks(autoHide);
        anchor.removeView(bar);
        // Clearing the player stops later taps from reaching it.
        player = null;
    }

    private void updatePlayPause() {
        // Shows pause while playWhenReady is true, and play otherwise or when there is no player.
        boolean playing = player != null && player.getPlayWhenReady();
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
