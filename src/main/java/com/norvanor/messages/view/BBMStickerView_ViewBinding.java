/*
 * Copies the three sticker child views from a root view into a BBMStickerView's fields, and unbind
 * clears them again. The constructor does all lookups at once, and unbind may run only once per
 * instance.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class BBMStickerView_ViewBinding<T extends BBMStickerView> implements Unbinder {
    protected T target;

    public BBMStickerView_ViewBinding(T t, View view) {
        this.target = t;
        // The lookup throws if the id is absent or if the view is not of the given class. The
        // quoted field name appears in that error message.
        t.stickerImage = Utils.findRequiredViewAsType(view, R.id.sticker_image, "field 'stickerImage'", ImageView.class);
        t.messagedate = Utils.findRequiredViewAsType(view, R.id.message_date, "field 'messagedate'", TextView.class);
        t.messageStatus = Utils.findRequiredViewAsType(view, R.id.message_status, "field 'messageStatus'", ImageView.class);
    }

    @Override
    public final void unbind() {
        // A null target means unbind has already run. A second call therefore throws instead of
        // doing nothing.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.stickerImage = null;
        t.messagedate = null;
        t.messageStatus = null;
        this.target = null;
    }
}
