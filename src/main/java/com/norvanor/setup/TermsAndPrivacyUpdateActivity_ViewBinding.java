/*
 * Binds the terms activity's message text view and continue button. The constructor looks up both
 * required views by id, stores the text view in the target and sends debounced button clicks to
 * onContinueButtonClicked. unbind clears both and works only once.
 */
package com.norvanor.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class TermsAndPrivacyUpdateActivity_ViewBinding<T extends TermsAndPrivacyUpdateActivity> implements Unbinder {

    protected T target;
    private View continueButtonView;

    public TermsAndPrivacyUpdateActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.mNewTermsTxt = Utils.findRequiredViewAsType(view, R.id.terms_and_privacy_update_message_textview, "field 'mNewTermsTxt'", TextView.class);
        // The button is kept in a field only so unbind can remove its listener.
        view = Utils.findRequiredView(view, R.id.terms_and_privacy_update_continue_button, "method 'onContinueButtonClicked'");
        continueButtonView = view;
        continueButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinueButtonClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // target is set to null at the end of the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mNewTermsTxt = null;

        continueButtonView.setOnClickListener(null);
        continueButtonView = null;

        this.target = null;
    }
}
