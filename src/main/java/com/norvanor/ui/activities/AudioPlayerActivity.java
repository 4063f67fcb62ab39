/*
 * Plays a local audio file passed in as a file-scheme data Uri, showing its title and a seekable
 * progress bar. onCreate wires the bar and the play/pause button, opens the file, hands its
 * descriptor to a MediaPlayer, prepares it synchronously and starts playback. updateProgress then
 * polls the position every 100 ms on the handler while audio plays, gated by the prepared and
 * destroyed flags. Completion resets the player and finishes the activity, onPause stops and
 * resets a playing player, and onDestroy closes the stream and releases the player.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.AudioProgressBar;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerActivity extends BaliWatchedActivity
{
    private AudioProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private FileInputStream inputStream;
    private boolean prepared;
    private Handler handler;
    private ImageButton toggleButton;
    private TextView titleView;
    private boolean destroyed;

    public AudioPlayerActivity()
    {
        // The handler is bound to the constructing thread's looper, so the progress loop and the
        // completion callback both run their work on that thread.
        this.handler = new Handler(Looper.myLooper());
        this.prepared = false;
        this.destroyed = false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        String loggedPath = "";
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audio_player);
        this.setupToolbarWithTitle((Toolbar)this.findViewById(R.id.main_toolbar), this.getResources().getString(R.string.voicenote));
        this.progressBar = (AudioProgressBar)this.findViewById(R.id.progress);
        this.progressBar.setOnAudioProgressBarTimeListener(new AudioProgressBar.ProgressTimeListener() {
            @Override
            public final void onFractionChanged(final float fraction) {
                if (AudioPlayerActivity.this.mediaPlayer != null) {
                    // The seek target is the fraction scaled to the duration in milliseconds: for
                    // a 120000 ms clip and a fraction of 0.25, the bar and player both move to
                    // 30000.
                    final int seekPosition = (int)(AudioPlayerActivity.this.mediaPlayer.getDuration() * fraction);
                    AudioPlayerActivity.this.progressBar.setCurrentTime(seekPosition);
                    AudioPlayerActivity.this.mediaPlayer.seekTo(seekPosition);
                }
            }
        });
        (this.toggleButton = (ImageButton)this.findViewById(R.id.audio_toggle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The icon always shows the action the next tap will perform: the play icon while
                // paused, the pause icon while playing.
                if (AudioPlayerActivity.this.mediaPlayer.isPlaying()) {
                    AudioPlayerActivity.this.toggleButton.setImageDrawable(AudioPlayerActivity.this.getResources().getDrawable(android.R.drawable.ic_media_play));
                    AudioPlayerActivity.this.toggleButton.setContentDescription(AudioPlayerActivity.this.getResources().getString(R.string.audio_player_play));
                    AudioPlayerActivity.this.mediaPlayer.pause();
                }
                else {
                    AudioPlayerActivity.this.toggleButton.setImageDrawable(AudioPlayerActivity.this.getResources().getDrawable(android.R.drawable.ic_media_pause));
                    AudioPlayerActivity.this.toggleButton.setContentDescription(AudioPlayerActivity.this.getResources().getString(R.string.audio_player_pause));
                    AudioPlayerActivity.this.mediaPlayer.start();
                    // Polling must be restarted here because updateProgress stops rescheduling
                    // itself as soon as isPlaying turns false.
                    AudioPlayerActivity.this.updateProgress();
                }
            }
        });
        this.titleView = (TextView)this.findViewById(R.id.audio_player_title);
        (this.mediaPlayer = new MediaPlayer()).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(final MediaPlayer mediaPlayer) {
                AudioPlayerActivity.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Posting to the handler makes the reset and finish run on the handler's
                        // thread instead of inside the player callback.
                        AudioPlayerActivity.this.mediaPlayer.reset();
                        AudioPlayerActivity.this.prepared = false;
                        AudioPlayerActivity.this.destroyed = false;
                        AudioPlayerActivity.this.finish();
                    }
                });
            }
        });
        try {
            final Intent intent = this.getIntent();
            final Uri data = intent.getData();
            // For any other scheme, onCreate returns before the title, total time or playback are
            // set. A null Uri or scheme throws a NullPointerException, which the generic catch
            // logs.
            if (!data.getScheme().equals("file")) {
                return;
            }
            final String path = data.getPath();
            loggedPath = path;
            final File file = new File(path);
            final String suggestedName = intent.getStringExtra("extra_suggested_filename");
            String title;
            // A null or empty suggested name falls back to the file's own name, so /x/note.amr is
            // shown as note.amr.
            if (TextUtils.isEmpty(title = suggestedName)) {
                title = file.getName();
            }
            this.titleView.setText(title);
            // The stream is kept in a field because the descriptor handed to the player belongs to
            // it, and onDestroy closes it.
            this.inputStream = new FileInputStream(path);
            final FileDescriptor fd = this.inputStream.getFD();
            this.mediaPlayer.setDataSource(fd);
            this.prepared = true;
            // prepare is synchronous, so the duration read below is already available when this
            // call returns.
            this.mediaPlayer.prepare();
        }
        catch (IllegalStateException ex) {
            Logger.info("IllegalStateException: " + ex, new Object[0]);
            return;
        }
        catch (IOException ex) {
            Logger.info("IOException: " + ex, new Object[0]);
            Logger.info("Path to file was: " + loggedPath, new Object[0]);
            return;
        }
        catch (Exception ex) {
            Logger.info("UnexpectedException: " + ex, new Object[0]);
            return;
        }
        this.progressBar.setTotalTime(this.mediaPlayer.getDuration());
        this.mediaPlayer.start();
        this.updateProgress();
    }

    // Refreshes the progress bar every 100 ms while playback is running
    private void updateProgress() {
        // Each call reschedules itself only while all three conditions hold. Because destroyed is
        // checked first, a callback still pending after onDestroy never calls into the released
        // player.
        if (this.prepared && !this.destroyed && this.mediaPlayer.isPlaying()) {
            this.progressBar.setCurrentTime(this.mediaPlayer.getCurrentPosition());
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AudioPlayerActivity.this.updateProgress();
                }
            }, 100L);
        }
    }

    @Override
    public void onPause() {
        // Only a playing player is stopped and reset. A paused one keeps its prepared state across
        // onPause.
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.prepared = false;
            this.destroyed = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // inputStream is still null if onCreate returned before opening it. The catch logs
            // that case too, so release below still runs.
            this.inputStream.close();
        }
        catch (Exception ex) {
            Logger.info("Exception: " + ex, new Object[0]);
        }
        this.mediaPlayer.release();
        this.destroyed = true;
        super.onDestroy();
    }
}
