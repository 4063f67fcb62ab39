/*
 * Reads eight views out of the source tree by id and stores each in the matching field of a
 * BBMGroupUpdateView, casting to the field's declared type. Construction fails on the first id
 * that is missing or has the wrong type, naming the field in the error. Unbind reverses this by
 * nulling the same eight fields and dropping the target, and refuses to run twice.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class BBMGroupUpdateView_ViewBinding<T extends BBMGroupUpdateView> implements Unbinder {
    /**
     * Only non-null between construction and the single allowed unbind.
     */
    protected T target;

    public BBMGroupUpdateView_ViewBinding(T target, View source) {
        this.target = target;
        target.comment = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_comment_textview, "field 'comment'", InlineImageTextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_subtitle, "field 'subtitle'", InlineImageTextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_imageView, "field 'image'", ImageView.class);
        target.subject = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_subject, "field 'subject'", TextView.class);
        target.upperLayout = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_upper_layer, "field 'upperLayout'", LinearLayout.class);
        target.lowerLayout = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_lower_layer, "field 'lowerLayout'", LinearLayout.class);
        target.subjectLayout = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_subject_layout, "field 'subjectLayout'", LinearLayout.class);
        // The divider is type-checked as ImageView here, so a layout with a non-image view at this
        // id fails.
        target.divider = Utils.findRequiredViewAsType(source, R.id.message_body_divider, "field 'divider'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.comment = null;
        t.subtitle = null;
        t.image = null;
        t.subject = null;
        t.upperLayout = null;
        t.lowerLayout = null;
        t.subjectLayout = null;
        t.divider = null;
        this.target = null;
    }
}
