/*
 * Renders a voice note bubble with a play icon, a length or elapsed-time label and a progress bar,
 * and plays notes through a VoicePlayer taken from the adapter's data source. createView must run
 * first: it finds the views and creates a monitor that mirrors the player's current id, playing
 * flag and progress into this bubble. It also sets the click and long-press handlers. bind records
 * the note's id and duration, sizes the icon and starts the monitor. A click waits for the file
 * transfer to resolve and then asks the player to play it.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.norvanor.ui.adapters.DataSourceProvider;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TriState;
import com.norvanor.util.VoicePlayer;

import java.util.Collections;
import java.util.List;

public final class VoiceNoteHolder implements ItemBinder, BubbleViews {
    /**
     * Source of the shared VoicePlayer; when it or its data is null, the monitor and the click
     * leave playback alone.
     */
    final DataSourceProvider adapter;
    final Context context;
    /**
     * Note length from VoicePlayer.getVoiceDuration, used as the bar's maximum, the idle label and
     * the play argument; it is 0 until bound and after recycle.
     */
    int duration = 0;
    final boolean incoming;
    TextView lengthText;
    ImageView playIcon;
    private ObservableMonitor playbackUpdater;
    ProgressBar progressBar;
    private TextView statusText;
    private ChatBubbleHolder bubble;
    private View rootView;
    /**
     * File transfer id of the bound note; the monitor compares it with the player's current id to
     * decide whether this bubble is the one playing.
     */
    String voiceNoteId;

    @Override
    public final void bind(Object item, int pos) throws ObservableException {
        // The item must be a DecoratedMessage; any other type fails the cast.
        DecoratedMessage message = (DecoratedMessage) item;
        Message entity = message.message;
        // A message without a file transfer id is not drawn, so the views keep their recycled
        // state.
        if (!TextUtils.isEmpty(entity.fileTransferId)) {
            float scale = message.scaleFactor.get().floatValue();
            // At scale 1 the layout's icon size is kept. Otherwise the scale is clamped to 1..2
            // and multiplied by the dimension: for a 40 px icon, 2.5 clamps to 2 and gives 80 px,
            // and 0.5 clamps to 1 and gives 40 px.
            if (scale != 1.0f) {
                float size = this.playIcon.getResources().getDimensionPixelSize(R.dimen.inline_voice_note_play_icon_size);
                ViewGroup.LayoutParams params = this.playIcon.getLayoutParams();
                params.width = params.height = Math.round(Math.max(1.0f, Math.min(2.0f, scale)) * size);
                this.playIcon.setLayoutParams(params);
            }
            this.bubble.bindMessage(message);
            this.voiceNoteId = entity.fileTransferId;
            if (!TextUtils.isEmpty(this.voiceNoteId)) {
                // The duration comes from the file transfer record, so the bar's maximum and the
                // label are right before playback starts.
                this.duration = VoicePlayer.getVoiceDuration(Alaskaki.getDataModel().getFileTransfer(this.voiceNoteId));
                this.progressBar.setMax(this.duration);
                this.playIcon.setImageResource(this.incoming ? R.drawable.ic_play_voicenote : R.drawable.ic_play_voicenote_outgoing);
                this.lengthText.setText(DurationFormatter.formatDuration(this.context, this.duration));
                // Started on each bind, so the icon and progress follow the shared player for the
                // newly bound id.
                this.playbackUpdater.start();
                // Only a Failed recall shows the status text, and any other status hides it.
                if (entity.recallStatus == Message.RecallStatus.Failed) {
                    this.statusText.setVisibility(View.VISIBLE);
                    MessageViewHelper.setMessageTextStyle(entity, this.statusText, message.colors, message.scaleFactor.get().floatValue());
                    return;
                }
                this.statusText.setVisibility(View.GONE);
            }
        }
    }

    public VoiceNoteHolder(Context context, DataSourceProvider adapter, Boolean incoming) {
        this.context = context;
        this.adapter = adapter;
        // incoming arrives as a Boolean and is unboxed here, so null throws NullPointerException.
        this.incoming = incoming.booleanValue();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        this.rootView = this.bubble.inflateContent(inflater, R.layout.chat_bubble_voicenote);
        this.playIcon = (ImageView) this.rootView.findViewById(R.id.audio_btn_icon);
        this.lengthText = (TextView) this.rootView.findViewById(R.id.voice_length);
        this.bubble.styleText(this.lengthText);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.voice_play_progress);
        this.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.progress_material));
        this.statusText = (TextView) this.rootView.findViewById(R.id.voice_status);
        // Keeps the play icon and progress in sync with the shared voice player.
        this.playbackUpdater = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                int icon;
                // Does nothing without an adapter or without a player in its data source.
                if (VoiceNoteHolder.this.adapter != null && VoiceNoteHolder.this.adapter.getDataSource().get() != null) {
                    VoicePlayer player = (VoicePlayer) VoiceNoteHolder.this.adapter.getDataSource().get();
                    if (player != null) {
                        // When the player's current id is this note, the icon shows pause or play
                        // from the playing flag, and the label switches from the length to elapsed
                        // progress. A progress of 3, for example, sets the bar to 3 of duration
                        // and formats 3 into the label.
                        if (TextUtils.equals(VoiceNoteHolder.this.voiceNoteId, player.currentId.get())) {
                            boolean playing = player.playing.get().booleanValue();
                            int progress = player.progress.get().intValue();
                            if (playing) {
                                VoiceNoteHolder.this.playIcon.setImageResource(VoiceNoteHolder.this.incoming ? R.drawable.ic_pause_voicenote : R.drawable.ic_pause_voicenote_outgoing);
                            } else {
                                VoiceNoteHolder.this.playIcon.setImageResource(VoiceNoteHolder.this.incoming ? R.drawable.ic_play_voicenote : R.drawable.ic_play_voicenote_outgoing);
                            }
                            VoiceNoteHolder.this.lengthText.setText(DurationFormatter.formatDuration(VoiceNoteHolder.this.context, progress));
                            VoiceNoteHolder.this.progressBar.setProgress(progress);
                            return;
                        }
                        // For any other note the icon returns to play and the bar to 0, while the
                        // label keeps its last text.
                        if (VoiceNoteHolder.this.incoming) {
                            icon = R.drawable.ic_play_voicenote;
                        } else {
                            icon = R.drawable.ic_play_voicenote_outgoing;
                        }
                        VoiceNoteHolder.this.playIcon.setImageResource(icon);
                        VoiceNoteHolder.this.progressBar.setProgress(0);
                    }
                }
            }
        };
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The condition is watched until test returns true, and false keeps it waiting.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        // With no id there is nothing to play, so the watch ends.
                        if (TextUtils.isEmpty(VoiceNoteHolder.this.voiceNoteId)) {
                            return true;
                        }
                        FileTransfer file = Alaskaki.getDataModel().getFileTransfer(VoiceNoteHolder.this.voiceNoteId);
                        // An unresolved transfer returns false, so the condition is tested again
                        // later.
                        if (file.exists == TriState.MAYBE) {
                            return false;
                        }
                        // A missing transfer is logged and ends the watch without playing.
                        if (file.exists == TriState.NO) {
                            Logger.info("Voice note does not exist");
                            return true;
                        }
                        // Plays the file with the bound duration only when a player exists, and
                        // the watch ends either way.
                        if (!(VoiceNoteHolder.this.adapter == null || VoiceNoteHolder.this.adapter.getDataSource().get() == null)) {
                            ((VoicePlayer) VoiceNoteHolder.this.adapter.getDataSource().get()).play(file, VoiceNoteHolder.this.duration);
                        }
                        return true;
                    }
                });
            }
        });
        // The long press is set only for an Activity context, where it opens the context menu and
        // consumes the event.
        if (this.context instanceof Activity) {
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    ((Activity) VoiceNoteHolder.this.context).openContextMenu(v);
                    return true;
                }
            });
        }
        return this.bubble.getRootView();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.rootView);
    }

    @Override
    public final void recycle() {
        this.bubble.clear();
        // Clears the label, icon, id and duration; the progress bar and status text are left for
        // the next bind or monitor run.
        this.lengthText.setText(null);
        this.playIcon.setImageDrawable(null);
        // With the id cleared, a click before the next bind finds an empty id and ends without
        // playing.
        this.voiceNoteId = null;
        this.duration = 0;
    }
}
