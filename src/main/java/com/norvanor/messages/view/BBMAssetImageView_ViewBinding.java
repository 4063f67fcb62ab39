/*
 * Fills the @BindView fields of a BBMAssetImageView from a view tree and clears them again. The
 * constructor looks up each id under the given root, and unbind nulls every bound field and drops
 * the target, so a second unbind call throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class BBMAssetImageView_ViewBinding<T extends BBMAssetImageView> implements Unbinder {
    protected T target;

    public BBMAssetImageView_ViewBinding(T t, View view) {
        this.target = t;
        // findRequiredView throws when the id is missing under the root, putting the quoted field
        // name in the message; the AsType variants also check the view's class.
        t.buttonDownload = Utils.findRequiredView(view, R.id.chat_image_not_dowloaded, "field 'buttonDownload'");
        t.buttonReload = Utils.findRequiredView(view, R.id.chat_image_reload, "field 'buttonReload'");
        t.imageThumbnail = Utils.findRequiredViewAsType(view, R.id.chat_image_thumbnail, "field 'imageThumbnail'", RoundedObservingImageView.class);
        t.progressBar = Utils.findRequiredView(view, R.id.infinite_progress, "field 'progressBar'");
        t.statusContainer = Utils.findRequiredViewAsType(view, R.id.date_status_container, "field 'statusContainer'", ViewGroup.class);
        t.pictureMessageStatus = Utils.findRequiredViewAsType(view, R.id.picture_message_status, "field 'pictureMessageStatus'", ImageView.class);
        t.pictureMessageDate = Utils.findRequiredViewAsType(view, R.id.picture_message_date, "field 'pictureMessageDate'", TextView.class);
    }

    @Override
    public final void unbind() {
        // target doubles as the bound flag: null means unbind has already run.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.buttonDownload = null;
        t.buttonReload = null;
        t.imageThumbnail = null;
        t.progressBar = null;
        t.statusContainer = null;
        t.pictureMessageStatus = null;
        t.pictureMessageDate = null;
        this.target = null;
    }
}
