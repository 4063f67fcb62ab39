/*
 * Resolves the image, content text and date ids under the source view into the target's fields,
 * failing construction if any id is absent or has the wrong widget type, and unbind later nulls
 * the three fields once.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.RoundedImageView;

public class BBMGroupPictureUpdateView_ViewBinding<T extends BBMGroupPictureUpdateView> implements Unbinder {
    /**
     * Becomes null on unbind, which makes a repeat unbind throw.
     */
    protected T target;

    public BBMGroupPictureUpdateView_ViewBinding(T target, View source) {
        this.target = target;
        // The view here must be a RoundedImageView or a subclass of it.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RoundedImageView.class);
        target.contentInfo = Utils.findRequiredViewAsType(source, R.id.content_info, "field 'contentInfo'", LinkifyTextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.image = null;
        t.contentInfo = null;
        t.messageDate = null;
        this.target = null;
    }
}
