/*
 * Opens the text screen with a bare intent and checks that the toolbar title and the body text
 * come from the expected string resources.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom PIN guidelines screen, opened as the subscription screen's "learn more" opens it, shows the terms under its title. */
@RunWith(RobolectricTestRunner.class)
public class GenericTextActivityTest {

    @Test
    public void showsTheTermsUnderTheLearnMoreTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericTextActivity.class);
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before they are read.
        GenericTextActivity activity = Robolectric.buildActivity(GenericTextActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.custom_pin_terms_conditions),
                ((TextView) activity.findViewById(R.id.app_clickable_link)).getText().toString());
        // String.valueOf turns the toolbar's CharSequence title into text, and would give "null"
        // if no title were set.
        assertEquals(activity.getString(R.string.subscription_generic_learn_more),
                String.valueOf(((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle()));
    }
}
