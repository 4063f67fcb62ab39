/*
 * Fills NewSystemMessageHolder.messageBody from a source view and clears it again on unbind. The
 * holder's field stays null until this binding runs.
 */
package com.norvanor.messages.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NewSystemMessageHolder_ViewBinding<T extends NewSystemMessageHolder> implements Unbinder {
  protected T target;

  public NewSystemMessageHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    // Fails when the source has no message body view or that view is not a TextView.
    target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target marks that unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageBody = null;

    this.target = null;
  }
}
