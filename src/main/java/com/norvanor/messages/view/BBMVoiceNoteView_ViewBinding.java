/*
 * Binds the six children of a BBMVoiceNoteView from a root view, each with a class check, and
 * unbind clears them. If infinite_progress is missing or is not a CircularProgressView,
 * construction throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class BBMVoiceNoteView_ViewBinding<T extends BBMVoiceNoteView> implements Unbinder {
    protected T target;

    public BBMVoiceNoteView_ViewBinding(T t, View view) {
        this.target = t;
        t.audioBtnIcon = Utils.findRequiredViewAsType(view, R.id.audio_btn_icon, "field 'audioBtnIcon'", ImageView.class);
        // The voice_duration view goes into the field named duration, which getVoiceDuration
        // returns.
        t.duration = Utils.findRequiredViewAsType(view, R.id.voice_duration, "field 'duration'", TextView.class);
        t.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        t.messageDate = Utils.findRequiredViewAsType(view, R.id.message_date, "field 'messageDate'", TextView.class);
        t.messageStatus = Utils.findRequiredViewAsType(view, R.id.message_status, "field 'messageStatus'", ImageView.class);
        t.btnProgressBar = Utils.findRequiredViewAsType(view, R.id.infinite_progress, "field 'btnProgressBar'", CircularProgressView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A null target shows the bindings are already gone, so a repeated unbind throws.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.audioBtnIcon = null;
        t.duration = null;
        t.progressBar = null;
        t.messageDate = null;
        t.messageStatus = null;
        t.btnProgressBar = null;
        this.target = null;
    }
}
