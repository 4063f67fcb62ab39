/*
 * A MediaPlayer that plays voice-note files one at a time and publishes its state through three
 * observable values: the id of the loaded transfer, a playing flag and the position in
 * milliseconds. play either loads a new transfer or toggles pause and resume for the loaded one.
 * While playing, a background task polls the position every 100 ms. Completion, stop and load
 * failure all go through resetState, which clears the id, so the next play of the same transfer
 * reloads it from disk. getVoiceDuration reads a file's length from metadata and falls back to
 * preparing a throwaway MediaPlayer.
 */
package com.norvanor.util;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norvanor.chat.FileTransfer;
import com.norvanor.log.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class VoicePlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
  public final ObservableValue<String> currentId = new ObservableValue<>("");
  public final ObservableValue<Boolean> playing = new ObservableValue<>(false);

  public final ObservableValue<Integer> progress = new ObservableValue<>(0);
  private AsyncTask<Void, Integer, Void> progressTask;

  public VoicePlayer() {
    super();

    setOnCompletionListener(this);
  }

  @Override
  public final void stop() {
    // State is reset before super.stop so observers see the stop even when the player is in a
    // state where stop throws IllegalStateException, as on the failure path in play.
    resetState();
    try {
      super.stop();
    } catch (IllegalStateException e) {
      Logger.warn("Error playing voice note stop: " + e.toString(), new Object[0]);
    }
  }

  @Override
  public final void onCompletion(final MediaPlayer mediaPlayer) {
    Logger.verbose("progresstime : " + getCurrentPosition());
    resetState();
  }

  private void cancelProgressTask() {
    if (progressTask != null) {
      // cancel(true) interrupts the polling thread, so a sleep in progress ends with
      // InterruptedException, which is caught and ends the loop.
      progressTask.cancel(true);
      progressTask = null;
    }
  }


  private void startProgressTask(final int totalTime) {
    cancelProgressTask();

    progressTask = new AsyncTask<Void, Integer, Void>() {
      @Override
      protected Void doInBackground(final Void... voids) {
        try {
          int currentPosition;
          while (!this.isCancelled()) {

            currentPosition = getCurrentPosition();

            // Within 250 ms of the end the task publishes totalTime itself, so progress can reach
            // the full length; for example, totalTime 5000 and position 4800 publishes 5000.
            if ((totalTime - currentPosition) < 250) {
              publishProgress(totalTime);
            } else {
              publishProgress(currentPosition);
            }
            Thread.sleep(100);
          }
        } catch (InterruptedException e) {
          Logger.warn("Error getting voice note runProgressUpdateTask: " + e.toString(), new Object[0]);
        }

        return null;
      }

      @Override
      protected void onProgressUpdate(final Integer... values) {
        // Runs on the main thread, so observers of progress are updated there rather than on the
        // polling thread.
        progress.setValue(values[0]);
      }
    };

    progressTask.execute();
  }

  /**
   * @param transfer - voice note file transfer
   * @param totalTime - duration of the voice note, in milliseconds
   */
  public final void play(final FileTransfer transfer, final int totalTime) {
    // currentId is "" when nothing is loaded, so any transfer with a different id takes the load
    // path; TextUtils.equals tolerates null.
    if (!TextUtils.equals(transfer.id, currentId.get())) {
      resetState();
      reset();

      FileInputStream inputStream = null;
      try {
        inputStream = new FileInputStream(transfer.path);
        setDataSource(inputStream.getFD());
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        prepare();
        currentId.setValue(transfer.id);
        playing.setValue(true);
        startProgressTask(totalTime);
        start();
      } catch (final Exception e) {
        Logger.warn(e, "Error playing voice note.");
        logFileInfo(transfer);
        stop();
      } finally {
        // MediaPlayer permits closing the descriptor once setDataSource has returned, so the
        // stream is closed whether or not playback started.
        StreamUtils.closeQuietly(inputStream);
      }
    } else {
      if (playing.get() || isPlaying()) {
        pause();
        cancelProgressTask();
      } else {
        startProgressTask(totalTime);
        start();
      }

      playing.setValue(!playing.get());
    }
  }

  private void resetState() {
    playing.setValue(false);
    currentId.setValue("");
    cancelProgressTask();
    progress.setValue(0);
  }

  public static int getVoiceDuration(final FileTransfer transfer) {
    MediaMetadataRetriever retriever = null;
    FileInputStream inputStream = null;
    int duration = 0;
    try {
      retriever = new MediaMetadataRetriever();
      inputStream = new FileInputStream(transfer.path);
      retriever.setDataSource(inputStream.getFD());
      final String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // The metadata duration is a millisecond string; an empty, unparseable or zero value falls
      // back to getDurationFallback.
      if (!TextUtils.isEmpty(durationString)) {
        try {
          duration = Integer.parseInt(durationString);
        } catch (final NumberFormatException ex) {
          Logger.warn(ex, "Unable to parse duration from voice note");
          duration = 0;
        }
      }
      if (duration == 0) {
        Logger.warn("Unable to read duration of voice file");
        duration = getDurationFallback(transfer);
      }
    } catch (final IllegalArgumentException ex) {
      Logger.error(ex, "Unable to open file");
      logFileInfo(transfer);
      duration = getDurationFallback(transfer);
    } catch (final RuntimeException ex) {
      Logger.error(ex, "Unable to open file using new method - use backup way");
      duration = getDurationFallback(transfer);
    } catch (final IOException ex) {
      Logger.error(ex, "Unable to find the file");
    } finally {
      if (retriever != null) {
        try {
          retriever.release();
        } catch (final IOException ex) {
          Logger.warn(ex, "Unable to release the retriever");
        }
      }
      StreamUtils.closeQuietly(inputStream);
    }
    return duration;
  }

  /**
   * Prepares a separate player synchronously just to read getDuration; any failure yields 0, and
   * the player is released in every case once created.
   */
  private static int getDurationFallback(final FileTransfer rec) {
    FileInputStream fileInputStream = null;
    MediaPlayer mediaPlayer = null;
    int duration = 0;
    try {
      fileInputStream = new FileInputStream(rec.path);
      final FileDescriptor fileDescriptor = fileInputStream.getFD();
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(fileDescriptor);
      mediaPlayer.prepare();
      duration = mediaPlayer.getDuration();
      mediaPlayer.stop();
    } catch (final Exception ex) {
      Logger.error(ex, "Unable to open file");
      logFileInfo(rec);
      duration = 0;
    } finally {
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      StreamUtils.closeQuietly(fileInputStream);
    }

    return duration;
  }

  private static void logFileInfo(final FileTransfer rec){
    if (rec != null) {
      final String info = "Unable to open file: " + " " +
              "contentType=" + rec.mimeType + " " +
              "path=" + rec.path + " " +
              "abortReason=" + rec.abortReason + " " +
              "currentSize=" + rec.currentSize + " " +
              "totalSize=" + rec.totalSize + " " +
              "exists=" + rec.exists + " " +
              "incoming=" + rec.incoming + " " +
              "status=" + rec.state;
      Logger.verbose(info);
    }
  }
}
