/*
 * Looks up the comment text and its container under the source view into the target's fields,
 * failing if either is absent or of the wrong type, and nulls both on the one permitted unbind.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMListCommentView_ViewBinding<T extends BBMListCommentView> implements Unbinder {
    /**
     * Cleared by unbind; its being null is what makes a second unbind throw.
     */
    protected T target;

    public BBMListCommentView_ViewBinding(T target, View source) {
        this.target = target;
        target.listCommentContent = Utils.findRequiredViewAsType(source, R.id.list_comment_content, "field 'listCommentContent'", LinkifyTextView.class);
        target.listCommentContainer = Utils.findRequiredViewAsType(source, R.id.list_comment_container, "field 'listCommentContainer'", LinearLayout.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.listCommentContent = null;
        t.listCommentContainer = null;
        this.target = null;
    }
}
