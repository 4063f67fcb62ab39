/*
 * Connects the seven view fields of a BbmPictureMessageView to child views of a given source view,
 * and clears them again on unbind. The constructor looks up each view by resource id through
 * ButterKnife's Utils helpers, which throw an exception naming the quoted field if the id is
 * missing or the view has the wrong type. unbind nulls the same fields and then its own target
 * reference, so it can succeed only once per binding.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BbmPictureMessageView_ViewBinding<T extends BbmPictureMessageView> implements Unbinder {
    protected T target;

    public BbmPictureMessageView_ViewBinding(T target, View source) {
        this.target = target;
        target.BBMPicture = Utils.findRequiredViewAsType(source, R.id.message_picture_attachment, "field 'BBMPicture'", ObservingImageView.class);
        target.requestHD = Utils.findRequiredViewAsType(source, R.id.request_hd, "field 'requestHD'", TextView.class);
        // progressContainer is fetched without a type check, so any View subclass is accepted for
        // it.
        target.progressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.message_progress, "field 'progressBar'", ProgressBar.class);
        target.statusContainer = Utils.findRequiredViewAsType(source, R.id.date_status_container, "field 'statusContainer'", ViewGroup.class);
        target.pictureMessageDate = Utils.findRequiredViewAsType(source, R.id.picture_message_date, "field 'pictureMessageDate'", TextView.class);
        target.pictureMessageStatus = Utils.findRequiredViewAsType(source, R.id.picture_message_status, "field 'pictureMessageStatus'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A null target means unbind already ran; a second call throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.BBMPicture = null;
        target.requestHD = null;
        target.progressContainer = null;
        target.progressBar = null;
        target.statusContainer = null;
        target.pictureMessageDate = null;
        target.pictureMessageStatus = null;
        // Clearing target last is what makes the null check above fire on every later call.
        this.target = null;
    }
}
