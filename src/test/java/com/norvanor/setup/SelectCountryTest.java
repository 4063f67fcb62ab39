/*
 * Drives phone sign-up's country picker under Robolectric. The sign-up activity starts the picker
 * for a result, and each test builds the picker from that recorded intent, filters it through its
 * search view, clicks the first row and hands the picker's result back to sign-up by hand with
 * receiveResult. Robolectric only records started activities, so nothing reaches sign-up until
 * that call. The first test checks the full list, the filter and the returned calling code. The
 * second checks that a picked country is kept once the code field's own lookup has run.
 */
package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvanor.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Country search and select: phone sign-up's country button lists the countries, a search narrows them, a pick returns its calling code. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    @Test
    public void searchingAndPickingACountryGivesPhoneSignUpItsCallingCode() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneSignUpActivity signUp = Robolectric.buildActivity(PhoneSignUpActivity.class,
                new android.content.Intent(app, PhoneSignUpActivity.class)).setup().get();
        signUp.onSelectCountryClicked();
        // The recorded intent and request code; pick.intent both launches the picker and is what
        // receiveResult later matches the result against.
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();

        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // A lower bound rather than an exact count: the unfiltered list must hold the whole
        // country table.
        assertTrue(list.getAdapter().getItemCount() > 200);

        select.searchView.setQuery("norw", false);
        // Idling runs whatever the query change posted to the main looper before the filtered
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView attaches no row views until it is measured and laid out; measure(0, 0)
        // passes UNSPECIFIED specs and the 480 by 800 layout gives the first row room, so
        // getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Norway", ((TextView) list.getChildAt(0).findViewById(R.id.countryName)).getText().toString());
        assertEquals("+47", ((TextView) list.getChildAt(0).findViewById(R.id.countryCode)).getText().toString());

        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        // Feeds the picker's code and result intent into sign-up's onActivityResult, as Android
        // would on return.
        shadowOf(signUp).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("47", signUp.etCountryCode.getText().toString());
        assertEquals("Norway", signUp.tvCountryName.getText().toString());
    }

    @Test
    public void aPickedCountryStaysWhenAnEarlierCountrySharesItsCallingCode() {
        // The code field's lookup runs on the computation scheduler; here it runs in line.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The finally block resets the plugin hooks even when an assertion fails, so the
        // trampoline override does not carry into other tests in this JVM.
        try {
            Application app = RuntimeEnvironment.getApplication();
            PhoneSignUpActivity signUp = Robolectric.buildActivity(PhoneSignUpActivity.class,
                    new android.content.Intent(app, PhoneSignUpActivity.class)).setup().get();
            // The code field holds focus when the pick arrives; asserting the return value makes
            // sure focus really moved there.
            assertTrue(signUp.etCountryCode.requestFocus());
            signUp.onSelectCountryClicked();
            ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();

            SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick.intent).setup().get();
            RecyclerView list = select.findViewById(R.id.recyclerView);
            select.searchView.setQuery("canada", false);
            ShadowLooper.idleMainLooper();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).performClick();
            shadowOf(signUp).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            // Several idle passes let posts made by the lookup, and any posts those make in turn,
            // finish before the fields are read.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("1", signUp.etCountryCode.getText().toString());
            assertEquals("Canada", signUp.tvCountryName.getText().toString());
            // Code 1 belongs to more than one country, so the stored two-letter region, not the
            // digits, shows that the pick survived the lookup.
            assertEquals("CA", signUp.countryCode);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
