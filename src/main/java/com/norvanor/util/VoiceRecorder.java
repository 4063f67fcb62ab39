/*
 * Records from the microphone into an AMR-NB file and enforces a two-minute limit by rescheduling
 * a handler message every 100 ms. startRecording releases any earlier recorder, prepares and
 * starts a new one, and begins the checks. stopRecording stops and releases the recorder and
 * removes pending checks. The handler uses the Looper of the thread that constructs the object, so
 * the checks run on that thread.
 */
package com.norvanor.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvanor.log.Logger;
import com.google.common.base.Optional;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Records AMR-NB from the microphone and stops on its own after two minutes. recorder is set back
 * to Optional.absent() whenever no recorder is held.
 */
public final class VoiceRecorder {
  public boolean recording = false;
  public Optional<MediaRecorder> recorder = Optional.absent();
  public Optional<File> outputFile = Optional.absent();
  public RecordingTimeoutListener timeoutListener;
  private long recordStartTime;
  public final Context context;
  private Handler.Callback callback = new Handler.Callback() {
    @Override
    public final boolean handleMessage(Message msg) {
      boolean handle = false;
      if (msg.what == 1020) {
        checkRecordingTime();
        handle = true;
      }
      return handle;
    }
  };
  private final Handler handler = new Handler(Looper.myLooper(), callback);

  public VoiceRecorder(final Context context) {
    super();
    this.context = context;
  }

  public final void releaseRecorder() {
    if (recorder.isPresent()) {
      recorder.get().release();
      recorder = Optional.absent();
      recording = false;
    }
    // After releasing, stopRecording still runs to cancel pending time checks and leave recorder
    // absent.
    stopRecording();
  }

  public final void stopRecording() {
    // stop throws a RuntimeException when called too soon, for instance before any audio was
    // recorded; it is swallowed so reset and release still run.
    if (recorder.isPresent() && recording) {
      final MediaRecorder tempRecorder = recorder.get();
      try {
        tempRecorder.stop();
      } catch (final RuntimeException e) {
      }
      recording = false;
      tempRecorder.reset();
      tempRecorder.release();
    } else if (recorder.isPresent()) {
      recorder.get().release();
    }
    handler.removeMessages(1020);
    recorder = Optional.absent();
  }

  public static String createFileName() {
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.US);
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    final long currentTime = System.currentTimeMillis();
    // Produces names like Voice Note-<yyyy-MM-dd HH.mm.ss.SSS>.amr in UTC, with dots in the time
    // part.
    return String.format("Voice Note-%s.%s", simpleDateFormat.format(new Date(currentTime)), "amr");
  }

  public final void startRecording(final File outputPath) {
    releaseRecorder();

    final MediaRecorder newRecorder = new MediaRecorder();
    newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    newRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder = Optional.of(newRecorder);

    outputFile = Optional.of(outputPath);
    newRecorder.setOutputFile(outputPath.getAbsolutePath());
    try {
      newRecorder.prepare();
      newRecorder.start();

      recording = true;
      recordStartTime = System.currentTimeMillis();
      checkRecordingTime();
    } catch (final Exception e) {
      Logger.error(e);
    }
  }

  // Checks every 100 ms and stops the recording once it runs longer than two minutes
  final void checkRecordingTime() {
    // The limit is strict: an elapsed time of 120000 ms schedules one more check, while 120100 ms
    // notifies timeoutListener and then stops.
    if (System.currentTimeMillis() - recordStartTime > 120000) {
      if (timeoutListener != null) {
        timeoutListener.onTimeout();
      }
      stopRecording();
    } else {
      handler.sendEmptyMessageDelayed(1020, 100);
    }
  }

  public interface RecordingTimeoutListener {
    void onTimeout();
  }
}
