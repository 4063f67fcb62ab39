package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.ids.IDS;
import com.garrobex.ids.UserAuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Sign-in through the identity stand-in: the splash screen's not-authorised state opens the
 * sign-in screen, which (with no identity server) shows the connection error, and closing it
 * leaves the user unauthenticated.
 */
@RunWith(RobolectricTestRunner.class)
public class BbmLoginActivityTest {

    @Test
    public void signInWithoutTheIdentityServerShowsNoConnectionAndStaysSignedOut() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        splash.showNotAuthorized();
        Intent signIn;
        do {
            signIn = shadowOf(splash).getNextStartedActivity();
        } while (signIn.getComponent() == null);
        assertEquals(BbmLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("IDS_ACTIVITY_CALLER_BBM_UI", signIn.getStringExtra("IDS_ACTIVITY_INTENT_CALLER"));

        ActivityController<BbmLoginActivity> login = Robolectric.buildActivity(BbmLoginActivity.class, signIn).setup();
        ViewGroup content = (ViewGroup) login.get().findViewById(android.R.id.content);
        assertEquals(IDS.IDS_INFO_CONN_FAIL, ((TextView) content.getChildAt(0)).getText().toString());

        login.get().finish();
        login.pause().stop().destroy();

        assertNotEquals(UserAuthState.AuthState.AUTHENTICATED, IDS.getCurrentAuthState());
    }
}
