/*
 * Connects the picture attachment view in a source view to NewPictureHolder's click and long-click
 * methods, and removes both listeners on unbind. The constructor finds the view and sets both
 * listeners. unbind clears them and both references, and calling it a second time throws.
 */
package com.norvanor.messages.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NewPictureHolder_ViewBinding<T extends NewPictureHolder> implements Unbinder {
  protected T target;
  private View pictureAttachmentView;

  public NewPictureHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails when the source has no picture attachment view. The text names both methods that need
    // it.
    view = Utils.findRequiredView(source, R.id.message_picture_attachment, "method 'onImageClicked' and method 'onImageLongClick'");
    pictureAttachmentView = view;
    // The debouncing listener drops clicks that come in quick succession, so one tap starts at
    // most one watch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onImageLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A cleared target marks that unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    pictureAttachmentView.setOnClickListener(null);
    pictureAttachmentView.setOnLongClickListener(null);
    pictureAttachmentView = null;

    this.target = null;
  }
}
