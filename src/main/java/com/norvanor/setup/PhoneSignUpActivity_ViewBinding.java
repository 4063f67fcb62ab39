/*
 * ButterKnife binder for PhoneSignUpActivity. The constructor assigns the six view fields the
 * activity reads and attaches debounced click listeners that call onSignInWithEmailClicked and
 * onSelectCountryClicked; unbind undoes all of this. The two clickable views are kept here only so
 * unbind can detach their listeners. A required view that is missing from the layout, or has the
 * wrong type, makes binding fail at once.
 */
package com.norvanor.setup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class PhoneSignUpActivity_ViewBinding<T extends PhoneSignUpActivity> implements Unbinder {
    protected T target;
    private View viewSignInWithEmail;
    private View viewSelectCountry;

    public PhoneSignUpActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tvCountryName, "field 'tvCountryName'", TextView.class);
        target.tvCountryFlag = Utils.findRequiredViewAsType(source, R.id.countryFlag, "field 'tvCountryFlag'", TextView.class);
        target.etCountryCode = Utils.findRequiredViewAsType(source, R.id.countryCodeEditText, "field 'etCountryCode'", EditText.class);
        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phoneNumberEditText, "field 'etPhoneNumber'", EditText.class);
        target.tvTermsAndConditionsTextView = Utils.findRequiredViewAsType(source, R.id.termsAndConditionsTextView, "field 'tvTermsAndConditionsTextView'", TextView.class);
        target.ivSelectIcon = Utils.findRequiredViewAsType(source, R.id.ic_select, "field 'ivSelectIcon'", ImageView.class);
        // The description string names the bound method, so a missing view gives a readable error.
        View view = Utils.findRequiredView(source, R.id.buttonSignInWithEmail, "method 'onSignInWithEmailClicked'");
        this.viewSignInWithEmail = view;
        // DebouncingOnClickListener drops clicks that arrive before the current one has been
        // handled, so a quick double tap does not open the screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onSignInWithEmailClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.selectCountryButton, "method 'onSelectCountryClicked'");
        this.viewSelectCountry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onSelectCountryClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A second unbind throws because the first one cleared target.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.tvCountryName = null;
        t.tvCountryFlag = null;
        t.etCountryCode = null;
        t.etPhoneNumber = null;
        t.tvTermsAndConditionsTextView = null;
        t.ivSelectIcon = null;
        // Removing the listeners stops the views from holding the activity through the anonymous
        // classes.
        this.viewSignInWithEmail.setOnClickListener(null);
        this.viewSignInWithEmail = null;
        this.viewSelectCountry.setOnClickListener(null);
        this.viewSelectCountry = null;
        this.target = null;
    }
}
