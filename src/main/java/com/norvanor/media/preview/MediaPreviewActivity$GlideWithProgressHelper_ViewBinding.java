/*
 * Binds the helper's photoPreview ImageView and photoProgress view from a view by id, throwing
 * when either is absent or photoPreview is not an ImageView. unbind nulls both fields and the
 * target, so calling it twice throws IllegalStateException.
 */
package com.norvanor.media.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.norvanor.R;

public class MediaPreviewActivity$GlideWithProgressHelper_ViewBinding<T extends MediaPreviewActivity.GlideWithProgressHelper> implements Unbinder {
    protected T target;

    public MediaPreviewActivity$GlideWithProgressHelper_ViewBinding(T t, View view) {
        this.target = t;
        t.photoPreview = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.photo_preview, "field 'photoPreview'", ImageView.class);
        t.photoProgress = butterknife.internal.Utils.findRequiredView(view, R.id.photo_progress, "field 'photoProgress'");
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.photoPreview = null;
        t.photoProgress = null;
        this.target = null;
    }
}
