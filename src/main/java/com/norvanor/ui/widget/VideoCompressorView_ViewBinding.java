/*
 * A ButterKnife binding for VideoCompressorView. The constructor looks up each required child of
 * source by id and writes it into the target's public fields. unbind sets those fields and the
 * target reference to null. frameProgress is looked up as a plain View; the others are cast to
 * their declared types.
 */
package com.norvanor.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.thirdparty.android.widget.BbmVideoView;
import com.norvanor.ui.widget.framerangebar.FrameRangeBar;

public class VideoCompressorView_ViewBinding<T extends VideoCompressorView> implements Unbinder {
    protected T target;

    public VideoCompressorView_ViewBinding(T t, View source) {
        this.target = t;
        // ButterKnife's required lookups throw when the id is missing or the view has the wrong
        // type; the quoted field name goes into that error message.
        t.frameProgress = Utils.findRequiredView(source, R.id.show_frame_progress, "field 'frameProgress'");
        t.videoPreview = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'videoPreview'", BbmVideoView.class);
        t.frameRangeBar = Utils.findRequiredViewAsType(source, R.id.frame_bar, "field 'frameRangeBar'", FrameRangeBar.class);
        t.playVideoButton = Utils.findRequiredViewAsType(source, R.id.preview_video_section, "field 'playVideoButton'", ImageView.class);
        t.framePreview = Utils.findRequiredViewAsType(source, R.id.container_frame_preview, "field 'framePreview'", LinearLayout.class);
        t.videoInfo = Utils.findRequiredViewAsType(source, R.id.video_info, "field 'videoInfo'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A null target means unbind already ran, so a second call fails instead of doing nothing.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.frameProgress = null;
        t.videoPreview = null;
        t.frameRangeBar = null;
        t.playVideoButton = null;
        t.framePreview = null;
        t.videoInfo = null;
        this.target = null;
    }
}
