/*
 * Reuses the phone number registration screen to verify a number for a custom PIN. After the base
 * onCreate builds the layout, it replaces the description text and action bar title and applies
 * the dark status bar.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.StatusBarDarkModeHelper;
import com.norvanor.wallet.phone.PhoneNumberRegistrationActivity;

public final class CustomPinPhoneNumberActivity extends PhoneNumberRegistrationActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.description_text)).setText(getResources().getString(R.string.cpin_phone_number_verification_description));
        getSupportActionBar().setTitle(getString(R.string.phone_number_title));
        StatusBarDarkModeHelper.applyDarkStatusBar(this);
    }
}
