/*
 * Renders a voice-note bubble and keeps its play/pause icon, time text and progress bar in step
 * with a VoicePlayer held in the adapter's data source. bindContent takes the message's file
 * transfer id as the note's uri, reads the note's duration and starts playbackUpdater, an
 * ObservableMonitor that compares that uri with the player's currentId. A tap waits on a Condition
 * until the file transfer's existence is settled and then asks the player to play it. A long press
 * opens the activity's context menu. createContentView must run before bindContent, because it
 * creates both the view and the monitor that binding uses.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.log.Logger;
import com.norvanor.media.DurationFormatter;
import com.norvanor.messages.view.BBMVoiceNoteView;
import com.norvanor.ui.adapters.DataSourceProvider;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.TriState;
import com.norvanor.util.VoicePlayer;

import java.util.Collections;
import java.util.List;

public final class VoiceNoteHolder extends MessageViewHolder {
    BBMVoiceNoteView voiceNoteView;
    /**
     * Length of the bound note in milliseconds. It is 0 until bindContent reads it, then becomes
     * the progress bar's maximum and the length passed to VoicePlayer.play on tap.
     */
    int durationMs;
    /**
     * File transfer id of the bound message, compared with the player's currentId to decide
     * whether this bubble is the note being played.
     */
    String voiceNoteUri;
    ObservableMonitor playbackUpdater;
    DataSourceProvider adapter;

    public VoiceNoteHolder(Activity activity, DataSourceProvider adapter, boolean isIncomingMessage) {
        super(activity, isIncomingMessage);
        this.adapter = adapter;
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final View createContentView(LayoutInflater parent, ViewGroup container) {
        voiceNoteView = new BBMVoiceNoteView(getActivity());
        // Reads the player's currentId, playing and progress values, so it only has work to do
        // once bindContent has started it and a player exists.
        playbackUpdater = new ObservableMonitor() {
            @Override
            protected final void evaluate() throws ObservableException {
                // With no adapter, or a data source that holds no player yet, the views are left
                // untouched.
                if (VoiceNoteHolder.this.adapter != null && VoiceNoteHolder.this.adapter.getDataSource().get() != null) {
                    VoicePlayer voicePlayer = (VoicePlayer) VoiceNoteHolder.this.adapter.getDataSource().get();
                    if (voicePlayer != null) {
                        String currentId = voicePlayer.currentId.get();
                        // TextUtils.equals also counts two nulls as equal, so an unset uri matches
                        // a player with no current id.
                        if (TextUtils.equals(VoiceNoteHolder.this.voiceNoteUri, currentId)) {
                            boolean isPlaying = voicePlayer.playing.get().booleanValue();
                            // Progress is in milliseconds, the same unit as the bar's maximum, so
                            // 5000 ms into a 20000 ms note fills a quarter of the bar.
                            int progressMs = voicePlayer.progress.get().intValue();
                            if (isPlaying) {
                                VoiceNoteHolder.this.voiceNoteView.getAudioBtnIcon().setImageResource(R.drawable.ic_audio_pause);
                            } else {
                                VoiceNoteHolder.this.voiceNoteView.getAudioBtnIcon().setImageResource(R.drawable.ic_audio_play);
                            }
                            VoiceNoteHolder.this.voiceNoteView.getVoiceDuration().setText(DurationFormatter.formatDuration(VoiceNoteHolder.this.getActivity(), progressMs));
                            VoiceNoteHolder.this.voiceNoteView.getProgressBar().setProgress(progressMs);
                            // Returning here skips the reset below, which applies only when
                            // another note, or none, is current.
                            return;
                        }
                        // The time text is not touched here, so it keeps the last value written,
                        // either the full duration from bind or an earlier progress.
                        VoiceNoteHolder.this.voiceNoteView.getAudioBtnIcon().setImageResource(R.drawable.ic_audio_play);
                        VoiceNoteHolder.this.voiceNoteView.getProgressBar().setProgress(0);
                    }
                }
            }
        };
        this.voiceNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // test returns false only while the transfer's existence is MAYBE, and true in
                // every settled case, so play runs once existence is neither MAYBE nor NO.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        // A message without a file transfer id ends the watch at once without
                        // playing.
                        if (TextUtils.isEmpty(VoiceNoteHolder.this.voiceNoteUri)) {
                            return true;
                        }
                        FileTransfer fileTransfer = Alaskaki.getDataModel().getFileTransfer(VoiceNoteHolder.this.voiceNoteUri);
                        if (fileTransfer.exists == TriState.MAYBE) {
                            return false;
                        }
                        if (fileTransfer.exists == TriState.NO) {
                            Logger.info("Voice note does not exist");
                            return true;
                        }
                        // Without a player the watch still ends, so the tap is dropped rather than
                        // retried.
                        if (!(VoiceNoteHolder.this.adapter == null || VoiceNoteHolder.this.adapter.getDataSource().get() == null)) {
                            ((VoicePlayer) VoiceNoteHolder.this.adapter.getDataSource().get()).play(fileTransfer, VoiceNoteHolder.this.durationMs);
                        }
                        return true;
                    }
                });
            }
        });
        this.voiceNoteView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                VoiceNoteHolder.this.getActivity().openContextMenu(v);
                return true;
            }
        });
        return this.voiceNoteView;
    }

    @Override
    public final void bindContent(DecoratedMessage message) {
        Message rawMessage = message.message;
        // The uri, duration, duration text and bar are reset on every bind. A message without a
        // file transfer id leaves the other views as the previous bind set them.
        this.voiceNoteUri = rawMessage.fileTransferId;
        this.durationMs = 0;
        this.voiceNoteView.getVoiceDuration().setText(DurationFormatter.formatDuration(getActivity(), 0));
        this.voiceNoteView.getProgressBar().setProgress(0);
        if (!TextUtils.isEmpty(rawMessage.fileTransferId)) {
            // The status icon is hidden when the bubble shows an avatar and shown otherwise.
            if (this.showAvatar) {
                this.voiceNoteView.getMessageStatus().setVisibility(View.GONE);
            } else {
                this.voiceNoteView.getMessageStatus().setVisibility(View.VISIBLE);
            }
            // The play icon is resized only when the scale differs from 1. The factor is clamped
            // to between 1 and 2, so with a 48 px base icon, 1.5 gives 72 px, 3 gives 96 px and
            // 0.5 gives 48 px.
            float scaleFactor = message.scaleFactor.get().floatValue();
            if (scaleFactor != 1.0f) {
                float scale = (float) this.voiceNoteView.getAudioBtnIcon().getResources().getDimensionPixelSize(R.dimen.inline_voice_note_play_icon_size);
                ViewGroup.LayoutParams layoutParams = this.voiceNoteView.getAudioBtnIcon().getLayoutParams();
                float scaledSize = Math.max(1.0f, Math.min(2.0f, scaleFactor)) * scale;
                layoutParams.width = Math.round(scaledSize);
                layoutParams.height = Math.round(scaledSize);
                this.voiceNoteView.getAudioBtnIcon().setLayoutParams(layoutParams);
            }
            if (!TextUtils.isEmpty(this.voiceNoteUri)) {
                // The duration is read from the file transfer record. It also becomes the bar's
                // maximum, so the monitor's progress values map straight onto the bar.
                this.durationMs = VoicePlayer.getVoiceDuration(Alaskaki.getDataModel().getFileTransfer(this.voiceNoteUri));
                this.voiceNoteView.getProgressBar().setMax(this.durationMs);
                this.voiceNoteView.getAudioBtnIcon().setImageResource(R.drawable.ic_audio_play);
                this.voiceNoteView.getVoiceDuration().setText(DurationFormatter.formatDuration(getActivity(), this.durationMs));
                // The monitor is started after the uri and duration are set, so its evaluations
                // compare the new uri with the player.
                this.playbackUpdater.start();
            }
        }
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        // The bubble's shared date and status row always stays hidden. The voice-note view
        // supplies its own date and status views through the two getters below.
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.voiceNoteView.getMessageDate();
    }

    @Override
    public final ImageView getStatusIcon() {
        return this.voiceNoteView.getMessageStatus();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }
}
