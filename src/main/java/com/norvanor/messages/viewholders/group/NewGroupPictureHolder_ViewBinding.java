/*
 * ButterKnife view binding for a picture holder. The constructor finds the required picture
 * attachment view and routes its clicks and long clicks to the target's onImageClicked and
 * onImageLongClick. unbind removes both listeners and drops the references.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NewGroupPictureHolder_ViewBinding<T extends NewGroupPictureHolder> implements Unbinder {
    private View attachmentView;
    protected T target;

    public NewGroupPictureHolder_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredView fails when the view is absent, and the description string names the
        // bound methods in that error.
        View attachmentView = Utils.findRequiredView(source, R.id.message_picture_attachment, "method 'onImageClicked' and method 'onImageLongClick'");
        this.attachmentView = attachmentView;
        // DebouncingOnClickListener filters repeated clicks that arrive in quick succession before
        // calling doClick.
        attachmentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onImageClicked();
            }
        });
        attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return target.onImageLongClick();
            }
        });
    }

    @Override
    public final void unbind() {
        // target is null after the first unbind, so a second call throws.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.attachmentView.setOnClickListener(null);
        this.attachmentView.setOnLongClickListener(null);
        this.attachmentView = null;
        this.target = null;
    }
}
