package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrobex.ids.IDS;
import com.garrobex.ids.UserAuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in through the identity stand-in: the splash screen's not-authorised state opens the
 * sign-in screen, which completes the challenge with no server: the kit is signed in and the screen
 * ends with the result its callers read as signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class BbmLoginActivityTest {

    @Test
    public void signInEndsSignedInWithTheSignedInResult() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        splash.showNotAuthorized();
        Intent signIn;
        do {
            signIn = shadowOf(splash).getNextStartedActivity();
        } while (signIn.getComponent() == null);
        assertEquals(BbmLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("IDS_ACTIVITY_CALLER_BBM_UI", signIn.getStringExtra("IDS_ACTIVITY_INTENT_CALLER"));

        BbmLoginActivity login = Robolectric.buildActivity(BbmLoginActivity.class, signIn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals(UserAuthState.AuthState.AUTHENTICATED, IDS.getCurrentAuthState());
    }
}
