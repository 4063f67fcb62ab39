/*
 * Checks the settings category list: its first row is titled with the account string, and a click
 * on that row starts SettingsAccountActivity. No core connection is used, and the list is laid out
 * by hand so that the RecyclerView creates child rows to inspect.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings list, opened as the blocked contacts screen's parent, names each category and opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCategoriesActivityTest {

    @Test
    public void listsTheCategoriesAndOpensAccountSettings() {
        // The intent BlockedContactsActivity's parent class gives up navigation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsCategoriesActivity.class);
        SettingsCategoriesActivity activity = Robolectric.buildActivity(SettingsCategoriesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.setting_categories);
        // A RecyclerView creates its child views only during layout; measure and a 480 by 800
        // layout make room for rows, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.setting_category_name);
        assertEquals(activity.getString(R.string.account), first.getText().toString());

        // Robolectric records the start instead of running it, so getNextStartedActivity returns
        // the intent the row built.
        list.getChildAt(0).performClick();
        assertEquals(SettingsAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
