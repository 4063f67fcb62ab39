/*
 * Two one-step checks on the sign-up screens. Each builds an activity from an explicit intent,
 * calls its action method directly and reads the next intent Robolectric recorded instead of
 * running the target. The welcome carousel's finishView must start phone sign-up, and phone
 * sign-up's country button must start the country list for a result.
 */
package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The sign-up screens: the welcome carousel's start opens phone sign-up, which asks the country list for its country. */
@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {

    @Test
    public void theWelcomeCarouselsStartOpensPhoneSignUp() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeFeatureCarouselActivity welcome = Robolectric.buildActivity(WelcomeFeatureCarouselActivity.class,
                new Intent(app, WelcomeFeatureCarouselActivity.class)).setup().get();
        // Calling finishView directly stands in for swiping through the carousel pages.
        welcome.finishView();
        assertEquals(PhoneSignUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneSignUpAsksTheCountryListForItsCountry() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneSignUpActivity signUp = Robolectric.buildActivity(PhoneSignUpActivity.class, new Intent(app, PhoneSignUpActivity.class)).setup().get();
        signUp.onSelectCountryClicked();
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Request code 1000 is what the country list's result comes back with to phone sign-up.
        assertEquals(1000, pick.requestCode);
    }
}
