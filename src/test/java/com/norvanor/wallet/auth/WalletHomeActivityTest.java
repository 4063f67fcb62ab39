package com.norvanor.wallet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.wallet.phone.PhoneNumberRegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet screen the Me tab launches through the app's wallet manager: with no wallet session
 * from the payment side (no sign-in cookie, the stand-in is unpaid) it shows the wallet server error
 * and hands back a cancel. Recreated while its phone number step is open, it does not open that
 * step again.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeActivityTest {

    @Test
    public void withoutAWalletSessionTheWalletScreenShowsTheServerErrorAndCancels() {
        Alaskaki app = (Alaskaki) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        app.getAppComponent().getWalletManager().launch(host, 0, null);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WalletHomeActivity.class.getName(), open.getComponent().getClassName());

        WalletHomeActivity home = Robolectric.buildActivity(WalletHomeActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.wallet_server_error_description), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
    }

    @Test
    public void aRecreatedWalletScreenDoesNotOpenThePhoneStepAgain() {
        Alaskaki app = (Alaskaki) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        app.getAppComponent().getWalletManager().launch(host, 0, null);
        Intent open = shadowOf(host).getNextStartedActivity();

        ActivityController<WalletHomeActivity> controller = Robolectric.buildActivity(WalletHomeActivity.class, open).create();
        // The stage the flow stops at when the phone number must be verified first.
        ViewModelProviders.of(controller.get()).get(WalletHomeViewModel.class).setState(new CodeRequiredState());
        controller.start().resume().visible();
        assertEquals(PhoneNumberRegistrationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
