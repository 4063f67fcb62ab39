/*
 * Connects the location image in a source view to NewLocationHolder.onMapLongClicked and removes
 * that connection on unbind. The constructor finds the view and sets the listener. unbind clears
 * the listener and both references, and calling it a second time throws.
 */
package com.norvanor.messages.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NewLocationHolder_ViewBinding<T extends NewLocationHolder> implements Unbinder {
  protected T target;
  private View locationImageView;

  public NewLocationHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the source has no view with the location image id. The text
    // names the method that needed it.
    view = Utils.findRequiredView(source, R.id.location_image, "method 'onMapLongClicked'");
    locationImageView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMapLongClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A cleared target marks that unbind already ran, so a second call throws instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    locationImageView.setOnLongClickListener(null);
    locationImageView = null;

    this.target = null;
  }
}
