/*
 * The test opens the background screen with no extras and no core connection, and reads the stored
 * choice under "chat_background_setting_key". It then taps the tile at position 3. It checks that
 * the stored value and the chosen marker follow the tapped position.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat background screen, opened as chat settings opens it, stores the background tapped and marks it as chosen. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundSettingsActivityTest {

    @Test
    public void tappedBackgroundIsStoredAndMarked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBackgroundSettingsActivity.class);
        ChatBackgroundSettingsActivity activity = Robolectric.buildActivity(ChatBackgroundSettingsActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid_background);
        GroupScreens.shownTexts(grid);
        // A freshly opened screen stores 1; the -1 fallback would be read if nothing were stored.
        assertEquals(1, Alaskaki.getDefaultPreferences().getInt("chat_background_setting_key", -1));

        // Tapping the child at position 3 is expected to store 3, so the stored value equals the
        // tile's position.
        grid.getChildAt(3).findViewById(R.id.chat_background_item_container).performClick();
        GroupScreens.shownTexts(grid);

        assertEquals(3, Alaskaki.getDefaultPreferences().getInt("chat_background_setting_key", -1));
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.background_selected_image_view).getVisibility());
        // The marker leaves the earlier choice at position 1.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.background_selected_image_view).getVisibility());
    }
}
