/*
 * Binds and unbinds the eight view fields of VoiceRecorderButton. The constructor looks each view
 * up by id in source and assigns it straight into the target's fields, casting to the declared
 * type where the field needs one. unbind sets the same fields to null and drops the target, so a
 * second call throws IllegalStateException.
 */
package com.norvanor.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.norvanor.R;

public class VoiceRecorderButton_ViewBinding<T extends VoiceRecorderButton> implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings are already gone.
     */
    protected T target;

    public VoiceRecorderButton_ViewBinding(T target, View source) {
        this.target = target;

        target.btnRecord = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.voice_record_button, "field 'btnRecord'", ImageView.class);
        target.tvRecordDuration = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordDuration'", TextView.class);
        // The two containers are fetched as plain Views, matching the View type of their fields.
        target.containerRecording = butterknife.internal.Utils.findRequiredView(source, R.id.container_recording, "field 'containerRecording'");
        target.tvSwipeToCancel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_swipe_to_cancel, "field 'tvSwipeToCancel'", TextView.class);
        target.containerSwipeToCancel = butterknife.internal.Utils.findRequiredView(source, R.id.container_swipe_to_cancel, "field 'containerSwipeToCancel'");
        target.recordingRedDot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.img_recording, "field 'recordingRedDot'", ImageView.class);
        target.outerCircle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.outer_circle, "field 'outerCircle'", ImageView.class);
        target.innerCircle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inner_circle, "field 'innerCircle'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnRecord = null;
        target.tvRecordDuration = null;
        target.containerRecording = null;
        target.tvSwipeToCancel = null;
        target.containerSwipeToCancel = null;
        target.recordingRedDot = null;
        target.outerCircle = null;
        target.innerCircle = null;

        this.target = null;
    }
}
