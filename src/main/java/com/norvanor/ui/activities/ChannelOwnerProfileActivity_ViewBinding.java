/*
 * Connects ChannelOwnerProfileActivity's @BindView fields to the views with the matching ids, and
 * clears them again. The constructor looks up each required view under the given root and stores
 * it, typed, in the target's field. unbind sets every such field and the stored target to null.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;

public class ChannelOwnerProfileActivity_ViewBinding<T extends ChannelOwnerProfileActivity> implements Unbinder {
    /**
     * Cleared by unbind; null here means the bindings were already released.
     */
    protected T target;

    public ChannelOwnerProfileActivity_ViewBinding(T target, View view) {
        this.target = target;

        // Each lookup passes its field name as text, which is used in the error raised when a
        // required view is missing or of another type.
        target.mButtonToolbar = Utils.findRequiredViewAsType(view, R.id.button_toolbar, "field 'mButtonToolbar'", ButtonToolbar.class);
        target.mFullNameEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner_user_name, "field 'mFullNameEditText'", EditText.class);
        target.mCompanyNameEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner_company_name, "field 'mCompanyNameEditText'", EditText.class);
        target.mSecondaryEmailEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__secondary_email, "field 'mSecondaryEmailEditText'", EditText.class);
        target.mPhoneNumberEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__phone_number, "field 'mPhoneNumberEditText'", EditText.class);
        target.mStreetAddressEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__street, "field 'mStreetAddressEditText'", EditText.class);
        target.mCityEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__city, "field 'mCityEditText'", EditText.class);
        target.mStateEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__state, "field 'mStateEditText'", EditText.class);
        target.mZipEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__zip, "field 'mZipEditText'", EditText.class);
        target.mCountryEditText = Utils.findRequiredViewAsType(view, R.id.channel_owner__country, "field 'mCountryEditText'", EditText.class);
        target.mEmailAddressTextView = Utils.findRequiredViewAsType(view, R.id.channel_owner__email, "field 'mEmailAddressTextView'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mButtonToolbar = null;
        target.mFullNameEditText = null;
        target.mCompanyNameEditText = null;
        target.mSecondaryEmailEditText = null;
        target.mPhoneNumberEditText = null;
        target.mStreetAddressEditText = null;
        target.mCityEditText = null;
        target.mStateEditText = null;
        target.mZipEditText = null;
        target.mCountryEditText = null;
        target.mEmailAddressTextView = null;

        this.target = null;
    }
}
