/*
 * Starts PhoneNumberRegistrationActivity and VerificationCodeActivity from hand-built intents
 * carrying ENTRY_SCREEN_KEY, and checks what each screen shows. The country is preselected after
 * setup returns, so the first case polls with CoreConnection.await. The dialog case pushes an
 * error straight into the screen's view model, then recreates the activity to check the error
 * appears only once. The last case checks that the title joins the calling code and the number.
 */
package com.norvanor.wallet.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.wallet.exception.SMSFlowException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The wallet's phone number step, opened as the wallet screen opens it when a code is required, and its code step. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberRegistrationActivityTest {

    /**
     * The en-rNO qualifier gives an English language with region Norway; the expected +47 and
     * Norway follow from that region.
     */
    @Test
    @Config(qualifiers = "en-rNO")
    public void thePhonesCountryIsPreselectedAndItsNameOpensTheCountrySearch() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberRegistrationActivity.class)
                .putExtra("ENTRY_SCREEN_KEY", "wallet");
        PhoneNumberRegistrationActivity registration = Robolectric.buildActivity(PhoneNumberRegistrationActivity.class, open).setup().get();
        TextView code = (TextView) registration.findViewById(R.id.selectedCallingCode);
        // The calling code is filled in after setup returns, so the test waits for it rather than
        // reading it at once.
        CoreConnection.await(() -> "+47".equals(code.getText().toString()));
        TextView country = (TextView) registration.findViewById(R.id.selectedCountryName);
        assertEquals("Norway", country.getText().toString());

        country.performClick();
        // The search screen is expected to be started for a result, not with a plain start.
        ShadowActivity.IntentForResult search = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(SearchCountryActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(100, search.requestCode);
    }

    @Test
    public void aSendErrorIsNotShownAgainWhenTheScreenIsRecreated() {
        ((Alaskaki) RuntimeEnvironment.getApplication()).getAppComponent().getWalletManager();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberRegistrationActivity.class)
                .putExtra("ENTRY_SCREEN_KEY", "wallet");
        ActivityController<PhoneNumberRegistrationActivity> controller = Robolectric.buildActivity(PhoneNumberRegistrationActivity.class, open).setup();
        // ViewModelProviders returns the view model the activity itself holds, so an error pushed
        // into it reaches the screen.
        PhoneNumberRegistrationViewModel model = ViewModelProviders.of(controller.get()).get(PhoneNumberRegistrationViewModel.class);
        // What a failed sendSmsCode hands the screen's view model.
        new PhoneNumberRegistrationViewModel.ErrorEventConsumer(model).accept(new SMSFlowException("Number not accepted", "1"));
        // The error shows up as one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog's list is cumulative, so a count still at 1 after recreate means the new
        // activity did not show the error again from the view model that outlived it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theVerificationStepNamesTheNumberTheCodeWasSentTo() {
        // The wallet's parts are built when the app first hands out its wallet.
        ((Alaskaki) RuntimeEnvironment.getApplication()).getAppComponent().getWalletManager();
        // The number and the calling code travel separately and without a plus sign; the screen
        // joins them as +47 followed by 41234567.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("PHONE_NUMBER_KEY", "41234567").putExtra("CALLING_CODE_KEY", "47").putExtra("ENTRY_SCREEN_KEY", "wallet");
        VerificationCodeActivity verification = Robolectric.buildActivity(VerificationCodeActivity.class, open).setup().get();
        // The expected text uses the same format string, so only the argument +4741234567 is
        // checked, not the wording.
        assertEquals(verification.getString(R.string.wallet_verification_code_has_been_sent_to, "+4741234567"),
                ((TextView) verification.findViewById(R.id.tvVerificationTitle)).getText().toString());
    }
}
