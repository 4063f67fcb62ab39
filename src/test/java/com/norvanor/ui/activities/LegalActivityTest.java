/*
 * Opens the legal screen and checks that the second row of its container shows, as its first text,
 * the second label from legal_option_list_label. Clicking that row must start BrowserActivity with
 * the privacy policy page in the browser_url extra.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legal screen, opened from the settings list, lists the legal pages and opens the picked one in the app's browser. */
@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

    @Test
    public void listsTheLegalPagesAndOpensThePrivacyPolicy() {
        // The intent SettingsCategoriesActivity's legal row builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LegalActivity.class);
        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.legal_container);
        String[] labels = activity.getResources().getStringArray(R.array.legal_option_list_label);
        // Index 1 is used on both sides, so row and label must line up in order.
        assertEquals(labels[1], GroupScreens.shownTexts(container.getChildAt(1)).get(0));

        // The container is a plain ViewGroup, so the row itself is clicked rather than a list
        // item.
        container.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://messenger.example/en/legal/privacy-policy.html", started.getStringExtra("browser_url"));
    }
}
